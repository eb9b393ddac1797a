/*
 * Drops entries with a null max and saves the remaining path-to-max map through Repo.get(), which
 * must be an IFDAggregateExerciseRepo.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMaxType
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo

suspend fun saveExerciseMaxes(exerciseMaxHashMap: Map<String, FDExerciseMaxType?>) {
    (Repo.get() as IFDAggregateExerciseRepo).save(exerciseMaxHashMap.mapNotNull { (path, max) -> max?.let { path to it } }.toMap())
}
