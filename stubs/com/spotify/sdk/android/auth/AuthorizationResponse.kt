// Stand-in for the Spotify auth SDK's response (not served by any registry): a token or an error.
package com.spotify.sdk.android.auth

class AuthorizationResponse(val accessToken: String? = null, val error: String? = null)
