package com.seltafen.repository.db

import android.content.Context
import com.google.gson.Gson
import org.koin.java.KoinJavaComponent

/** Documents kept on the device as JSON, by kind and id, for reading without a connection. */
object LocalStore {
    private fun prefs(kind: String) =
        KoinJavaComponent.get(Context::class.java).getSharedPreferences("local_$kind", Context.MODE_PRIVATE)

    fun <T> read(kind: String, id: String, type: Class<T>): T? =
        prefs(kind).getString(id, null)?.let { Gson().fromJson(it, type) }

    fun write(kind: String, id: String, value: Any) {
        prefs(kind).edit().putString(id, Gson().toJson(value)).apply()
    }
}
