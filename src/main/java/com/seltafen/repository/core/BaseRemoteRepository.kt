package com.seltafen.repository.core

import android.os.Handler
import android.os.Looper
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.seltafen.fitness.network.BffHeaderInterceptor
import com.seltafen.repository.api.FitbuddVimeoApi
import com.seltafen.repository.api.VimeoApi
import com.seltafen.repository.prefs.AppPreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The setting that names the app's backend, e.g. -Dapi.base.url=http://localhost:8080/ */
const val API_BASE_URL_SETTING = "api.base.url"

/** Calls to the app's backend through Retrofit, with the app's headers on each request. */
abstract class BaseRemoteRepository<T> {

    protected val preference: AppPreference
        get() = AppPreference.get()

    private val retrofit: Retrofit by lazy {
        val baseUrl = checkNotNull(System.getProperty(API_BASE_URL_SETTING)) { "Set $API_BASE_URL_SETTING" }
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(BffHeaderInterceptor(preference)).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            // Callbacks run on the main thread, as Retrofit does on Android by default.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    protected val vimeoApi: VimeoApi by lazy { retrofit.create(VimeoApi::class.java) }

    protected val fituddVimeoApi: FitbuddVimeoApi by lazy { retrofit.create(FitbuddVimeoApi::class.java) }
}
