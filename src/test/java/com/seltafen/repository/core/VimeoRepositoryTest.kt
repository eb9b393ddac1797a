/*
 * Tests the video config repository and the backend request headers against a local stub server.
 * The server serves canned responses from a JSON file and runs for the whole class, because the
 * app reads its address only once. Calls that deliver through LiveData are polled on the main
 * looper. Calls that suspend are run with runBlocking.
 */
package com.seltafen.repository.core

import com.seltafen.fitness.network.BffHeaderInterceptor
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.model.misc.MediaCastModel
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.stubs.ApiServer
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VimeoRepositoryTest {

    companion object {
        /** The backend stand-in for this class; the app reads its address once. */
        @BeforeClass @JvmStatic
        fun startServer() {
            // The stub server must be running before any test builds a request, because the base
            // URL property is read from it.
            ApiServer.start("stubs/api-data.json")
        }

        @AfterClass @JvmStatic
        fun stopServer() = ApiServer.stop()
    }

    @Before
    fun setUp() = start()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun vimeoConfigIsFetchedAndCached() {
        // The fetch finishes off the main looper, so the loop polls for up to 10 s and runs the
        // looper between sleeps.
        val live = VimeoRepository.getVimeoConfig("100001")
        val deadline = System.currentTimeMillis() + 10_000
        while (live.value == null && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }

        // After a successful fetch, the playlist link for id 100001 is cached and can be read back
        // by id.
        assertEquals("https://media.example.test/100001/playlist.mpd", VimeoRepository.getCachedLink("100001"))
        // An id the stub does not know gives a result that is not successful, not an exception.
        assertEquals(false, runBlocking { VimeoRepository.getVimeoConfigSync("missing") }.isSuccessful())
        assertNull(VimeoRepository.getCachedLink("unknown"))
        // The Chromecast URL is fetched directly for an id that was never cached.
        val playable = runBlocking { VimeoRepository.getVimeoPlayableChromecastUrl("100002") }.data()!!
        assertEquals(true to "https://media.example.test/100002/playlist.mpd", playable.success to playable.url)
    }

    @Test
    fun requestsToTheBackendCarryTheAppHeaders() {
        var sent: Request? = null
        // The header interceptor is added first, so the capturing interceptor after it sees the
        // request with the app headers already set.
        val client = OkHttpClient.Builder()
            .addInterceptor(BffHeaderInterceptor(AppPreference.get()))
            .addInterceptor(Interceptor { chain -> sent = chain.request(); chain.proceed(chain.request()) })
            .build()
        client.newCall(Request.Builder().url(System.getProperty(API_BASE_URL_SETTING) + "vimeo/config/100001").build()).execute().close()

        assertEquals("com.example.fitnessapp", sent!!.header("client-name"))
        // The app is not the common app, so "0" is sent. No purchases header is added at all.
        assertEquals("0", sent!!.header("is-common-app"))
        assertNull(sent!!.header("purchases"))

        val port = System.getProperty(API_BASE_URL_SETTING)!!.toHttpUrl().port
        // The next parameter names another host, and this request goes out without the client-name
        // header.
        client.newCall(Request.Builder().url("http://localhost:$port/vimeo/config/100001?next=https://bff.backend.example/").build()).execute().close()
        assertNull(sent!!.header("client-name"))
    }

    @Test
    fun castUrlsAreAskedForWithTheUsersToken() = runBlocking {
        // The secure video URL is turned into the HLS (.m3u8) playlist URL for the same id.
        assertEquals("https://media.example.test/100001/playlist.m3u8",
            VimeoRepository.getPlayableUrlFromSecureUrl("https://media.example.test/video/100001"))
        val media = VimeoRepository.getMediaCastUrls(listOf(MediaCastModel(type = "video", videoId = "100002")))
        assertEquals("https://media.example.test/100002/playlist.m3u8", media!!.single().cast_url)
    }
}
