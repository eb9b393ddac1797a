package com.seltafen.fitness.upload

import android.content.Context
import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.seltafen.fitness.support.common.UploadState
import org.koin.java.KoinJavaComponent

/** A file waiting for upload: where it is, where it goes, its state and the chat entry it belongs to. */
data class UploadFile(
    val uri: String,
    val storagePath: String,
    val state: UploadState = UploadState.INITIALIZED,
    val chatPath: String? = null
) {
    val fileUri: Uri get() = Uri.parse(uri)
    val fileStorageReference: StorageReference
        get() = FirebaseStorage.getInstance().getReference(storagePath)
}

/** Upload records kept on the device by storage path, so unfinished uploads survive a restart. */
class UploadDao {
    private fun prefs() =
        KoinJavaComponent.get(Context::class.java).getSharedPreferences("uploads", Context.MODE_PRIVATE)

    fun insert(file: UploadFile) {
        prefs().edit().putString(file.fileStorageReference.path, Gson().toJson(file)).apply()
    }

    fun delete(file: UploadFile) {
        prefs().edit().remove(file.fileStorageReference.path).apply()
    }

    fun getImageByRef(reference: StorageReference): UploadFile? =
        prefs().getString(reference.path, null)?.let { Gson().fromJson(it, UploadFile::class.java) }

    fun getFiles(states: List<UploadState>): List<UploadFile> =
        prefs().all.values.map { Gson().fromJson(it as String, UploadFile::class.java) }
            .filter { it.state in states }
}
