package com.seltafen.repository.components

import com.seltafen.repository.data.ExerciseDetail

class ExerciseWrap(id: String, path: String, val exDetail: ExerciseDetail) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = exDetail
}
