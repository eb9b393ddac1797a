/*
 * Starts the app under Robolectric and checks that Koin is already running when the test body
 * begins. It then builds HomeActivity through setup() to confirm its container view exists. Koin
 * is stopped after each test so the next application start can begin it again.
 */
package com.seltafen.fitness

import android.widget.FrameLayout
import com.seltafen.fitness.ui.home.HomeActivity
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun appStartsKoinAndShowsTheLauncher() {
        assertNotNull(KoinContextHandler.getOrNull())
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<FrameLayout>(R.id.container))
    }
}
