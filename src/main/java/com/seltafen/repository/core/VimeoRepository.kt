/*
 * Fetches Vimeo video configs and castable playback URLs through Retrofit APIs and wraps the
 * results in Resource. getVimeoConfig keeps one LiveData per video id and sends the request only
 * on the first call for that id; getCachedLink reads from the same map. The other methods send a
 * new request on every call. The URL methods also send the trainer id from preference, and two of
 * them add the Firebase user's ID token.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.data.vimeo.VimeoVideoResponse
import com.seltafen.repository.model.misc.MediaCastApiModel
import com.seltafen.repository.model.misc.MediaCastModel
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object VimeoRepository: BaseRemoteRepository<VimeoConfig>() {

    /**
     * Keyed by video id. An entry is created before its request completes, so getVimeoConfig never
     * requests a pending or failed id again.
     */
    internal val vimeoConfigLiveDataMap = HashMap<String, MutableLiveData<Resource<VimeoConfig>>>()
    private const val currentVimeoDefaultQuality = "720p"

    fun getCachedLink(id: String): String? {
        // Returns a link only after a successful response has been stored. Pending, failed or
        // unknown ids return null.
        val isSuccess = vimeoConfigLiveDataMap[id]?.value?.isSuccessful() ?: false
        return if (isSuccess) vimeoConfigLiveDataMap[id]?.value?.data()?.playableLink else null
    }

    fun getVimeoConfig(id: String): LiveData<Resource<VimeoConfig>> {
        if (!vimeoConfigLiveDataMap.containsKey(id)) {
            vimeoConfigLiveDataMap[id] = MutableLiveData()
            vimeoApi.getVimeoConfig(id).enqueue(object : Callback<VimeoConfig> {
                override fun onResponse(call: Call<VimeoConfig>, response: Response<VimeoConfig>) {
                    // Setting value rather than postValue depends on callbacks arriving on the
                    // main thread. An unsuccessful status becomes an error with no details, while
                    // a transport failure wraps its Throwable.
                    vimeoConfigLiveDataMap[id]?.value =
                        if (response.isSuccessful) Resource(response.body()) else Resource(Exception())
                }

                override fun onFailure(call: Call<VimeoConfig>, t: Throwable) {
                    vimeoConfigLiveDataMap[id]?.value = Resource(Exception(t))
                }
            })
        }
        return vimeoConfigLiveDataMap.get(id)!!
    }

    suspend fun getVimeoConfigSync(id: String): Resource<VimeoConfig> {
        return try {
            // execute() blocks the calling thread. Every failure, including a thrown exception, is
            // reduced to a bare Exception.
            val response = vimeoApi.getVimeoConfig(id).execute()
            if (response.isSuccessful) Resource(response.body())
            else Resource(Exception())
        } catch (e: Exception) {
            Resource(Exception())
        }
    }

    suspend fun getVimeoPlayableChromecastUrl(id: String): Resource<VimeoVideoResponse> {
        // Unlike getVimeoConfigSync, this method does not catch exceptions from execute(), so they
        // reach the caller.
        val urlResponse = fituddVimeoApi.getVimeoPlayableUrl("fitbudd-prod-v1", preference.getTrainerId(), id, currentVimeoDefaultQuality).execute()
        return if (urlResponse.isSuccessful) {
            val map = urlResponse.body()
            // The body holds a "success" flag and stores the URL under the video id itself.
            // Missing or wrongly typed values give false and an empty string.
            val success = map?.get("success") as? Boolean
            val url = map?.get(id) as? String
            Resource(VimeoVideoResponse(success ?: false, url ?: ""))
        } else Resource(Exception())
    }

    suspend fun getPlayableUrlFromSecureUrl(url: String): String {
        val currentUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user or no token, the input URL is returned unchanged. Passing false
        // uses the cached token instead of forcing a refresh.
        val token = currentUser?.getIdToken(false)?.await()?.token ?: return url
        // Builds the body {"cid": trainerId, "urls": [url]}.
        val body = JSONObject().apply {
            val jsonArray = JSONArray()
            jsonArray.put(url)
            put("cid", preference.getTrainerId())
            put("urls", jsonArray)
        }
        val requestBody = body.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val response = fituddVimeoApi.getCastUrls(token, requestBody).await()
        return if (response.isSuccessful) {
            // Falls back to the original URL when the response has no URLs or the request fails.
            response.body()?.urls?.firstOrNull() ?: url
        } else {
            return url
        }
    }

    suspend fun getMediaCastUrls(mediaModelList: List<MediaCastModel>): List<MediaCastModel>? {
        val currentUser = FirebaseAuth.getInstance().currentUser
        // Null means either there was no token or the response failed, and callers cannot tell
        // which.
        val token = currentUser?.getIdToken(false)?.await()?.token ?: return null
        val response = fituddVimeoApi.getMediaCastUrls(
            token,
            preference.getTrainerId(),
            MediaCastApiModel(mediaModelList)
        ).await()
        return if (response.isSuccessful) {
            response.body()?.media
        } else {
            null
        }
    }

}
