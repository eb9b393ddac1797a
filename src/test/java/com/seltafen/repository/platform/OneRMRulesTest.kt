/*
 * Checks the one-rep-max rules using documents read back through UserRepository and
 * TrainerRepository. One test covers which OneRMFormula preferredFormula picks from the user's
 * overrides.rm_formula and the company's workoutConfig.rmFormula. The other covers how
 * FDExerciseMaxType.updateAutoRM keeps its estimate. setUp signs in u1 and sets trainer t1 to
 * match the paths that load writes.
 */
package com.seltafen.repository.platform

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMaxType
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseRM
import com.seltafen.repository.platform.data.domain.aggregate.RMMode
import com.seltafen.repository.platform.data.domain.util.OneRMFormula
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneRMRulesTest {

    @Before
    fun setUp() {
        FirebaseFirestore.reset()
        System.setProperty("auth.uid", "u1")
        FirebaseAuth.reset()
        AppPreference.get().trainerId = "t1"
    }

    @After
    fun tearDown() {
        UserRepository.removeAllObservers()
        TrainerRepository.removeAllObservers()
        System.clearProperty("auth.uid")
        FirebaseAuth.reset()
        stopKoin()
    }

    /**
     * Writes both formulas, removes the repositories' observers, and waits until currentUser and
     * trainer are set. Each preferredFormula check relies on this to see the values just written.
     */
    private fun load(userFormula: String?, trainerFormula: String?) = runBlocking {
        val firestore = FirebaseFirestore.getInstance()
        firestore.document("user_profiles/u1").set(mapOf("overrides" to mapOf("rm_formula" to userFormula))).await()
        firestore.document("companies/t1").set(mapOf("workoutConfig" to mapOf("rmFormula" to trainerFormula))).await()
        UserRepository.removeAllObservers()
        TrainerRepository.removeAllObservers()
        waitUntil { UserRepository.currentUser != null && TrainerRepository.trainer != null }
    }

    @Test
    fun preferredFormulaIsTheUsersThenTheTrainersThenBrzycki() {
        load(null, null)
        assertEquals(OneRMFormula.Brzycki, OneRMFormula.preferredFormula())
        // An empty user formula counts as unset, so the trainer's epley decides.
        load("", "epley")
        assertEquals(OneRMFormula.Epley, OneRMFormula.preferredFormula())
        load("OConner", "epley")
        assertEquals(OneRMFormula.OConner, OneRMFormula.preferredFormula())
        // User values must match case exactly: oconner is not recognised and yields Brzycki, not
        // the trainer's Epley.
        load("oconner", "epley")
        assertEquals(OneRMFormula.Brzycki, OneRMFormula.preferredFormula())
    }

    @Test
    fun autoRMKeepsTheBestEstimateAndRespectsALaterManualRM() {
        load(null, null)
        val ex = FDExerciseMaxType()
        // Brzycki estimates 100 × 36 / (37 − 5) = 112.5. The record holds the date, formula name,
        // auto mode, estimate, reps and weight.
        ex.updateAutoRM(5, 100.0, "20240110")
        assertEquals(FDExerciseRM("20240110", "brzycki", RMMode.AutoCalculate.value, 112.5, 5, 100.0), ex.exRM)
        // Three reps at 90 give 90 × 36 / 34 ≈ 95.3, which is below 112.5, so the better estimate
        // stays.
        ex.updateAutoRM(3, 90.0, "20240111")
        assertEquals(112.5, ex.exRM!!.value, 0.0)

        ex.exRM = FDExerciseRM("20240120", null, RMMode.Manual.value, 100.0, 0, 0.0)
        // An auto result dated before the manual 20240120 record leaves it alone. One dated after,
        // 20240125, replaces it with the auto estimate.
        ex.updateAutoRM(5, 100.0, "20240115")
        assertEquals(RMMode.Manual.value, ex.exRM!!.mode)
        ex.updateAutoRM(5, 100.0, "20240125")
        assertEquals(RMMode.AutoCalculate.value, ex.exRM!!.mode)
        assertEquals(112.5, ex.exRM!!.value, 0.0)
    }
}
