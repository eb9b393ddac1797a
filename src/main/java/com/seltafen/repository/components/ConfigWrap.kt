package com.seltafen.repository.components

import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.config.Option
import com.seltafen.repository.data.config.Unit
import org.json.JSONObject

/** A document of the config collection. */
abstract class ConfigWrap {
    abstract val id: String
    abstract val remotePath: String
    abstract fun toJSON(): JSONObject
    abstract fun toHashMap(): HashMap<String, Any>
    abstract fun toDataObject(): Any
}

/** Units per measure, e.g. "weight" to {"kg": .., "lbs": ..}. */
class UnitConfigWrap(override val id: String, override val remotePath: String, val units: HashMap<String, HashMap<String, Unit>>) : ConfigWrap() {
    override fun toJSON(): JSONObject = throw NotImplementedError()
    override fun toHashMap(): HashMap<String, Any> = throw NotImplementedError()
    override fun toDataObject(): Any = units

    /** The user's unit of [measure], else the one the server stores (factor 1). */
    fun localUnitKey(measure: String): String? {
        val options = units[measure] ?: return null
        val chosen = UserRepository.getCurrentUser()?.user?.units?.get(measure)
        return chosen?.takeIf { options.containsKey(it) } ?: options.entries.firstOrNull { it.value.factor == 1.0 }?.key
    }

    fun localUnit(measure: String): Unit? = localUnitKey(measure)?.let { units[measure]?.get(it) }
}

/** Custom option lists by key. */
class UnitOptionWrap(override val id: String, override val remotePath: String, val options: HashMap<String, List<Option>>) : ConfigWrap() {
    override fun toJSON(): JSONObject = throw NotImplementedError()
    override fun toHashMap(): HashMap<String, Any> = throw NotImplementedError()
    override fun toDataObject(): Any = options
}

/** Label of the user's unit for this measure, e.g. "kg". */
fun String.localUnit(): String {
    val config = ConfigRepository.getUnitConfig()
    return config?.localUnit(this)?.label ?: config?.localUnitKey(this) ?: ""
}

@JvmName("localUnitLabel")
fun localUnit(measure: String): String = measure.localUnit()

/** A value stored in the server unit, in the user's unit. */
fun Double.localUnit(measure: String): Double =
    this * (ConfigRepository.getUnitConfig()?.localUnit(measure)?.factor ?: 1.0)

/** A value in the user's unit, in the server unit. */
fun Double.serverUnit(measure: String): Double =
    this / (ConfigRepository.getUnitConfig()?.localUnit(measure)?.factor ?: 1.0)
