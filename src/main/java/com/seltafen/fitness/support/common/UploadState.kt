/*
 * The stages of an upload: set up, in progress, or failed.
 */
package com.seltafen.fitness.support.common

enum class UploadState { INITIALIZED, UPLOADING, FAILED }
