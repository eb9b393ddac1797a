/*
 * Retrofit call fetching a video's config by its id; callers execute or enqueue it.
 */
package com.seltafen.repository.api

import com.seltafen.repository.data.vimeo.VimeoConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface VimeoApi {
    @GET("/vimeo/config/{vid}")
    fun getVimeoConfig(@Path("vid") id: String): Call<VimeoConfig>
}
