package com.seltafen.repository.spotify

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.spotify.sdk.android.auth.AuthorizationResponse
import org.koin.java.KoinJavaComponent

/**
 * Connection to the Spotify app for background music. This build has no Spotify SDK, so no
 * session is ever connected and every sign-in attempt reports failure.
 */
object SpotifyConnectionManager {
    private const val SPOTIFY_PACKAGE = "com.spotify.music"

    interface SpotifyResultContract {
        fun onSpotifyAuthSuccess(authResponse: AuthorizationResponse?, openPlayer: Boolean)
        fun onSpotifyAuthFailed(authResponse: AuthorizationResponse)
        fun onSpotifyRemoteConnectionFailed(throwable: Throwable)
    }

    fun isSpotifyInstalled(): Boolean =
        KoinJavaComponent.get(Context::class.java).packageManager.getLaunchIntentForPackage(SPOTIFY_PACKAGE) != null

    fun isSessionConnected(): Boolean = false

    /** Opens the Spotify app when it is installed. */
    fun startSpotifyConnection(activity: Activity) {
        activity.packageManager.getLaunchIntentForPackage(SPOTIFY_PACKAGE)?.let { activity.startActivity(it) }
    }

    fun reconnectSpotifyConnectionIfApplicable(contract: SpotifyResultContract) {
        if (isSpotifyInstalled()) contract.onSpotifyRemoteConnectionFailed(IllegalStateException("No Spotify connection"))
    }

    fun onSpotifyAuthCallback(requestCode: Int, resultCode: Int, data: Intent?, contract: SpotifyResultContract) {
        contract.onSpotifyAuthFailed(AuthorizationResponse(error = "AUTHORIZATION_UNAVAILABLE"))
    }

    fun onSpotifyAuthCallbackUri(data: Intent?, contract: SpotifyResultContract) {
        if (data?.data != null) contract.onSpotifyAuthFailed(AuthorizationResponse(error = "AUTHORIZATION_UNAVAILABLE"))
    }
}
