/*
 * Tests the config and tag repositories against seeded Firestore documents. Each test seeds the
 * config or tags collection, calls list() on the repository, and runs the main looper so that the
 * snapshot arrives. It then reads the parsed wrappers back through the repository getters. Koin is
 * stopped after each test, so the next test starts from a fresh context.
 */
package com.seltafen.repository.core

import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.config.StatsComplianceMarkConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {

    @Before
    fun setUp() = start()

    @After
    fun tearDown() {
        // Leaves no config behind for later tests: a config list with no known document.
        start()
        // Only a document whose id the repository does not use is seeded, so the list that follows
        // replaces whatever config an earlier test left cached with a list that holds no known
        // config.
        seed("config/other", mapOf("a" to 1))
        ConfigRepository.list(); idle()
        stopKoin()
    }

    @Test
    fun configListBuildsAppUnitAndOptionWraps() {
        // Sections the app config does not know, such as "ignored", are seeded next to the known
        // ones so the test can show that they are dropped.
        seed("config/appConfig", mapOf(
            "video" to mapOf("end_buffer" to 12, "join_threshold" to 4.9, "listener_threshold" to 3),
            "fitnessTracker" to mapOf("periodic_sync_minutes" to 30),
            "progression" to mapOf("exercise_card_limit" to 8),
            "complianceMark" to mapOf("workout" to listOf(
                mapOf("below" to 50, "color" to "#f00", "label" to "low"),
                mapOf("color" to "#0f0"))),
            "ignored" to mapOf("x" to 1)))
        seed("config/units", mapOf("weight" to mapOf(
            "kg" to mapOf("label" to "kg", "factor" to 1.0),
            "lbs" to mapOf("label" to "lbs", "factor" to 2.2))))
        seed("config/unitOptions", mapOf("sides" to listOf(mapOf("key" to "l", "value" to "Left"))))
        seed("config/other", mapOf("a" to 1))

        ConfigRepository.list(); idle()

        val app = ConfigRepository.getAppConfig()!!
        assertEquals(12, app.getVideoInfo().end_buffer)
        // The seeded 4.9 comes back as 4, so the threshold is held as a whole number and the
        // fraction is cut off.
        assertEquals(4, app.getVideoInfo().join_threshold)
        // No sync day count was seeded, so the 7 here is the value the config falls back to.
        assertEquals(7, app.getFitnessTrackerInfo().syncDayCount)
        assertEquals(30, app.getFitnessTrackerInfo().periodicSyncMinutes)
        assertEquals(8, app.getProgressInfo().exerciseCardLimit)
        // The measurement card limit was never seeded and stays null, because the progression
        // section supplies no default for it.
        assertNull(app.getProgressInfo().measurementCardLimit)
        // The second mark has no "below" field, and it does not appear in the result, so only the
        // first seeded entry comes back.
        assertEquals(listOf(StatsComplianceMarkConfig(50, "#f00", "", "low")), app.getStatsComplianceMarkInfo("workout"))
        assertNull(app.appConfig["ignored"])
        // A document under an unknown id, such as "other", cannot be looked up by name.
        assertNull(ConfigRepository.getConfig("other"))

        assertEquals("Left", ConfigRepository.getCustomOptionsUnitConfig()!!.options["sides"]!![0].value)
        // Without a chosen unit the user sees the server's unit (factor 1).
        assertEquals("kg", "weight".localUnit())
        assertEquals(10.0, 10.0.localUnit("weight"), 0.0)
    }

    @Test
    fun tagsListAndManualWorkoutConfigs() {
        seed("tags/manualWorkouts", mapOf(
            "run" to mapOf("value" to "Running", "index" to 2, "track-dist" to true, "thumbnail" to "run.png"),
            "yoga" to mapOf("value" to "Yoga", "index" to 1)))
        seed("tags/bodyParts", mapOf("abs" to "Abs"))

        TagsRepository.list(); idle()

        assertEquals("Abs", TagsRepository.getTagWrap("bodyParts")!!.valueOf("abs"))
        val manual = TagsRepository.getManualWorkoutTagWrap("manualWorkouts")
        assertEquals(setOf("run", "yoga"), manual.keys)
        assertEquals(2, manual["run"]!!.index)
        assertEquals("Running", manual["run"]!!.value)
        assertEquals("run.png", manual["run"]!!.thumbnail)
        assertEquals(true, manual["run"]!!.trackDist)
        assertEquals(false, manual["yoga"]!!.trackDist)
        // Asking for a tag document that was never seeded gives an empty map, not null.
        assertEquals(emptyMap<String, Any>(), TagsRepository.getManualWorkoutTagWrap("none"))
    }
}
