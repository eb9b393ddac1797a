/*
 * Wraps a two-level configuration map (section, then key, then value) and turns its entries into
 * typed objects and strings for the rest of the app. Each getter reads one fixed section and key
 * with a safe cast, so a missing section, a missing key or a value of the wrong type gives null or
 * a default. Numbers are accepted only as Double and are truncated to Int. The constants name the
 * section and key strings, and some getters use literals with the same values. toDataObject hands
 * the raw map back unchanged.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.config.AppConfigStaticVideos
import com.seltafen.repository.data.config.AppConfigVideo
import com.seltafen.repository.data.config.FitnessTrackerConfig
import com.seltafen.repository.data.config.GradientColor
import com.seltafen.repository.data.config.ProgressConfig
import com.seltafen.repository.data.config.StatsComplianceMarkConfig
import org.json.JSONObject
import kotlin.math.min

const val DEFAULT_PROGRESS_EXERCISE_CARD_LIMIT=5.0
const val DEFAULT_PROGRESS_MEASUREMENT_CARD_LIMIT=5.0
const val CONFIG_STATS_COMPLIANCE_MARK="complianceMark"
const val CONFIG_STATS_COMPLIANCE_MARK_BELOW="below"
const val CONFIG_STATS_COMPLIANCE_MARK_COLOR="color"
const val CONFIG_STATS_COMPLIANCE_MARK_COLOR_DARK="colorDark"
const val CONFIG_STATS_COMPLIANCE_MARK_LABEL="label"

/**
 * appConfig is mutable and public, so a replaced map is seen by every later getter call.
 */
class AppConfigWrap(private val _id: String, private val _path: String, var appConfig: HashMap<String, HashMap<String, Any?>>) : ConfigWrap() {
    override val id: String
        get() = _id

    override val remotePath: String
        get() = _path

    override fun toJSON(): JSONObject {
        throw NotImplementedError()
    }

    override fun toHashMap(): HashMap<String, Any> {
        throw NotImplementedError()
    }

    /**
     * Returns the same map instance, not a copy.
     */
    override fun toDataObject(): Any {
        return appConfig
    }

    fun getVideoInfo(): AppConfigVideo {
        // A value that is missing or not a Double becomes 0, and fractions are dropped, so 2.7
        // becomes 2.
        return AppConfigVideo(
            (appConfig["video"]?.get("end_buffer") as? Double ?: 0.0).toInt(),
            (appConfig["video"]?.get("join_threshold") as? Double ?: 0.0).toInt(),
            (appConfig["video"]?.get("listener_threshold") as? Double ?: 0.0).toInt()
        )
    }

    fun getStaticVideos(): AppConfigStaticVideos {
        return AppConfigStaticVideos(
            appConfig["static_vids"]?.get("error") as? String,
            appConfig["static_vids"]?.get("noAirplay") as? String,
            appConfig["static_vids"]?.get("noVideo") as? String,
            appConfig["static_vids"]?.get("rest") as? String,
            appConfig["static_vids"]?.get("noChromecast") as? String
        )
    }

    fun getFitnessTrackerInfo(): FitnessTrackerConfig {
        // Defaults to a 7-day sync window and a 60-minute period when the entries are absent or
        // not Double.
        return FitnessTrackerConfig(
            (appConfig["fitnessTracker"]?.get("sync_day_count") as? Double ?: 7.0).toInt(),
            (appConfig["fitnessTracker"]?.get("periodic_sync_minutes") as? Double ?: 60.0).toInt()
        )
    }

    fun getProgressInfo(): ProgressConfig {
        // Unlike the other numeric getters, these stay null when absent, so ProgressConfig must
        // handle a missing limit.
        return ProgressConfig(
            (appConfig["progression"]?.get("measurement_card_limit") as? Double)?.toInt(),
            (appConfig["progression"]?.get("exercise_card_limit") as? Double)?.toInt()
        )
    }

    fun getStatsComplianceMarkInfo(complianceType: String): List<StatsComplianceMarkConfig> {
        val statsComplianceMarkInfos = mutableListOf<StatsComplianceMarkConfig>()
        try {
            // The entry for complianceType is expected to be a list of maps, and anything else
            // gives an empty result.
            val statsComplianceData = appConfig["complianceMark"]?.get(complianceType) as? List<*>
            statsComplianceData?.let { marks ->
                for (item in marks) {
                    val data = item as? Map<*, *>
                    data?.let { mark ->
                        if (mark["below"] as? Double != null)
                            statsComplianceMarkInfos.add(
                                StatsComplianceMarkConfig(
                                    (mark["below"] as? Double ?: 0.0).toInt(),
                                    mark["color"] as? String ?: "",
                                    mark["colorDark"] as? String ?: "",
                                    mark["label"] as? String ?: ""
                                )
                            )
                    }
                }
            }
        } catch (ex: Exception) { }
        // Because any exception is swallowed, the marks already added before the failure are still
        // returned.
        return statsComplianceMarkInfos
    }

    fun getBestValueColor(): String? {
        return appConfig["colors"]?.get("best_value") as? String
    }

    fun getHomeTintColor(): String? {
        return appConfig["colors"]?.get("pp_home_tint") as? String
    }

    fun getBgAccent(): String? {
        return appConfig["colors"]?.get("bg_accent") as? String
    }

    fun getAffirmAccent(): String? {
        return appConfig["colors"]?.get("affirm_accent") as? String
    }

    fun getPillBtnAccent(): String? {
        return appConfig["colors"]?.get("pill_btn_accent") as? String
    }

    fun getStrikeThroughColor(): String? {
        return appConfig["colors"]?.get("strike_through") as? String
    }

    fun getHealthKitColor(): String? {
        return appConfig["colors"]?.get("healthKit") as? String
    }

    fun getMealColor(): String? {
        return appConfig["colors"]?.get("ml") as? String
    }

    fun getWorkoutColor(): String? {
        return appConfig["colors"]?.get("wo") as? String
    }

    fun getWaterColor(): String? {
        return appConfig["colors"]?.get("water") as? String
    }

    fun getMeasurementColor(): String? {
        return appConfig["colors"]?.get("measurement") as? String
    }

    fun getAccentColor(): String? {
        return appConfig["colors"]?.get("accent") as? String
    }

    fun getGradientColor(key: String): GradientColor? {
        // The nested map is looked up by the caller's key, and the result is null if that entry is
        // missing or not a map.
        val data = appConfig["gradient"]?.get(key) as? Map<*, *>

        return data?.let {
            GradientColor(
                it["endColor"] as String?,
                it["startColor"] as String?,
            )
        }
    }

    fun getWVCName(): String? {
        return appConfig["wvc"]?.get("appName") as? String
    }

    fun getWVCIcon(): String? {
        return appConfig["wvc"]?.get("androidIcon") as? String
    }

    fun getCurrentProgressCardLimit(type: String):Int{
        // Chooses the exercise default for TYPE_EXERCISE_DATUM and the measurement default for any
        // other type. Both defaults are 5.0.
        var cardLimit = if(type==ProgressCardWrap.TYPE_EXERCISE_DATUM){
            DEFAULT_PROGRESS_EXERCISE_CARD_LIMIT
        }else{
            DEFAULT_PROGRESS_MEASUREMENT_CARD_LIMIT
        }
        // Config values are read only when the config has a "settings" entry. Otherwise the
        // defaults apply.
        val settings = appConfig[CONFIG_SETTINGS]
        // Reads from the settings section, not from progression as getProgressInfo does. For
        // example, with settings.exercise_card_limit = 8.0 the exercise limit is 8, and without it
        // the limit is 5.
        cardLimit = (settings?.get(if(type==ProgressCardWrap.TYPE_EXERCISE_DATUM){CONFIG_PROGRESS_EXERCISE_CARD}else{CONFIG_PROGRESS_MEASUREMENT_CARD}) as? Double?) ?: cardLimit
        // Clamps to Int.MAX_VALUE before the Int conversion.
        return min(cardLimit,Int.MAX_VALUE.toDouble()).toInt()
    }

    fun getComplianceMark():Array<Pair<String, Pair<String,String>>> {

        val settings = appConfig[CONFIG_SETTINGS]
        // complianceMark must be a HashMap inside settings, and otherwise every default below
        // applies.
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
/**
 * Key names inside the video section, with defaults declared next to them.
 */
const val CONFIG_VIDEO_END_BUFFER="end_buffer"
//defaults
const val DEFAULT_BUFFER=10
const val CONFIG_VIDEO_JOIN_THRESHOLD="join_threshold"
const val CONFIG_VIDEO_LISTENER_THRESHOLD="listener_threshold"
const val CONFIG_VIDEO="video"
//defaults
const val DEFAULT_JOIN_THRESHOLD=5
/**
 * Section key read by getCurrentProgressCardLimit and getComplianceMark.
 */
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
 * A looser alias for a configuration map whose values are of any non-null type.
 */
typealias AppConfig = MutableMap<String, Any>
