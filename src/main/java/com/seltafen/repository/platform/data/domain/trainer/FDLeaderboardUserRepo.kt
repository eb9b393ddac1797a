/*
 * Reads and writes the per-user documents of a challenge leaderboard in Firestore on top of
 * FirestoreStateRepo, using FBCollection.ChallengeLeaderboard for both single-document and
 * collection paths. The top-N query keeps its own listener in a private map, so each new query
 * removes the one before it. updateUserLeaderboard sends only the parts of a record that carry
 * data, plus a server timestamp.
 */
package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.FBCollection
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class FDLeaderboardUserRepo :
    FirestoreStateRepo<FDLeaderboardUserWrap>(),
    IFDLeaderboardUserRepo {
    /**
     * Holds one listener registration per key; each new limit query removes and replaces the entry
     * stored under LIMIT_LEADERBOARD_REG.
     */
    private val leaderboardRegistration =
        HashMap<String, ListenerRegistration>()

    /**
     * Wraps the parsed document body together with its id and path; the map is handed to
     * FDLeaderboardUser.parse as received, including when it is null.
     */
    override fun parse(
        id: String,
        path: String,
        map: Map<String, Any?>?
    ):
            FDLeaderboardUserWrap {
        return FDLeaderboardUserWrap(id, path, FDLeaderboardUser.parse(map))
    }

    override fun getLeaderboardUser(cid: String, challengeId: String, userId: String): FDLeaderboardUserWrap? {
        // Looks up the flow the base class keeps under the user's document path; yields null when
        // no flow is stored there or the entry is not a MutableStateFlow.
        return (stateMap[FBCollection.ChallengeLeaderboard.getDocPath(cid, challengeId, userId)] as? MutableStateFlow<FDLeaderboardUserWrap>)?.value
    }

    override fun getAllLeaderboardUser(cid: String, challengeId: String): List<FDLeaderboardUserWrap> {
        // Returns the last list published by the collection observer, or an empty list while that
        // list is still null.
        return stateList.value.orEmpty()
    }

    override suspend fun connectLeaderboardUser(cid: String, challengeId: String, userId: String): Flow<FDLeaderboardUserWrap?> {
        val path = FBCollection.ChallengeLeaderboard.getDocPath(cid, challengeId, userId)
        observe(path)
        return connectFlow(path)
    }

    override suspend fun disconnectLeaderboardUser(cid: String, challengeId: String, userId: String) {

        disconnectFlow(FBCollection.ChallengeLeaderboard.getDocPath(cid, challengeId, userId))

    }

    override suspend fun connectAllLeaderboardUsers(cid: String, challengeId: String): Flow<List<FDLeaderboardUserWrap>?> {
        val path = FBCollection.ChallengeLeaderboard.getCollectionPath(cid, challengeId)
        val collectionRef = firestore().collection(path)
        observeList(path, collectionRef)
        return connectFlowList()
    }

    override suspend fun disconnectAllLeaderboardUsers() {

        disconnectFlowList()

    }

    override suspend fun connectLeaderboardUsersLimit(
        cid: String,
        challengeId: String,
        orderBy: String,
        orderDescending: Boolean,
        limit: Int
    ): Flow<List<FDLeaderboardUserWrap>?> {

        val stateFlow = MutableStateFlow<List<FDLeaderboardUserWrap>?>(null)

        val direction =
            if (orderDescending) Query.Direction.DESCENDING else Query.Direction.ASCENDING
        // Firestore dot notation targets a field nested in the summary map, e.g. orderBy
        // "calories", descending, limit 10 orders by summary.calories and keeps the ten highest.
        val orderByKey = "summary.${orderBy}"

        val path = FBCollection.ChallengeLeaderboard.getCollectionPath(cid, challengeId)
        val collectionRef = firestore().collection(path)
        val query = collectionRef.orderBy(orderByKey, direction).limit(limit.toLong())

        val registration =
            query.addSnapshotListener(
                CustomQueryEventListener(
                    path,
                    stateFlow
                )
            )

        // put returns the listener stored before under the same key, which is removed here, so
        // only the latest limit query stays live and flows returned by earlier calls stop
        // updating.
        leaderboardRegistration.put(LIMIT_LEADERBOARD_REG, registration)?.remove()

        return stateFlow

    }

    override suspend fun disconnectLeaderboardUsersLimit() {

        leaderboardRegistration[LIMIT_LEADERBOARD_REG]?.remove()

    }

    override suspend fun updateUserLeaderboard(
        cid: String,
        challengeId: String,
        userId: String,
        summary: FDLeaderboardUserSummary,
        userData: FDLeaderboardUserProfile,
        addExit: Boolean
    ) {
        val path = FBCollection.ChallengeLeaderboard.getDocPath(cid, challengeId, userId)

        val summaryMap = hashMapOf<String, Any?>().also {
            it["calories"] = summary.calories
            it["duration"] = summary.duration
            it["totalWorkouts"] = summary.totalWorkouts
        }

        val userMap = hashMapOf<String, Any?>().also {
            it["image"] = userData.image
            it["image_data"] = userData.image_data
            it["name"] = userData.name
        }

        val map = hashMapOf<String, Any?>().also {

            // profile is written only when at least one of image, image_data or name is non-null,
            // and then as the userData object itself; userMap serves only this check.
            if (userMap.filterValues { data -> data != null }.isNotEmpty()) {
                it["profile"] = userData
            }

            // summary is written only when some value is non-null, and then with all three keys,
            // e.g. calories null, duration null, totalWorkouts 3 sends all three with two nulls.
            if (summaryMap.filterValues { data -> data != null }.isNotEmpty()) {
                it["summary"] = summaryMap
            }

            if (addExit) {
                // addExit defaults to true in the interface, so by default every update sets exit
                // to null.
                it["exit"] = null
            }
            it["_uat"] = FieldValue.serverTimestamp()
        }
        update(path, map)
    }

    override suspend fun killLeaderboardRepo() {
        killState()
    }

    companion object {
        const val LIMIT_LEADERBOARD_REG = "limit_leaderboard"
    }
}
