/*
 * Drives AudioChatPlayerFragment through a real HomeActivity and ChatPagedFragment under
 * Robolectric, covering playback, speed, closing, an unplayable file and voice recording. Each
 * playback test first registers its clip with ShadowMediaPlayer, then calls openChat before play.
 * play reaches the chat fragment that openChat creates, then idles the main looper so the player
 * screen is attached before anything is asserted. ShadowSpeedMediaPlayer replaces MediaPlayer for
 * the whole class and keeps the last speed set, which is how the speed test sees what reached the
 * player. The recorder is read through reflection so tests can check its identity and its release
 * state.
 */
package com.seltafen.fitness.ui.chat

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.PlaybackParams
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentAudioChatBinding
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatMode
import com.seltafen.fitness.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Robolectric's player has no playback parameters (null); this one keeps what is set. */
@Implements(MediaPlayer::class)
class ShadowSpeedMediaPlayer : ShadowMediaPlayer() {
    /**
     * Starts as a default PlaybackParams, so a read before any set returns an object rather than
     * null.
     */
    private var params = PlaybackParams()

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    protected fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
        // Copied to the companion so a test can check the speed without holding the MediaPlayer
        // the fragment created.
        lastSpeed = params.speed
    }

    companion object {
        /**
         * Shared by every shadowed player in the process; it is 0f until some player is given
         * params and afterwards holds the last speed set.
         */
        var lastSpeed = 0f
    }
}

/**
 * The shadow applies to every test in the class, so each MediaPlayer the fragment builds keeps the
 * playback parameters it is given.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSpeedMediaPlayer::class])
class AudioChatPlayerFragmentTest {

    private lateinit var chat: ChatPagedFragment
    private lateinit var home: ActivityController<HomeActivity>

    /**
     * The nullable cast gives null once the player screen has been removed, which the close tests
     * assert instead of failing on a missing fragment.
     */
    private fun audioScreen() =
        chat.childFragmentManager.findFragmentById(R.id.fg_audio_chat_container) as AudioChatPlayerFragment?

    private fun audioBinding() = audioScreen()!!._binding as FragmentAudioChatBinding

    private fun openChat() {
        // setup() takes the activity through create, start and resume, so its container exists
        // before the chat is added.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = home.get()
        chat = ChatPagedFragment.newInstance("g1")
        // commitNow attaches the chat synchronously, so chat._binding and
        // chat.childFragmentManager are ready when play is called.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, chat).commitNow()
    }

    private fun play(path: String, mode: AudioChatMode = AudioChatMode.DIRECT_AUDIO_PLAY) {
        chat.openAudioChat(path, mode)
        // Idling runs the posted transaction and the player callbacks, so the screen and its
        // labels are in place when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Compares the record button's drawable by the resource id it was created from.
     */
    private fun icon() = shadowOf(audioBinding().ivRecord.drawable).createdFromResId

    /**
     * Reads the fragment's private audioRecorder field; tests keep this reference to compare
     * identity and to read its shadow state after the screen is gone.
     */
    private fun recorder() = AudioChatPlayerFragment::class.java.getDeclaredField("audioRecorder")
        .apply { isAccessible = true }.get(audioScreen()) as MediaRecorder

    @Before
    fun setUp() = FirebaseFirestore.reset()

    /**
     * Koin keeps one global context; stopping it lets the next test's activity start Koin again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun playPauseTogglesTheIcon() {
        val path = "file:///voice.mp3"
        // 65_000 ms of duration with no preparation delay; 65 seconds is one minute five seconds,
        // hence the "1:05" label.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
            ShadowMediaPlayer.MediaInfo(65_000, 0)
        )
        openChat()
        play(path)
        assertEquals(View.VISIBLE, chat._binding!!.fgAudioChatContainer.visibility)
        assertEquals(R.drawable.ic_pause, icon())
        assertEquals("1:05", audioBinding().tvAudioMaxDuration.text.toString())

        // A click while playing pauses and shows the play icon; the next click resumes and shows
        // pause again.
        audioBinding().ivRecord.performClick()
        assertEquals(R.drawable.ic_play, icon())
        audioBinding().ivRecord.performClick()
        assertEquals(R.drawable.ic_pause, icon())
    }

    @Test
    fun speedStepsAndCloseRemovesTheScreen() {
        val path = "file:///voice2.mp3"
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
            ShadowMediaPlayer.MediaInfo(5_000, 0)
        )
        openChat()
        play(path)
        assertEquals("1x", audioBinding().tvSpeed.text.toString())
        audioBinding().tvSpeed.performClick()
        assertEquals("2x", audioBinding().tvSpeed.text.toString())
        // 2f shows that the doubled speed reached setPlaybackParams, not just the label.
        assertEquals(2f, ShadowSpeedMediaPlayer.lastSpeed)
        // Here the speed steps only between 1x and 2x, so a second click returns to 1x.
        audioBinding().tvSpeed.performClick()
        assertEquals("1x", audioBinding().tvSpeed.text.toString())

        audioBinding().ivClose.performClick()
        // Closing runs as a fragment transaction, so the looper must run before the screen is
        // gone.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(audioScreen())
        assertEquals(View.GONE, chat._binding!!.fgAudioChatContainer.visibility)
    }

    @Test
    fun unplayableAudioIsToldAndCloses() {
        val path = "file:///broken.mp3"
        // setDataSource throws this IOException for the source; the fragment reports it with a
        // toast and then removes itself.
        ShadowMediaPlayer.addException(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
            java.io.IOException("unsupported")
        )
        openChat()
        play(path)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Invalid media format", ShadowToast.getTextOfLatestToast())
        assertNull(audioScreen())
    }

    @Test
    fun microphoneInTheAttachmentSheetOpensTheRecorder() {
        openChat()
        val binding = chat._binding!!
        // The attachment button opens the bottom sheet; its microphone entry then opens the player
        // screen in recording mode.
        binding.ivAttachment.performClick()
        assertEquals(View.VISIBLE, binding.bottomSheetAttachment.visibility)
        // Only what the app carries out is offered: the microphone and cancel.
        assertEquals(listOf("Microphone", "Cancel"), listOf(binding.tvMicroPhone.text.toString(), binding.tvCancel.text.toString()))
        assertEquals(View.GONE, binding.layoutTakePhoto.visibility)
        binding.layoutMicroPhone.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, binding.bottomSheetAttachment.visibility)
        assertEquals("Tap to start recording", audioBinding().tvBottomText.text.toString())
        assertEquals(View.GONE, audioBinding().ivSend.visibility)
        // Starting a recording swaps the button to the stop icon and hides the prompt.
        audioBinding().ivRecord.performClick()
        assertEquals(R.drawable.ic_stop, icon())
        assertEquals(View.GONE, audioBinding().tvBottomText.visibility)
    }

    @Test
    fun recorderIsReleasedWhenTheScreenCloses() {
        openChat()
        // Opens the screen in recording mode, which creates the recorder read on the next line.
        play("", AudioChatMode.RECORD_PLAY_SEND)
        val recorder = recorder()
        audioBinding().ivClose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the screen releases the recorder even though no recording was started.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
    }

    @Test
    fun recordingGoesOnInTheBackgroundAndStopsOnReturn() {
        openChat()
        play("", AudioChatMode.RECORD_PLAY_SEND)
        val recorder = recorder()
        // The recording is registered at the recorder's output path with 3_000 ms, so the player
        // can prepare it once recording stops.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(shadowOf(recorder).outputPath)),
            ShadowMediaPlayer.MediaInfo(3_000, 0)
        )
        audioBinding().ivRecord.performClick()
        // Sends the activity to the background and back while the recording goes on.
        home.pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()

        // The same recorder instance is kept over the trip to the background, not replaced.
        assertSame(recorder, recorder())
        // This click stops the recording: the icon turns to play and the recorder is released.
        audioBinding().ivRecord.performClick()
        assertEquals(R.drawable.ic_play, icon())
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
    }
}
