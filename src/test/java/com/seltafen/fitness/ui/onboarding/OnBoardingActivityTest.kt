/*
 * Fills the onboarding form's weight, height and photo fields, taps done and reads back the
 * check-ins stored for u1. With a weight and a photo, one check-in is written, flagged as from
 * onboarding and as having images, with the weight as a number and the photo under front but no
 * height. With every field blank none is written. In both cases the activity finishes.
 */
package com.seltafen.fitness.ui.onboarding

import android.widget.EditText
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.R
import com.seltafen.repository.RepositoryTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {

    @Before
    fun setUp() = RepositoryTestSupport.start()

    @After
    fun tearDown() = stopKoin()

    /**
     * The first RepositoryTestSupport.idle lets the save run after the tap; the second lets the
     * read's success listener fill docs, which would otherwise come back empty.
     */
    private fun submit(weight: String, height: String, photo: String): List<Map<String, Any>> {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etWeight).setText(weight)
        activity.findViewById<EditText>(R.id.etHeight).setText(height)
        activity.findViewById<EditText>(R.id.etPhoto).setText(photo)
        activity.findViewById<android.view.View>(R.id.btnDone).performClick()
        RepositoryTestSupport.idle()
        assertTrue(activity.isFinishing)
        var docs = listOf<Map<String, Any>>()
        FirebaseFirestore.getInstance().collection("user_profiles/u1/checkins").get()
            .addOnSuccessListener { snapshot -> docs = snapshot.documents.map { it.data!! } }
        RepositoryTestSupport.idle()
        return docs
    }

    @Test
    fun weightAndAPhotoWriteAnOnboardingCheckInWithoutTheHeight() {
        val checkIn = submit("80", "180", "file:///front.jpg").single()

        assertEquals(true, checkIn["onboarding_source"])
        assertEquals(true, checkIn["has_images"])
        // The typed "80" is stored as the double 80.0, and the height is not among the
        // measurements.
        assertEquals(mapOf("weight" to 80.0), checkIn["measurements"])
        assertEquals("file:///front.jpg", ((checkIn["photos"] as Map<*, *>)["front"] as Map<*, *>)["image_data"])
    }

    @Test
    fun nothingGivenWritesNoCheckIn() {
        assertEquals(emptyList<Any>(), submit("", "", ""))
    }
}
