package com.seltafen.fitness.modules.groupClasses

import android.app.Application
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.R
import com.seltafen.fitness.common.cell.FDDialogCell
import com.seltafen.fitness.modules.explore.ExploreTextBelowImageCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardConfig
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.seltafen.repository.platform.data.domain.trainer.IFDTrainerRepo
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.Date

/**
 * The trainer's services and the booking of one: a tap on a service asks the screen (through the
 * flows) for the purchase screen when the user's plan does not include a paid service, the slot
 * picker for a group class, a dialog when the class has no slots, else the service's detail.
 */
class GroupClassViewModel(val app: Application, private val appPreference: AppPreference) : BaseViewModel(app) {

    var serviceCells: List<ServiceMetaCell> = emptyList()
    private var selected: ServiceMetaCell? = null
    var selectedSlot: Date? = null

    private val _flowLaunchService = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val flowLaunchService = _flowLaunchService.asSharedFlow()
    private val _flowOpenSlotPicker = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val flowOpenSlotPicker = _flowOpenSlotPicker.asSharedFlow()
    private val _flowDialog = MutableSharedFlow<FDDialogCell?>(extraBufferCapacity = 1)
    val flowDialog = _flowDialog.asSharedFlow()
    private val _flowLaunchPurchase = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val flowLaunchPurchase = _flowLaunchPurchase.asSharedFlow()

    fun getDashboardConfig(): DashboardConfig =
        appPreference.trainerId?.let { Repo.get<IFDTrainerRepo>().getTrainer(it) }?.state?.dashboardConfigSchedule ?: DashboardConfig(false)

    /** Reads the trainer's services, taking the query's result at once, and keeps them for booking; none without a trainer. */
    fun loadServices(): ArrayList<ServiceMetaCell> {
        val cid = appPreference.trainerId ?: return arrayListOf()
        val query = FirebaseFirestore.getInstance().collection(FBCollection.Service.getCollectionPath(cid))
        val cells = query.get().result.documents.mapTo(ArrayList()) { ServiceMetaCell.parse(it.id, it.data) }
        serviceCells = cells
        return cells
    }

    /** A service as an explore tile; in a grid it takes the configured services aspect and columns. */
    fun serviceCellToExploreCell(cell: ServiceMetaCell, inGrid: Boolean): Cell {
        val config = getDashboardConfig()
        val tileSize = if (inGrid) TrainerRepository.trainer?.exploreSize?.tileSize(config.servicesAspect, config.servicesColumns)
        else null
        return ExploreTextBelowImageCell(
            cell.id, FBCollection.Service.name, tileSize ?: ExploreSizeConfig.TileSize.md, cell.image,
            imageAspect = config.servicesAspect.toFloat(), textTitle = cell.title, textSubTitle = cell.description
        )
    }

    fun initServiceBooking(cell: ServiceMetaCell) {
        selected = cell
        selectedSlot = null
        when {
            cell.paid && UserRepository.currentUser?.user?.aplan !in cell.packs -> _flowLaunchPurchase.tryEmit(true)
            cell.slots == null -> _flowLaunchService.tryEmit(cell.id)
            cell.slots.isEmpty() -> _flowDialog.tryEmit(
                FDDialogCell(cell.title, app.getString(R.string.gc_no_slots), null, app.getString(R.string.gc_ok), null)
            )
            else -> _flowOpenSlotPicker.tryEmit(true)
        }
    }

    /** The chosen service's class slots, earliest first. */
    fun slotCells(): List<GroupClassSlotCell> =
        selected?.slots.orEmpty().map { GroupClassSlotCell(it) }.sortedWith(GroupClassSlotTimeComparator())

    /** A picked slot closes the picker and opens the service's detail for it. */
    fun onSlotSelected(cell: GroupClassSlotCell) {
        selectedSlot = cell.time
        _flowOpenSlotPicker.tryEmit(false)
        _flowLaunchService.tryEmit(selected?.id ?: return)
    }

    fun getServicePackList(): List<String> = selected?.packs.orEmpty()
    fun getServiceExceptPackList(): List<String> = selected?.exceptPacks.orEmpty()
    fun getServiceId() = selected?.id
    fun getServiceMode() = selected?.mode
    fun getServiceTitle() = selected?.title
    fun getServiceDropInRate(): ServiceDropIn = selected?.dropIn ?: ServiceDropIn(0.0, null)
}
