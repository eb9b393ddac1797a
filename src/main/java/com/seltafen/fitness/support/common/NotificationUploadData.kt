package com.seltafen.fitness.support.common

/** What the upload notification shows; it stays ongoing until every upload is processed. */
data class NotificationUploadData(val title: String, val contentMsg: String, val allProcessed: Boolean)
