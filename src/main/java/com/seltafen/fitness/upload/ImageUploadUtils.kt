package com.seltafen.fitness.upload

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.seltafen.fitness.R
import com.seltafen.fitness.support.common.NotificationUploadData
import com.seltafen.fitness.support.common.UploadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent

/**
 * Sends stored files to Firebase Storage, one UploadWorker each, and reports their state on the
 * event bus: the state itself and what the upload notification shows.
 */
object ImageUploadUtils {
    val firebaseStorage: FirebaseStorage get() = FirebaseStorage.getInstance()
    val uploadDao = UploadDao()
    var filesToUpload = mutableListOf<UploadFile>()
    val uploadTaskMap = mutableMapOf<StorageReference, UploadTask>()

    private val context get() = KoinJavaComponent.get(Context::class.java)

    fun uploadImage(file: UploadFile) {
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<UploadWorker>()
                .setInputData(workDataOf("fileToUpload" to file.fileStorageReference.path))
                .build()
        )
    }

    /** Called from task listeners: the upload runs in a coroutine of its own. */
    fun uploadFileToFirebase(storageRefString: String) {
        CoroutineScope(Dispatchers.IO).launch {
            com.seltafen.fitness.upload.uploadFileToFirebase(storageRefString)
        }
    }

    fun sendUploadStateEvent(state: UploadState) = EventBus.getDefault().post(state)

    /** Stores the file's new state and shows it; every upload is processed once none is initialized or uploading. */
    fun uploadState(
        fileName: String?,
        file: UploadFile,
        state: UploadState,
        snapshot: UploadTask.TaskSnapshot?
    ) {
        uploadDao.insert(file.copy(state = state))
        val title = if (state == UploadState.FAILED) R.string.upload_failed else R.string.upload_uploading
        notify(context.getString(title, fileName), snapshot)
    }

    fun progressListener(fileName: String?, file: UploadFile) =
        OnProgressListener<UploadTask.TaskSnapshot> {
            uploadState(fileName, file, UploadState.UPLOADING, it)
        }

    /** A finished upload leaves the stored records and marks its chat entry with status 1. */
    fun successListener(fileName: String?, file: UploadFile, storageRefString: String) =
        OnSuccessListener<UploadTask.TaskSnapshot> {
            uploadDao.delete(file)
            uploadTaskMap.remove(firebaseStorage.getReference(storageRefString))
            updateFileUploadStatusForChat(file, 1)
            notify(context.getString(R.string.upload_done, fileName), it)
        }

    fun updateFileUploadStatusForChat(file: UploadFile, status: Int) {
        file.chatPath?.let {
            FirebaseFirestore.getInstance().document(it).update("uploadStatus", status)
        }
    }

    private fun notify(title: String, snapshot: UploadTask.TaskSnapshot?) {
        val allProcessed =
            uploadDao.getFiles(listOf(UploadState.INITIALIZED, UploadState.UPLOADING)).isEmpty()
        val content = snapshot?.let {
            context.getString(R.string.upload_bytes, it.bytesTransferred, it.totalByteCount)
        } ?: ""
        EventBus.getDefault().post(NotificationUploadData(title, content, allProcessed))
    }
}
