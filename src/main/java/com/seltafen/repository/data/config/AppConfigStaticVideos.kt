/*
 * Holds nullable placeholder video paths read from Firestore config. Getter and setter both carry
 * the PropertyName, so reads and writes use the same document key. videoPathForType picks one path
 * per placeholder kind.
 */
package com.seltafen.repository.data.config

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class AppConfigStaticVideos(
    @get:PropertyName("error")
    @set:PropertyName("error")
    var error: String? = null,

    @get:PropertyName("noAirplay")
    @set:PropertyName("noAirplay")
    var noAirplay: String? = null,

    @get:PropertyName("noVideo")
    @set:PropertyName("noVideo")
    var noVideo: String? = null,

    @get:PropertyName("rest")
    @set:PropertyName("rest")
    var rest: String? = null,

    @get:PropertyName("noChromecast")
    @set:PropertyName("noChromecast")
    var noChromecast: String? = null

) : Model() {

    /**
     * The when is exhaustive over the enum, so a new PlaceholderVideoType value forces a new
     * branch here. The result is null when that field is unset.
     */
    fun videoPathForType(type: PlaceholderVideoType): String? {
        return when (type) {
            PlaceholderVideoType.REST -> rest
            PlaceholderVideoType.NO_VIDEO -> noVideo
            PlaceholderVideoType.ERROR -> error
            PlaceholderVideoType.NO_CHROMECAST -> noChromecast
        }
    }
}
