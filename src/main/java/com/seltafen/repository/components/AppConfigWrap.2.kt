package com.seltafen.repository.components

import org.json.JSONObject
import kotlin.math.min

const val DEFAULT_PROGRESS_EXERCISE_CARD_LIMIT=5.0
const val DEFAULT_PROGRESS_MEASUREMENT_CARD_LIMIT=5.0
const val CONFIG_STATS_COMPLIANCE_MARK="complianceMark"
const val CONFIG_STATS_COMPLIANCE_MARK_BELOW="below"
const val CONFIG_STATS_COMPLIANCE_MARK_COLOR="color"
const val CONFIG_STATS_COMPLIANCE_MARK_COLOR_DARK="colorDark"
const val CONFIG_STATS_COMPLIANCE_MARK_LABEL="label"

class AppConfigWrap(private val _id: String,
                    private val _path:String,
                    private val appConfig: AppConfig): Wrap{
    override fun getId(): String =_id

    override fun getRemotePath(): String = _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): AppConfig? {
        return appConfig
    }

    /**
     * Each type has a default limit of 5. A "settings" value overrides it only when it is a
     * Double, so an Int or Long entry leaves the default in place. The result is capped at
     * Int.MAX_VALUE and truncated, so 7.9 gives 7.
     */
    fun getCurrentProgressCardLimit(type: String):Int{
        var cardLimit = if(type==ProgressCardWrap.TYPE_EXERCISE_DATUM){
            DEFAULT_PROGRESS_EXERCISE_CARD_LIMIT
        }else{
            DEFAULT_PROGRESS_MEASUREMENT_CARD_LIMIT
        }
        // Config values are read only when both the config and its "settings" entry are HashMaps.
        // Otherwise the defaults apply.
        val settings = (appConfig as? HashMap<*, *>?)?.get(CONFIG_SETTINGS) as? HashMap<*, *>
        cardLimit = (settings?.get(if(type==ProgressCardWrap.TYPE_EXERCISE_DATUM){CONFIG_PROGRESS_EXERCISE_CARD}else{CONFIG_PROGRESS_MEASUREMENT_CARD}) as? Double?) ?: cardLimit
        return min(cardLimit,Int.MAX_VALUE.toDouble()).toInt()
    }

    /**
     * Returns two bands, each a threshold, a label and a colour. The first band's threshold comes
     * from "below" (default "90"). The second band is fixed at "100" and uses colorDark.
     */
    fun getComplianceMark():Array<Pair<String, Pair<String,String>>> {

        val settings = (appConfig as? HashMap<*, *>?)?.get(CONFIG_SETTINGS) as? HashMap<*, *>
        val complianceMarkMap = settings?.get(CONFIG_STATS_COMPLIANCE_MARK) as? HashMap<*, *>?
        return arrayOf(
                Pair(
                    first = complianceMarkMap?.get(CONFIG_STATS_COMPLIANCE_MARK_BELOW)?.toString() ?: "90",
                    second = Pair(
                        first = complianceMarkMap?.get(CONFIG_STATS_COMPLIANCE_MARK_LABEL)?.toString()
                                ?: "complying",
                        second = complianceMarkMap?.get(CONFIG_STATS_COMPLIANCE_MARK_COLOR)?.toString()
                                ?: "#FF7F33"
                )
            ),
                Pair(first = "100", second = Pair(
                    first = complianceMarkMap?.get(CONFIG_STATS_COMPLIANCE_MARK_LABEL)?.toString()
                            ?.let { "full_$it" } ?: "full_compliance",
                    second = complianceMarkMap?.get(CONFIG_STATS_COMPLIANCE_MARK_COLOR_DARK)?.toString()
                            ?: "#00994C"
            )
            ))
    }

}
const val CONFIG_VIDEO_END_BUFFER="end_buffer"
//defaults
const val DEFAULT_BUFFER=10
const val CONFIG_VIDEO_JOIN_THRESHOLD="join_threshold"
const val CONFIG_VIDEO_LISTENER_THRESHOLD="listener_threshold"
const val CONFIG_VIDEO="video"
//defaults
const val DEFAULT_JOIN_THRESHOLD=5
const val CONFIG_SETTINGS="settings"
//user settings
const val EXPLORE_SIZE="exploreSize"
const val CONFIG_WVC="wvc"
const val CONFIG_TRACKER="fitnessTracker"
const val CONFIG_PROGRESS="progression"
const val CONFIG_PROGRESS_EXERCISE_CARD="exercise_card_limit"
const val CONFIG_PROGRESS_MEASUREMENT_CARD="measurement_card_limit"
const val CONFIG_STATIC_VIDEOS="static_vids"
const val CONFIG_STATIC_VIDEO_ERROR="error"
const val CONFIG_STATIC_VIDEO_REST="rest"
const val CONFIG_STATIC_VIDEO_NOVIDEO="noVideo"
const val CONFIG_STATIC_VIDEO_NOCHROMECAST="noChromecast"
const val CONFIG_STATIC_VIDEO_NOAIRPLAY="noAirplay"
const val CONFIG_TRACKER_PERIODIC_SYNC_MINUTES = "periodic_sync_minutes"
const val CONFIG_TRACKER_SYNC_DAY_COUNT = "sync_day_count"
const val CONFIG_COLORS = "colors"
const val CONFIG_GRADIENT = "gradient"

/**
 * This is the raw config map, keyed by the CONFIG_* names above.
 */
typealias AppConfig = MutableMap<String, Any>
