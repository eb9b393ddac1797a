/*
 * Builds the cells for a challenge leaderboard screen and publishes them through two LiveData
 * streams. setChallenge stores the challenge id and starts a flow chain: the challenge record
 * picks the sort metric for a top-ten subscription, and when the current user is missing from
 * those ten, a second subscription follows that user's own entry. Every emission from the chain
 * calls publishState with the latest top-ten list. publishState then reads the challenge and the
 * user's entry through the repositories' get methods rather than from the emitted values, and
 * fills one cell list that feeds both the podium header and the full ranking.
 */
package com.seltafen.fitness.leaderboard.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.R
import com.seltafen.fitness.home.formatDuration
import com.seltafen.fitness.leaderboard.cell.LeaderboardHeaderCell
import com.seltafen.fitness.leaderboard.cell.LeaderboardUserCell
import com.seltafen.fitness.leaderboard.cell.LeaderboardUserHeaderCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.extension.stringifyToThousands
import com.seltafen.fitness.support.extension.toCommaReadableValue
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserProfile
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserWrap
import com.seltafen.repository.platform.data.domain.trainer.IFDChallengeRepo
import com.seltafen.repository.platform.data.domain.trainer.IFDLeaderboardUserRepo
import com.seltafen.repository.platform.data.domain.trainer.LeaderboardSummaryType
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class ChallengeLeaderboardViewModel(val app: Application, val appPreference: AppPreference) :
    BaseScopeViewModel(app) {
    /**
     * Stored by setChallenge and read by every repository call here; until it is set, those calls
     * receive an empty string as the id.
     */
    var mChallengeId: String? = null

    /**
     * Receives the leaderboard title cell followed by up to three user cells taken from the
     * ranking.
     */
    val mLeaderboardHeaderLiveData = MutableLiveData<Event<List<Cell>>>()

    /**
     * Receives the full ranking, headed by a metric title cell when the challenge state and its
     * metric resolve.
     */
    val mLeaderboardLiveData = MutableLiveData<Event<List<Cell>>>()

    private val currentSummary = hashMapOf<String, Long>()

    fun setChallenge(
        challengeId: String,
        summary: HashMap<String, Long>,
    ) {
        mChallengeId = challengeId
        // Each call starts a new collection in the view model scope; this code does not cancel a
        // collection started by an earlier call.
        launch {
            // Holds the latest top-ten list across the flatMapLatest stages, because the last
            // stage emits the user's entry or null rather than the list, and collect still needs
            // the list.
            var leaderboardList: List<FDLeaderboardUserWrap> = arrayListOf()
            // If the challenge record or its order is null, the top ten are ordered by the
            // calories metric; flatMapLatest drops the previous top-ten subscription whenever the
            // challenge emits again.
            Repo.get<IFDChallengeRepo>()
                .connectChallenge(appPreference.trainerId, mChallengeId.orEmpty())
                .flatMapLatest { challengeExtra ->
                    Repo.get<IFDLeaderboardUserRepo>()
                        .connectLeaderboardUsersLimit(
                            appPreference.trainerId,
                            mChallengeId.orEmpty(),
                            challengeExtra?.getOrderBy() ?: LeaderboardSummaryType.CALORIES.value,
                            true,
                            10,
                        )
                }.flatMapLatest { leaderboard ->
                    leaderboardList = leaderboard.orEmpty()
                    // A separate subscription to the user's own entry is opened only when the user
                    // is absent from the top ten, so changes to their score still trigger a
                    // republish.
                    val hasCurrentUser =
                        leaderboardList.find { it.id == appPreference.userId } != null
                    if (!hasCurrentUser) {
                        Repo.get<IFDLeaderboardUserRepo>()
                            .connectLeaderboardUser(
                                appPreference.trainerId,
                                mChallengeId.orEmpty(),
                                appPreference.userId.orEmpty(),
                            )
                    } else {
                        // flowOf(null) emits once, so the list is still published when the user is
                        // already among the ten.
                        flowOf(null)
                    }
                }.collect {
                    // The emitted value is ignored; publishState rebuilds all cells from
                    // leaderboardList and repository reads.
                    publishState(leaderboardList)
                }
        }
    }

    internal fun publishState(leaderboardList: List<FDLeaderboardUserWrap>) {
        val cellList = arrayListOf<Cell>()
        val challenge =
            Repo.get<IFDChallengeRepo>()
                .getChallenge(appPreference.trainerId, mChallengeId.orEmpty())
        val state = challenge?.state
        cellList.addAll(
            leaderboardList
                .mapIndexed { index, wrap ->
                    val rank = index + 1
                    val userState = wrap.state
                    val score = userState.summary?.get(state?.metric.orEmpty()) ?: 0L
                    val displayScore =
                        if (score == 0L) {
                            if (appPreference.userId == wrap.id) {
                                " - "
                            } else {
                                null
                            }
                        } else {
                            // Duration scores are multiplied by 60 before formatting, so a score
                            // of 3 is passed as 180.
                            if (state?.metric == LeaderboardSummaryType.DURATION.value) {
                                formatDuration(
                                    app,
                                    (score * 60).toInt(),
                                    true,
                                )
                            } else {
                                score.toInt().stringifyToThousands()
                            }
                        }
                    val ranking =
                        if (score == 0L) {
                            if (appPreference.userId == wrap.id) " - " else null
                        } else {
                            rank.toString()
                        }
                    // Both values are null only for other users with a zero score, which removes
                    // them through filterNotNull.
                    if (ranking != null && displayScore != null) {
                        return@mapIndexed LeaderboardUserCell(
                            ranking,
                            userState.profile,
                            displayScore,
                            wrap.id,
                            appPreference.userId == wrap.id,
                        )
                    }
                    null
                }
                .filterNotNull()
        )
        val currentCell =
            cellList.find { it is LeaderboardUserCell && it.isCurrentUser() }
        // When the current user has no cell in the ranking, their own entry is fetched and
        // appended without a rank, but only if its score is non-zero.
        if (currentCell == null) {
            val leaderboardUser =
                Repo
                    .get<IFDLeaderboardUserRepo>()
                    .getLeaderboardUser(
                        appPreference.trainerId,
                        mChallengeId.orEmpty(),
                        appPreference.userId.orEmpty(),
                    )
            val userState = leaderboardUser?.state
            val score = userState?.summary?.get(state?.metric.orEmpty()) ?: 0L
            if (score != 0L) {
                val displayScore =
                    if (score == 0L) {
                        " - "
                    } else {
                        if (state?.metric == LeaderboardSummaryType.DURATION.value) {
                            formatDuration(
                                app,
                                (score * 60).toInt(),
                                true,
                            )
                        } else {
                            // Here the Long score is formatted with toCommaReadableValue, not with
                            // stringifyToThousands as in the ranked rows.
                            score.toCommaReadableValue()
                        }
                    }
                cellList.add(
                    LeaderboardUserCell(
                        " - ",
                        FDLeaderboardUserProfile().apply {
                            // Each profile field falls back separately to the signed-in user's
                            // profile from UserRepository when the leaderboard entry lacks it.
                            image = userState?.profile?.image
                                ?: UserRepository.getCurrentUser()?.user?.profile?.image
                            image_data =
                                userState?.profile?.image_data
                                    ?: UserRepository.getCurrentUser()?.user?.profile?.imageData
                            name = userState?.profile?.name
                                ?: UserRepository.getCurrentUser()?.user?.profile?.name
                        },
                        displayScore,
                        appPreference.userId.orEmpty(),
                        true,
                    ),
                )
            }
        }
        // A list holding only the current user without a rank is emptied, so no lone unranked row
        // is shown; the header then receives only its title cell.
        if (cellList.size == 1) {
            val currentUser = cellList.firstOrNull() as? LeaderboardUserCell
            if (currentUser?.isCurrentUser() == true && currentUser.ranking == " - ") {
                cellList.clear()
            }
        }

        // Built before the column title is inserted below; filter copies the list, so later
        // changes to cellList do not reach the header.
        mLeaderboardHeaderLiveData.postValue(
            Event(
                cellList
                    .filter { it is LeaderboardUserCell && it.position.toIntOrNull() != null }
                    .take(3)
                    .toMutableList<Cell>()
                    .apply {
                        val thumbnail =
                            state?.thumbnail.orEmpty()
                        add(
                            0,
                            LeaderboardHeaderCell(
                                app.getString(R.string.leaderboard),
                                "",
                                thumbnail,
                            ),
                        )
                    },
            ),
        )
        // Posts cellList itself after inserting the column title at index 0, so the list must not
        // be changed after this call.
        mLeaderboardLiveData.postValue(
            Event(
                cellList.apply {
                    if (isNotEmpty() && state != null) {
                        LeaderboardSummaryType
                            .fromValue(state.metric)
                            ?.also {
                                val title =
                                    when (it) {
                                        LeaderboardSummaryType.DURATION -> app.getString(R.string.duration)

                                        LeaderboardSummaryType.TOTALWORKOUTS -> app.getString(R.string.workouts)

                                        LeaderboardSummaryType.CALORIES -> app.getString(R.string.calories)
                                    }
                                add(0, LeaderboardUserHeaderCell(title))
                            }
                    }
                },
            ),
        )
    }

    /**
     * Launches the disconnect of the top-ten subscription opened in setChallenge; any exception
     * thrown while launching is caught and ignored.
     */
    override fun onCleared() {
        try {
            launch {
                Repo.get<IFDLeaderboardUserRepo>().disconnectLeaderboardUsersLimit()
            }
        } catch (e: Exception) {
        }
    }
}
