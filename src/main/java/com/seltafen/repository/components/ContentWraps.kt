/*
 * Wraps each data object with its document id and path by extending DocumentWrap, so the
 * repositories' add and update write whatever toDataObject returns. ExerciseWrap treats a missing
 * flag as false, and PlaybackSessionWrap builds its own path from the stored user id.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Exercise
import com.seltafen.repository.data.FoodRecipe
import com.seltafen.repository.data.PlaybackSession
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.data.Week
import com.seltafen.repository.data.Workout

class WeekWrap(id: String, path: String, val week: Week) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = week
}

class WorkoutWrap(id: String, path: String, val workout: Workout) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = workout
}

class ExerciseWrap(id: String, path: String, val exDetail: Exercise) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = exDetail

    /**
     * True only when mute is exactly true, so both null and false give false; the same rule holds
     * for square below.
     */
    fun isVideoMute() = exDetail.mute == true

    fun isSquareVideo() = exDetail.square == true
}

class FoodRecipeWrap(id: String, path: String, val recipe: FoodRecipe) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = recipe
}

/** A desktop playback session: user_profiles/{uid}/playback/{id}. */
class PlaybackSessionWrap(id: String, path: String, val session: PlaybackSession) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = session

    companion object {
        fun make(id: String, title: String, url: String, seekPos: Long): PlaybackSessionWrap {
            // orEmpty turns a missing stored user id into an empty path segment instead of
            // failing.
            val userId = AppPreference.get().userId.orEmpty()
            // For example, id "s1" gives the user's document path followed by "/playback/s1".
            return PlaybackSessionWrap(id, "${FBCollection.User.getDocPath(userId)}/playback/$id", PlaybackSession(title, url, seekPos))
        }
    }
}
