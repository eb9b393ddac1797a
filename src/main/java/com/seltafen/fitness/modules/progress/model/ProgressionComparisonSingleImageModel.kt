package com.seltafen.fitness.modules.progress.model

/** One progress photo of a comparison: its image and the date it was taken (yyyyMMdd). */
data class ProgressionComparisonSingleImageModel(val imageUrl: String?, val date: String?)
