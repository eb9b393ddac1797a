/*
 * Starts a Firebase Storage upload for the file record saved under a given storage reference path,
 * using the shared state in ImageUploadUtils. It looks the record up in uploadDao, marks it
 * INITIALIZED, keeps the task in uploadTaskMap and attaches progress, success and failure
 * listeners. On failure it marks the record FAILED, sets its chat upload status to -1, drops the
 * task from the map and reports to Sentry. A missing record is only reported to Sentry.
 */
package com.seltafen.fitness.upload

import com.seltafen.fitness.support.common.UploadState
import io.sentry.Sentry
import io.sentry.SentryEvent
import timber.log.Timber

internal suspend fun uploadFileToFirebase(storageRefString: String) = with(ImageUploadUtils) {
    val file = uploadDao.getImageByRef(firebaseStorage.getReference(storageRefString))
    file?.let {
        uploadState(it.fileUri.lastPathSegment, it, UploadState.INITIALIZED, null)
        sendUploadStateEvent(UploadState.INITIALIZED)

        val uploadTask = it.fileStorageReference.putFile(it.fileUri)
        // The entry is keyed by storage reference, and the failure listener removes it under the
        // same key.
        uploadTaskMap[it.fileStorageReference] = uploadTask
        uploadTask
                .addOnProgressListener(
                        progressListener(it.fileUri.lastPathSegment, it))
                .addOnSuccessListener(
                        successListener(
                                it.fileUri.lastPathSegment,
                                it,
                                storageRefString))
                .addOnFailureListener { e ->
                    sendUploadStateEvent(UploadState.FAILED)
                    uploadState(it.fileUri.lastPathSegment, it, UploadState.FAILED, null)

                    updateFileUploadStatusForChat(it, -1)
                    uploadTaskMap.remove(it.fileStorageReference)

                    Timber.d("uploadFromUri : onFailure")
                    Sentry.captureEvent(
                            SentryEvent(Throwable("FileUpload :- ${e.localizedMessage} || $it")))
                }
    }
            ?: run {
                Sentry.captureEvent(
                        SentryEvent(Throwable("FileUpload :- File not found : $storageRefString")))
            }
}
