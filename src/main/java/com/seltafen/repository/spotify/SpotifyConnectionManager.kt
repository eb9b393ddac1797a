/*
 * Handles Spotify detection, app launch and sign-in results for background music. Sign-in results
 * arrive either as an activity result or as a redirect intent. Both are turned into an
 * AuthorizationResponse and passed to deliver, which calls the caller's SpotifyResultContract.
 */
package com.seltafen.repository.spotify

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationResponse
import org.koin.java.KoinJavaComponent

/**
 * Connection to the Spotify app for background music. Sign-in answers come through the Spotify
 * auth SDK; this build has no Spotify app-remote SDK, so no session is ever connected.
 */
object SpotifyConnectionManager {
    private const val SPOTIFY_PACKAGE = "com.spotify.music"

    interface SpotifyResultContract {
        fun onSpotifyAuthSuccess(authResponse: AuthorizationResponse?, openPlayer: Boolean)
        fun onSpotifyAuthFailed(authResponse: AuthorizationResponse)
        fun onSpotifyRemoteConnectionFailed(throwable: Throwable)
    }

    /**
     * Uses the Koin-provided Context, so Koin must be started.
     */
    fun isSpotifyInstalled(): Boolean =
        KoinJavaComponent.get(Context::class.java).packageManager.getLaunchIntentForPackage(SPOTIFY_PACKAGE) != null

    fun isSessionConnected(): Boolean = false

    /** Opens the Spotify app when it is installed. */
    fun startSpotifyConnection(activity: Activity) {
        activity.packageManager.getLaunchIntentForPackage(SPOTIFY_PACKAGE)?.let { activity.startActivity(it) }
    }

    fun reconnectSpotifyConnectionIfApplicable(contract: SpotifyResultContract) {
        // When Spotify is installed, a connection failure is always reported; when it is not
        // installed, the contract is not called.
        if (isSpotifyInstalled()) contract.onSpotifyRemoteConnectionFailed(IllegalStateException("No Spotify connection"))
    }

    fun onSpotifyAuthCallback(requestCode: Int, resultCode: Int, data: Intent?, contract: SpotifyResultContract) {
        deliver(AuthorizationClient.getResponse(resultCode, data), contract)
    }

    fun onSpotifyAuthCallbackUri(data: Intent?, contract: SpotifyResultContract) {
        // An intent with no data URI is ignored, so the contract hears nothing.
        data?.data?.let { deliver(AuthorizationResponse.fromUri(it), contract) }
    }

    private fun deliver(response: AuthorizationResponse, contract: SpotifyResultContract) {
        // Only a token response counts as success, always with openPlayer true. Any other type, an
        // authorization code included, goes to onSpotifyAuthFailed.
        if (response.type == AuthorizationResponse.Type.TOKEN) contract.onSpotifyAuthSuccess(response, true)
        else contract.onSpotifyAuthFailed(response)
    }
}
