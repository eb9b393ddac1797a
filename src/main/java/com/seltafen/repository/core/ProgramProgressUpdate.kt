package com.seltafen.repository.core

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlinx.coroutines.tasks.await

/**
 * Records the logged workout [woId] under day [dayIndex] of program [programId] in the plan's
 * program progress: {programId: {days: {dayIndex: {woId: entry}}}}, merged into what is there.
 */
internal suspend fun updateProgramProgressCoroutine(
    planId: String,
    programId: String?,
    dayIndex: Int?,
    woId: String,
    dw: WorkoutDayWiseWrap,
    dayId: String
) {
    if (programId.isNullOrBlank() || dayIndex == null) return
    val dayWise = dw.dayWise
    val entry = hashMapOf(
        "pId" to dayWise.pId,
        "is_complete" to dayWise.is_complete,
        "duration" to dayWise.duration,
        "cals" to dayWise.cals,
        "dayId" to dayId
    )
    val progress = hashMapOf(programId to hashMapOf("days" to hashMapOf(dayIndex.toString() to hashMapOf(woId to entry))))
    FirebaseFirestore.getInstance()
        .document(FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_PROGRAM_PROGRESS.id))
        .set(progress, SetOptions.merge()).await()
}
