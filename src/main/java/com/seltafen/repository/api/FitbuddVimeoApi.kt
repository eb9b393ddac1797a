/*
 * A Retrofit service interface for media endpoints: one resolves a playable stream URL, and the
 * others request download and cast URLs. getVimeoPlayableUrl returns a plain Call that the caller
 * must execute or enqueue. The three POST calls return Deferred, which needs a coroutine call
 * adapter on the Retrofit instance, and each sends the caller's token in the fb-token header.
 * Wrapping results in Response means HTTP error codes arrive as a response to inspect rather than
 * as thrown errors.
 */
package com.seltafen.repository.api

import com.seltafen.repository.data.vimeo.CastUrlResponse
import com.seltafen.repository.model.misc.DownloadVideoRequest
import com.seltafen.repository.model.misc.DownloadVideoResponse
import com.seltafen.repository.model.misc.MediaCastApiModel
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FitbuddVimeoApi {
    /**
     * The three path segments are filled from the arguments, and quality is appended as a query
     * parameter.
     */
    @GET("/vimeo/{fbproject}/{cid}/mpd/{vid}")
    fun getVimeoPlayableUrl(
        @Path("fbproject") project: String,
        @Path("cid") cid: String,
        @Path("vid") vid: String,
        @Query("quality") quality: String
    ): Call<Map<String, Any?>>

    @POST("/rpc/mediaDownload/{cid}")
    fun getWorkoutDownloadUrls(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Body media: DownloadVideoRequest
    ): Deferred<Response<DownloadVideoResponse>>

    @POST("/rpc/mediaCast/{cid}")
    fun getMediaCastUrls(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Body media: MediaCastApiModel
    ): Deferred<Response<MediaCastApiModel>>

    @POST("/rpc/cast")
    fun getCastUrls(@Header("fb-token") token: String, @Body body: RequestBody): Deferred<Response<CastUrlResponse>>
}
