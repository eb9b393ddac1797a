/*
 * Loads the documents of the Firestore "config" collection once and keeps them in memory as typed
 * wrappers for the rest of the app. A call to list() attaches a snapshot listener, and
 * onCollectionSnapshot then rebuilds the cache through makeConfigWrap. It publishes the cache on
 * the shared collection LiveData and removes the listener, so later server changes are only seen
 * after another list() call. makeConfigWrap picks a parser by document id, and each parser turns
 * the raw Firestore map into nested maps by round-tripping values through Gson. The getters only
 * read the cache, so they return null until a snapshot holding the matching document has arrived.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.theme.Theme
import com.seltafen.repository.components.AppConfigWrap
import com.seltafen.repository.components.ConfigWrap
import com.seltafen.repository.components.UnitConfigWrap
import com.seltafen.repository.components.UnitOptionWrap
import com.seltafen.repository.data.config.Option
import com.seltafen.repository.data.config.Unit
import com.seltafen.repository.platform.data.domain.config.FDAppConfig
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.HashMap

object ConfigRepository : BaseFireStoreRepository<ConfigWrap>() {

    /**
     * Cache filled by onCollectionSnapshot and read by every getter; each snapshot document adds
     * at most one wrapper, and only when its id matches one of the three handled CONFIG values.
     */
    private val configs = mutableListOf<ConfigWrap>()

    private fun configsReference(): CollectionReference {
        return fireStore.collection("config")
    }

    /**
     * Each call removes the previous listener, attaches a new one and keeps its handle in
     * collectionObserver.
     */
    override fun list(remotePath: String): LiveData<Resource<List<ConfigWrap>>> {
        collectionObserver?.remove()
        collectionObserver = fireStore.collection(remotePath)
            .addSnapshotListener(QueryEventListener(remotePath))
        // The same collectionLiveData instance is returned on every call, so observers from
        // earlier calls also receive the new result.
        return collectionLiveData
    }

    fun list(): LiveData<Resource<List<ConfigWrap>>> {
        return list(configsReference().path)
    }

    fun isConfigEmpty(): Boolean {
        return configs.isEmpty()
    }

    fun getConfig(id: String): ConfigWrap? {
        // Linear scan; when several entries share the id the first one added wins, and an unknown
        // id gives null.
        val res = configs.filter { it.id == id }
        return if (res.isNotEmpty()) res[0] else null
    }

    fun getUnitConfig(): UnitConfigWrap? {
        // Same first-match rule by wrapper type: returns the first UnitConfigWrap in the cache, or
        // null when none was loaded.
        val res = configs.filterIsInstance<UnitConfigWrap>()
        return if (res.isNotEmpty()) res[0] else null
    }

    fun getAppConfig(): AppConfigWrap? {
        val res = configs.filterIsInstance<AppConfigWrap>()
        return if (res.isNotEmpty()) res[0] else null
    }

    fun getCustomOptionsUnitConfig(): UnitOptionWrap? {
        val res = configs.filterIsInstance<UnitOptionWrap>()
        return if (res.isNotEmpty()) res[0] else null
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<ConfigWrap>>>
    ) {
        // A null or empty snapshot leaves the previous cache untouched, yet the cache is still
        // published below, so observers get the last known configs (an empty list on a first load
        // with no data).
        if (snapshot != null && !snapshot.isEmpty) {
            configs.clear()
            snapshot.documents.forEach {
                makeConfigWrap(it)
            }
        }

        collectionLiveData.value = Resource(configs)
        // Removing the listener after the first delivery makes each list() call a one-time load.
        collectionObserver?.remove()
    }

    private fun makeConfigWrap(doc: DocumentSnapshot) {
        val id = doc.id
        val path = doc.reference.path

        // Documents whose id matches none of these three values are skipped and not cached.
        when (id) {
            CONFIG.UNITS.value -> {
                val unitConfigMap = makeUnitConfigMap(doc)
                val config = UnitConfigWrap(id, path, unitConfigMap)
                configs.add(config)
            }
            CONFIG.UNIT_OPTIONS.value -> {
                val unitConfigMap = makeUnitOptions(doc)
                val config = UnitOptionWrap(id, path, unitConfigMap)
                configs.add(config)
            }
            CONFIG.APP_CONFIG.value -> {
                val appConfig = makeAppConfigMap(doc)
                val config = AppConfigWrap(id, path, appConfig)
                configs.add(config)
                // Besides caching, parsing the app config replaces the global theme settings, so
                // the theme follows whichever app-config snapshot was processed last.
                Theme.config = FDAppConfig.parse(appConfig).themeConfig
            }
        }
    }

    private fun makeAppConfigMap(doc: DocumentSnapshot): HashMap<String, HashMap<String, Any?>> {
        // A document with no fields makes this !! throw, which stops the rest of the snapshot
        // handling.
        val raw = doc.data!!
        val map = hashMapOf<String, HashMap<String, Any?>>()

        raw.forEach {
            // Only these top-level sections are kept; any other key, for example "foo", is dropped
            // from the map.
            if (it.key != "video"
                && it.key != "settings"
                && it.key != "fitnessTracker"
                && it.key != "progression"
                && it.key != "complianceMark"
                && it.key != "gradient"
                && it.key != "colors"
                && it.key != "wvc"
                && it.key != "static_vids"
            )
                return@forEach

            val unitRaw = hashMapOf<String, Any?>()
            (it.value as Map<String, Any>).forEach { unit ->
                val json = Gson().toJsonTree(unit.value)
                // The Gson round trip turns Firestore values into plain Gson types, so for
                // instance a stored integer 3 becomes the Double 3.0.
                val obj: Any = Gson().fromJson(json, Any::class.java)
                unitRaw[unit.key] = obj
            }
            map[it.key] = unitRaw
        }
        return map
    }

    private fun makeUnitConfigMap(doc: DocumentSnapshot): HashMap<String, HashMap<String, Unit>> {
        val raw = doc.data!!
        val map = hashMapOf<String, HashMap<String, Unit>>()

        raw.forEach {
            val unitRaw = hashMapOf<String, Unit>()
            (it.value as Map<String, Any>).forEach { unit ->
                val json = Gson().toJsonTree(unit.value)
                // Each inner entry becomes one Unit, so the result is section key, then entry key,
                // then Unit.
                val obj: Unit = Gson().fromJson(json, Unit::class.java)
                unitRaw[unit.key] = obj

            }
            map[it.key] = unitRaw
        }
        return map
    }

    private fun makeUnitOptions(doc: DocumentSnapshot): HashMap<String, List<Option>> {
        val raw = doc.data!!
        val map = hashMapOf<String, List<Option>>()

        raw.forEach {
            val json = Gson().toJsonTree(it.value)
            // Each top-level field must hold a list; it is parsed as a list of Option stored under
            // the field name.
            val unitRaw: List<Option> = Gson().fromJson(json, object : TypeToken<ArrayList<Option?>?>() {}.type)
            map[it.key] = unitRaw
        }
        return map
    }
}
