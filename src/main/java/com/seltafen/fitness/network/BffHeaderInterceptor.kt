/*
 * Adds client-identification headers to OkHttp requests whose URL starts with one of three fixed
 * backend prefixes or with the base URL in the API_BASE_URL_SETTING system property, and passes
 * all other requests through unchanged. Matching requests get fixed project, client and version
 * values plus the SDK level, app-type flag, time zone and locale, and a purchases header when the
 * current user has a token.
 */
package com.seltafen.fitness.network

import android.os.Build
import com.seltafen.fitness.support.utils.Constants
import com.seltafen.repository.core.API_BASE_URL_SETTING
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.prefs.AppPreference
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.Locale
import java.util.TimeZone

class BffHeaderInterceptor(
    val appPreference: AppPreference
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request.Builder = chain.request().newBuilder()

        val url = chain.request().url.toString()

        // Headers are added only for these hosts and the backend the api.base.url setting names.
        // The URL must start with one of them, so another host's path or query never matches.
        if (url.startsWith("https://bff.backend.example/") || url.startsWith("https://bfe.backend.example/")
            || url.startsWith("https://bff-fallback.example/")
            || System.getProperty(API_BASE_URL_SETTING)?.let { url.startsWith(it) } == true){
            request.header(HEADER_FB_PROJECT, "project-prod-v1")
                .header(HEADER_OS_NAME, Constants.OS_NAME)
                .header(HEADER_CLIENT_NAME, "com.example.fitnessapp")
                .header(HEADER_CLIENT_VERSION, "3.5.12")
                .header(HEADER_CLIENT_VERSION_NUMBER, "3512")
                .header(HEADER_OS_VERSION, Build.VERSION.SDK_INT.toString())
                .header(HEADER_IS_COMMON_APP, if (appPreference.isCommonApp()) "1" else "0")
                .header(HEADER_TIMEZONE, TimeZone.getDefault().id)
                .header(
                    HEADER_LOCALE,
                    "${Locale.getDefault().language}_${Locale.getDefault().country}"
                )

            // The safe-call chain treats a missing user or token as empty, so the purchases header
            // is then left out.
            if (!UserRepository.currentUser?.user?.purchasesJWT.isNullOrEmpty()) {
                request.header(
                    HEADER_PURCHASES,
                    UserRepository.currentUser?.user?.purchasesJWT.toString()
                )
            }
        }
        return chain.proceed(request.build())
    }
}
