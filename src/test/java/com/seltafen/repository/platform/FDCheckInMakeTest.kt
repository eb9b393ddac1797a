/*
 * Checks what FDCheckIn.make builds from a raw map. The goal list is expected to stay in answers
 * with its non-string item as an empty string. The activity list goes to answersBmr with a null id
 * for its non-map item. The null and plain-number answers appear in neither, and any non-map input
 * gives a default FDCheckIn.
 */
package com.seltafen.repository.platform

import com.seltafen.repository.platform.data.domain.checkin.FDCheckIn
import org.junit.Assert.assertEquals
import org.junit.Test

class FDCheckInMakeTest {

    @Test
    fun makeSplitsAnswersAndReadsMeasurementsAndPhotos() {
        val checkIn = FDCheckIn.make(mapOf(
            "answers" to mapOf(
                "goal" to listOf("lose", 3L),
                "activity" to listOf(hashMapOf("id" to "a2", "text" to "Active"), "x"),
                "note" to null, "level" to 2L),
            "date" to "20240105",
            "measurements" to mapOf("weight" to 70L, "waist" to "n/a"),
            "plan_id" to "p1",
            "photos" to mapOf("aspect" to 0.5, "identifier" to "up1", "front" to mapOf("completed" to true, "image_data" to "f.jpg"))))

        assertEquals(mapOf("goal" to listOf("lose", "")), checkIn.answers)
        assertEquals(listOf("a2", null), checkIn.answersBmr!!["activity"]!!.map { it.id })
        assertEquals(setOf("activity"), checkIn.answersBmr!!.keys)
        // Measurements become Doubles: 70L reads as 70.0, and the unreadable "n/a" becomes 0.0
        // rather than being dropped.
        assertEquals(mapOf("weight" to 70.0, "waist" to 0.0), checkIn.measurementsMap)
        assertEquals("p1", checkIn.planId)
        assertEquals(false, checkIn.deleted)
        assertEquals("f.jpg", checkIn.photos!!.poses["front"]!!.imageData)
        assertEquals(FDCheckIn(), FDCheckIn.make("not a map"))
    }
}
