/*
 * Builds the cell list for a check-in history screen and publishes it through a LiveData.
 * getCheckInLimitData watches two check-in streams for the current user and keeps only the
 * non-deleted valid check-ins. It merges changes from the full stream into them with
 * updateCheckins, then hands the result to createCellList, which posts one detail cell per
 * check-in, newest first. getCheckInLiveData must be called before any stream emits, because
 * createCellList posts to the field it creates, and getCheckInCell later reads that same
 * LiveData's current value.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application

import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.delegate.CheckInHeaderCell
import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInWrap
import com.seltafen.repository.platform.data.domain.checkin.IFDCheckInRepo

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class CheckInDetailsViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Lateinit and assigned only in getCheckInLiveData, so any access before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var checkInLiveData: MediatorLiveData<List<Cell>>
    val planLiveData: MediatorLiveData<List<Cell>> = MediatorLiveData()


    fun getCheckInLimitData() {

        UserRepository.currentUser?.id?.let { uid ->

            launch {

                val validCheckIns = Repo.get<IFDCheckInRepo>().connectAllValidCheckIns(uid)
                val allCheckIns = Repo.get<IFDCheckInRepo>().connectAllCheckIns(uid)

                // combine reruns the lambda whenever either flow emits, once both have emitted, so
                // the list is rebuilt on every change. The empty collect() only keeps the flow
                // running in the launched coroutine. A null valid list makes the lambda return
                // without posting anything.
                validCheckIns.combine(allCheckIns) { trimmedList, list ->

                    // Keep only check-ins explicitly marked as not deleted
                    val updatedList =
                        trimmedList?.filter { it.checkIn.deleted == false }?.toMutableList() ?: return@combine

                    if (!list.isNullOrEmpty()) {
                        updateCheckins(list, updatedList)
                    }


                    // Passing false skips the header card, so only detail cells are posted from
                    // here.
                    createCellList(updatedList, false)


                }.collect()
            }
        }
    }

    fun getCheckInLiveData(): MediatorLiveData<List<Cell>> {

        // Each call replaces the instance, so observers of an earlier instance stop receiving
        // updates.
        this.checkInLiveData = MediatorLiveData()

        return checkInLiveData
    }

    /**
     * Synchronized so that overlapping emissions build and post their lists one at a time.
     */
    @Synchronized
    private fun createCellList(
        latestCheckIns: List<FDCheckInWrap>?,
        isInitial: Boolean = true
    ) {

        val activePlan = PlanRepository.getActivePlan()
        val startDate = activePlan?.plan?.startDate

        // Dates are yyyyMMdd strings compared as integers, and entries with a missing or
        // non-numeric date sort first here.
        val checkInData = latestCheckIns?.sortedBy { it.state.date?.toIntOrNull() }

        val cellList: MutableList<Cell> = mutableListOf()

        if (isInitial) {

            val plan =
                if (CheckInUtils.isCheckInAllowed) PlanRepository.getActivePlan()?.plan else null

            val checkInState = checkInData?.lastOrNull()?.state

            val data = CheckInUtils.getCheckInCard(app, plan, checkInState)

            // Add checkin today card
            if (data != null) {

                val week =
                    CheckInUtils.getWeekNumber(startDate, data.targetTag)

                val from = if (data.targetTag == "00000000") {
                    DateHelper.getCurrentDate("yyyyMMdd")
                } else {
                    null
                }

                // The header's last flag is false only when an empty list was passed; it is true
                // for a null or non-empty list.
                cellList.add(
                    CheckInHeaderCell(
                        CheckInHeaderModel(
                            null,
                            null,
                            data,
                            latestCheckIns == null || latestCheckIns.isNotEmpty()
                        )
                    )
                )
            }
        }

        // Convert checkin to list of cell
        if (checkInData != null) {

            val lastItem = cellList.lastOrNull()

            if (lastItem != null && lastItem is CheckInDetailCell) {
                lastItem.checkInDetail.showBottomConnector = checkInData.isNotEmpty()
            }



            // Rows are added newest first, so index 0 is the latest check-in.
            checkInData.sortedByDescending {
                it.state.date?.toIntOrNull()
            }.forEachIndexed { index, checkin ->

                val model = checkin.state

                val theDate = model.date
                // The all-zero placeholder date stands for today and is replaced with the current
                // date before it is reformatted as dd MMM yyyy.
                val date = if (theDate == "00000000") {
                    DateHelper.getCurrentDate("yyyyMMdd")
                } else {
                    theDate
                }

                val converted = if (date != null) {
                    DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", date)
                } else null


                // A week label is shown only when the user's active plan id equals the check-in's
                // plan id; otherwise the label is an empty string.
                val isCurrentPlan =
                    if (UserRepository.currentUser?.user?.aplan != null) UserRepository.currentUser?.user?.aplan == model.planId else false


                // The bottom connector is on for every row except the last, oldest one, so with
                // three check-ins indices 0 and 1 get it and index 2 does not. The top connector
                // is off only for the first row of an initial build that has no header card before
                // it.
                cellList.add(
                    CheckInDetailCell(
                        CheckInDetailModel(
                            if (isCurrentPlan) CheckInUtils.getWeekNumber(startDate, model.tag) else "",
                            converted,
                            CheckInUtils.getPhotos(
                                model.date,
                                model.photos
                            ),
                            CheckInUtils.getMeasurements(model.measurementsMap),
                            (index != checkInData.size - 1),
                            !(isInitial && index == 0 && cellList.isEmpty()),
                            checkin,
                            CheckInUtils.isCheckInEditAllowed
                        )
                    )
                )
            }
        }


        // postValue delivers on the main thread later, so value may still hold the previous list
        // right after this call.
        checkInLiveData.postValue(cellList)
    }

    fun getGender(): String {

        val gender = UserRepository.currentUser?.user?.profile?.gender ?: ""

        // Only these exact spellings count. Anything else, including an empty string, falls back
        // to the trainer's default gender and then to an empty string.
        if (gender == "Male" || gender == "Female")
            return gender

        return TrainerRepository.trainer?.trainer?.features?.defaultGender ?: ""

    }

    fun getCheckInCell(date: String): CheckInDetailCell? {
        // Matches on the date of each cell's first photo. Returns null when nothing has been
        // delivered yet or when no cell matches.
        return checkInLiveData.value?.filterIsInstance<CheckInDetailCell>()
            ?.firstOrNull { it.checkInDetail.photos.getOrNull(0)?.date == date }
    }

    /**
     * Merges the full stream into the kept list in place and returns true if it removed, replaced
     * or added any entry.
     */
    internal fun updateCheckins(
        fbList: List<FDCheckInWrap>?,
        updatedList: MutableList<FDCheckInWrap>
    ):Boolean {


        if (fbList.isNullOrEmpty())
            return false


        var flag = false

        fbList.forEach { fdCheckInWrap ->

            val isDeleted = fdCheckInWrap.state.deleted == true

            val index = updatedList.indexOfFirst {
                it.id  == fdCheckInWrap.id
            }

            // For a known id, a deleted copy removes the entry and any other copy replaces it.
            if (index != -1) {

                if (isDeleted)
                    updatedList.removeAt(index)
                else
                    updatedList[index] = fdCheckInWrap

                flag = true // already present
            } else {


                // not present , new checkin

                if (isDeleted) {
                    return@forEach
                }

                // An unknown id is appended only if its date is later than the newest kept entry's
                // date, compared as strings, which matches numeric order for equal-length yyyyMMdd
                // values. Nothing is ever added to an empty kept list, and each addition raises
                // the bar for the items that follow.
                val date = fdCheckInWrap.state.date ?: return@forEach

                val newestKept = updatedList.sortedBy { it.state.date?.toIntOrNull() }.lastOrNull() ?: return@forEach

                val lastUpdatedDate = newestKept.state?.date ?: return@forEach

                if (date > lastUpdatedDate) {
                    updatedList.add(fdCheckInWrap)
                    flag = true
                }

            }

        }

        return flag

    }
}
