/*
 * Checks how FDMedia.resolveUrl hands a URL to its callback. Only a secure video is expected to
 * get ?token= followed by the signed-in user's ID token. An image, a non-secure video, or a secure
 * video with no user keeps the plain URL, and resolveUrlWorkout does the same with no user.
 */
package com.seltafen.repository.platform

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.seltafen.repository.platform.data.domain.schedule.week.FDMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FDMediaTest {

    @After
    fun tearDown() {
        System.clearProperty("auth.uid")
        FirebaseAuth.reset()
        stopKoin()
    }

    /**
     * Idles the main looper after resolveUrl so that any callback posted there has run before the
     * collected URLs are returned.
     */
    private fun resolve(media: FDMedia): List<String?> {
        val urls = mutableListOf<String?>()
        media.resolveUrl { urls.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return urls
    }

    @Test
    fun secureVideoUrlCarriesTheSignedInUsersToken() {
        System.setProperty("auth.uid", "u1")
        // Reset after setting auth.uid so the next FirebaseAuth.getInstance reads u1, whose token
        // is then token-u1.
        FirebaseAuth.reset()
        assertEquals(listOf("https://cdn.test/v.mp4?token=token-u1"),
            resolve(FDMedia(type = "video", url = "https://cdn.test/v.mp4", secure = true)))
        assertEquals(listOf("https://cdn.test/i.jpg"),
            resolve(FDMedia(type = "image", url = "https://cdn.test/i.jpg", secure = true)))
        assertEquals(listOf("https://cdn.test/v.mp4"),
            resolve(FDMedia(type = "video", url = "https://cdn.test/v.mp4", secure = false)))
    }

    @Test
    fun secureVideoWithoutASignedInUserKeepsItsPlainUrl() {
        FirebaseAuth.reset()
        val media = FDMedia(type = "video", url = "https://cdn.test/v.mp4", secure = true)
        assertEquals(listOf("https://cdn.test/v.mp4"), resolve(media))
        val urls = mutableListOf<String?>()
        media.resolveUrlWorkout { _, url -> urls.add(url) }
        assertEquals(listOf("https://cdn.test/v.mp4"), urls)
    }
}
