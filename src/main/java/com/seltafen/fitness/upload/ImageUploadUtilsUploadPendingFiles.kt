/*
 * Reloads every stored file in the INITIALIZED, UPLOADING or FAILED state into the shared
 * filesToUpload list, replacing its previous contents, and hands each file to uploadImage.
 */
package com.seltafen.fitness.upload

import com.seltafen.fitness.support.common.UploadState

internal suspend fun uploadPendingFiles() = with(ImageUploadUtils) {
    filesToUpload = uploadDao.getFiles(
        listOf(UploadState.INITIALIZED, UploadState.UPLOADING, UploadState.FAILED)
    ).toMutableList()
    if (filesToUpload.isNotEmpty()) {
        filesToUpload.forEach { uploadImage(it) }
    }
}
