/*
 * Tests the upload path. Records stored through ImageUploadUtils.uploadDao are uploaded into a
 * temp directory named by the "storage.dir" property. Progress is observed as UploadState and
 * NotificationUploadData events, which an EventBus listener appends to events. Each test checks
 * the stored file, the last notification event, the uploadStatus written on the chat message, and
 * whether the record leaves the dao. setUp sets the property and registers the listener, and
 * tearDown undoes both and stops Koin.
 */
package com.seltafen.fitness.upload

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import com.seltafen.fitness.support.common.NotificationUploadData
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.RepositoryTestSupport.waitFor
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val storage = Files.createTempDirectory("storage").toFile()
    private val events = mutableListOf<Any>()

    inner class Listener {
        @Subscribe
        fun onState(state: UploadState) { events.add(state) }

        @Subscribe
        fun onNotification(data: NotificationUploadData) { events.add(data) }
    }

    private val listener = Listener()

    @Before
    fun setUp() {
        System.setProperty("storage.dir", storage.path)
        RepositoryTestSupport.start()
        EventBus.getDefault().register(listener)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(listener)
        System.clearProperty("storage.dir")
        stopKoin()
    }

    private fun photo(bytes: Int): File =
        File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }

    @Test
    fun pendingFileIsUploadedThroughTheWorker() {
        val photo = photo(200_000)
        // The chat message starts with uploadStatus -1, and a successful upload sets it to 1.
        RepositoryTestSupport.seed("groupChats/g1/messages/m1", mapOf("uploadStatus" to -1))
        // The record is stored as FAILED, and uploadPendingFiles still picks it up and uploads it.
        ImageUploadUtils.uploadDao.insert(
            UploadFile(Uri.fromFile(photo).toString(), "chat/g1/photo.jpg", UploadState.FAILED, "groupChats/g1/messages/m1")
        )

        runBlocking { uploadPendingFiles() }
        // Upload events arrive asynchronously, so the test waits until a notification event
        // reports that all files are processed.
        waitFor { events.any { it is NotificationUploadData && it.allProcessed } }

        assertEquals(200_000L, File(storage, "chat/g1/photo.jpg").length())
        assertTrue(UploadState.INITIALIZED in events)
        val done = events.last() as NotificationUploadData
        assertEquals("${photo.name} uploaded", done.title)
        // Progress is reported as bytes sent out of the total size, and both are 200000 at the
        // end.
        assertEquals("200000 of 200000 bytes", done.contentMsg)
        // No record is left in any state, so a successful upload removes its record from the dao.
        assertTrue(ImageUploadUtils.uploadDao.getFiles(UploadState.values().toList()).isEmpty())
        assertEquals(1L, RepositoryTestSupport.read("groupChats/g1/messages/m1")!!["uploadStatus"])

        val manager = RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reads the notification the worker posted under this fixed id.
        val notification = shadowOf(manager).getNotification(2456)
        val open: PendingIntent = notification.contentIntent
        assertEquals(done.title, notification.extras.getString(Notification.EXTRA_TITLE))
        // FLAG_ONGOING_EVENT is cleared on the final notification.
        assertEquals(0, notification.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals(
            HomeActivity::class.java.name,
            shadowOf(open).savedIntent.component!!.className
        )

        // Its work done, the worker no longer shows later uploads' events.
        RepositoryTestSupport.idle()
        // This event is posted after the worker has finished, and the notification title stays the
        // same.
        EventBus.getDefault().post(NotificationUploadData("later", "", true))
        assertEquals(done.title, shadowOf(manager).getNotification(2456).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun failedUploadIsKeptAsFailedAndMarksTheChatEntry() {
        // nanoTime makes the file name unique, so the path points at a file that does not exist.
        val missing = File(storage.parentFile, "gone-${System.nanoTime()}.jpg")
        RepositoryTestSupport.seed("groupChats/g1/messages/m2", mapOf("text" to "hi"))
        ImageUploadUtils.uploadDao.insert(
            UploadFile(Uri.fromFile(missing).toString(), "chat/g1/gone.jpg", chatPath = "groupChats/g1/messages/m2")
        )

        ImageUploadUtils.uploadFileToFirebase("/chat/g1/gone.jpg")
        waitFor { UploadState.FAILED in events }

        val failed = ImageUploadUtils.uploadDao.getFiles(listOf(UploadState.FAILED)).single()
        assertEquals("chat/g1/gone.jpg", failed.storagePath)
        val shown = events.filterIsInstance<NotificationUploadData>().last()
        assertEquals("Upload of ${missing.name} failed", shown.title)
        assertTrue(shown.allProcessed)
        assertEquals(-1L, RepositoryTestSupport.read("groupChats/g1/messages/m2")!!["uploadStatus"])
        // The failed upload's task is no longer held in uploadTaskMap.
        assertFalse(ImageUploadUtils.uploadTaskMap.containsKey(failed.fileStorageReference))
    }

    @Test
    fun noStoredRecordUploadsNothing() {
        // The top-level uploadFileToFirebase is called with a path that has no stored record, and
        // it posts no events and writes no file.
        runBlocking { uploadFileToFirebase("chat/g1/unknown.jpg") }
        RepositoryTestSupport.idle()

        assertTrue(events.isEmpty())
        assertNull(File(storage, "chat/g1/unknown.jpg").takeIf { it.exists() })
    }
}
