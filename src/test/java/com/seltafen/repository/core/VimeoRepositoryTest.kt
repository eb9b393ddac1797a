package com.seltafen.repository.core

import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.model.misc.MediaCastModel
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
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
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class VimeoRepositoryTest {

    companion object {
        /** The backend stand-in for this class; the app reads its address once. */
        private val server = HttpServer.create(InetSocketAddress(0), 0)
        private val requests = ConcurrentHashMap<String, Pair<Map<String, String>, String>>()

        @BeforeClass @JvmStatic
        fun startServer() {
            serve()
            server.start()
            System.setProperty(API_BASE_URL_SETTING, "http://localhost:${server.address.port}/")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop(0)

        private fun serve() = server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests[path] = exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() } to
                exchange.requestBody.readBytes().decodeToString()
            val body = when {
                path == "/vimeo/config/v1" -> """{"id":"v1","playableLink":"https://cdn/v1.mp4"}"""
                path == "/rpc/cast" -> """{"urls":["https://cast/v1"]}"""
                path == "/rpc/mediaCast/t1" -> """{"media":[{"type":"video","cast_url":"https://cast/m1"}]}"""
                else -> null
            }
            val bytes = body?.encodeToByteArray() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    @Before
    fun setUp() = start()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun vimeoConfigIsFetchedWithTheAppHeadersAndCached() {
        val live = VimeoRepository.getVimeoConfig("v1")
        val deadline = System.currentTimeMillis() + 10_000
        while (live.value == null && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }

        assertEquals("https://cdn/v1.mp4", VimeoRepository.getCachedLink("v1"))
        val headers = requests["/vimeo/config/v1"]!!.first
        assertEquals("com.example.fitnessapp", headers["client-name"])
        assertEquals("0", headers["is-common-app"])
        assertEquals(null, headers["purchases"])

        assertEquals(false, runBlocking { VimeoRepository.getVimeoConfigSync("missing") }.isSuccessful())
        assertNull(VimeoRepository.getCachedLink("unknown"))
    }

    @Test
    fun castUrlsAreAskedForWithTheUsersToken() = runBlocking {
        assertEquals("https://cast/v1", VimeoRepository.getPlayableUrlFromSecureUrl("https://secure/v1"))
        val (headers, body) = requests["/rpc/cast"]!!
        assertEquals("token-u1", headers["fb-token"])
        assertEquals("""{"cid":"t1","urls":["https:\/\/secure\/v1"]}""", body)

        val media = VimeoRepository.getMediaCastUrls(listOf(MediaCastModel(type = "video", url = "https://secure/m1")))
        assertEquals("https://cast/m1", media!!.single().cast_url)
    }
}
