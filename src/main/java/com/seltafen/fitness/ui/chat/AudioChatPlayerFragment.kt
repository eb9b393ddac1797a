/*
 * Records a voice message, plays it back and sends it, or plays an existing audio file straight
 * away, depending on the mode passed in the arguments. The current step is an AudioPlayerState
 * kept in the record button's tag, and each tap on that button moves it along: IDLE to RECORD to
 * STOP, then PLAY and PAUSE in turn, and back to STOP when playback completes. During recording a
 * CountDownTimer moves the seek bar; during playback a runnable on a main-thread handler does.
 * viewInitialization must set the mode and audioFilePath before onStart builds the recorder, and
 * onDestroy releases the recorder, the player, the handler callbacks and the timer.
 */
package com.seltafen.fitness.ui.chat

import android.content.res.ColorStateList
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentAudioChatBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.chat.legacy.local.MessageType
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatAttachment
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatMode
import com.seltafen.fitness.modules.chat.legacy.utils.AudioConfig
import com.seltafen.fitness.modules.chat.legacy.utils.AudioRecorderUtils
import com.seltafen.fitness.modules.chat.legacy.utils.ChatAudioType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Shadows
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.core.TrainerRepository
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.io.File
import java.util.UUID

class AudioChatPlayerFragment : BaseFragment<BaseViewModel, FragmentAudioChatBinding>() {

    /**
     * Koin scopes this view model to the activity, so the playback speed, sending and closing are
     * shared with the host screen.
     */
    override val viewModel: ChatPagedFragmentViewModel by sharedViewModel()
    /**
     * Bound to the main looper, so the posted runnable can touch views directly.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var audioPlayer: MediaPlayer? = null
    private var audioRecorder: MediaRecorder? = null
    private var audioChatMaxDurationInSecs = TrainerRepository.getChatAudioMaxDuration()
    /**
     * One second is added so the countdown's last tick can show the full limit. For a 60 s limit
     * the timer runs 61000 ms, and elapsed seconds go roughly from 0 to 60 before onFinish.
     */
    private var audioChatMaxDurationInMillis = (audioChatMaxDurationInSecs + 1) * 1000

    /**
     * Copies the player's position, in whole seconds, into the seek bar and the current-time
     * label, then posts itself again. It keeps running while playback is paused and only stops
     * when the handler's callbacks are removed.
     */
    private val seekBarRunnable = object : Runnable {

        override fun run() {
            // Integer division truncates, so 2500 ms shows as 2 s.
            val currentTimeInSecs = (audioPlayer?.currentPosition ?: 0) / 1000
            _binding?.seekBar?.progress = currentTimeInSecs
            val formattedTime =
                String.format("%01d:%02d", currentTimeInSecs / 60, currentTimeInSecs % 60)
            setAudioCurrentDuration(formattedTime)

            val currentSpeed = viewModel.audioSpeedMutableLiveData.value?.speed ?: 1
            // The delay shrinks as the speed rises, so updates keep pace with faster playback: 950
            // ms at 1x and 475 ms at 2x.
            handler.postDelayed(this, 950L / currentSpeed.toLong())
        }
    }

    /**
     * Both lateinit values are set in viewInitialization. onStart reads mode, so that order must
     * hold.
     */
    private lateinit var audioFilePath: String
    private lateinit var mode: AudioChatMode
    /**
     * A new random identifier and a timestamped file name are made for each fragment instance.
     * Both go into the local path and into the sent attachment.
     */
    private var audioFileIdentifier = UUID.randomUUID().toString() + "." + ChatAudioType.MP3
    private var audioFileName = "rec_${System.currentTimeMillis()}" + "." + ChatAudioType.MP3.extension

    override fun getBindingView(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentAudioChatBinding.inflate(inflater, container, false)

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val binding = _binding ?: return
        // The cast fails if the arguments carry no mode, so the fragment should be built through
        // newInstance.
        mode = arguments?.getSerializable(KEY_DIRECT_PLAY_AUDIO) as AudioChatMode
        viewModel.initAudioSpeed()

        binding.bgView.setBackgroundColor(Colors.bg.popup)
        binding.cardView.setCardBackgroundColor(Colors.bg.popup)
        binding.cardView.radius = dpToPixels(Shadows.small.corner).toFloat()
        binding.mcvRecord.setCardBackgroundColor(Colors.bg.translucent)
        binding.mcvRecord.strokeWidth = Theme.sepWidth
        binding.mcvRecord.strokeColor = Colors.bg.separator
        binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.red)
        binding.seekBar.progressTintList = ColorStateList.valueOf(Colors.progress())
        binding.seekBar.progressBackgroundTintList = ColorStateList.valueOf(Colors.track())
        binding.tvSpeed.backgroundTintList = ColorStateList.valueOf(Colors.bg.translucent)
        // Consuming every touch makes the seek bar display-only, so the user cannot drag it.
        binding.seekBar.setOnTouchListener { _, _ -> true }

        binding.tvTitle.setContent(
            TextContent(
                context?.keyToString("recorderTitle", com.seltafen.fitness.ui.R.string.recorderTitle),
                Appearance.barTitle,
                Colors.fg.primary
            )
        )
        binding.tvBottomText.setContent(
            TextContent(
                context?.keyToString("startRecording", com.seltafen.fitness.ui.R.string.startRecording),
                Appearance.chat.filenameFont,
                Colors.fg.primary
            )
        )

        when (mode) {
            AudioChatMode.RECORD_PLAY_SEND -> {
                // The tag starts at IDLE so that the first tap starts recording. The recorder
                // itself is built in onStart, once this path exists.
                binding.ivRecord.tag = AudioPlayerState.IDLE
                audioFilePath = ChatUtils.getChatAudioLocalPath(audioFileIdentifier, audioFileName)

            }
            AudioChatMode.DIRECT_AUDIO_PLAY -> {
                binding.ivRecord.setImageResource(R.drawable.ic_play)
                binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.fg.primary)
                Visibility(false, binding.ivSend)
                Visibility(false, binding.tvBottomText)
                binding.ivRecord.tag = AudioPlayerState.STOP
                audioFilePath = arguments?.getString(KEY_AUDIO_FILE_PATH).orEmpty()
                // The player is prepared synchronously, so its duration is already known for the
                // seek bar and labels below.
                initializeAudioPlayer()
                Visibility(
                    true,
                    binding.seekBar,
                    binding.tvAudioMaxDuration,
                    binding.tvAudioCurrentDuration
                )
                // The seek bar counts whole seconds, the same unit that seekBarRunnable writes.
                binding.seekBar.max = (audioPlayer?.duration ?: 0) / 1000
                binding.seekBar.progress = 0
                val durationInSecs = (audioPlayer?.duration ?: 0) / 1000
                val formattedTimeString =
                    String.format("%01d:%02d", (durationInSecs / 60), durationInSecs % 60)
                setAudioMaxDuration(formattedTimeString)
                setAudioCurrentDuration(String.format("%01d:%02d", 0, 0))

                // Direct mode starts playing without a tap, and the tag ends at PLAY.
                startPlayingAudio()
                Visibility(true, binding.tvSpeed)
            }
            else -> {
                // No Scenario
            }
        }

        // Each speed change relabels the speed chip. It is applied to the player only while it is
        // playing; a paused or stopped player picks up the current speed in startAudioPlayer when
        // it next starts.
        viewModel.audioSpeedMutableLiveData.observe(viewLifecycleOwner) {
            binding.tvSpeed.setContent(
                TextContent(
                    "${it.speed}x",
                    Appearance.detail.tag,
                    Colors.fg.primary
                )
            )

            audioPlayer?.let { player ->
                if (player.isPlaying) {
                    val speed = it.speed.toFloat()
                    player.playbackParams = player.playbackParams.setSpeed(speed)
                }
            }
        }
        setClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // The recorder is built here rather than at view creation. It writes to audioFilePath,
        // which viewInitialization has set by this point. A return from the background keeps the
        // recorder already built, and any recording it is making.
        if (mode == AudioChatMode.RECORD_PLAY_SEND && audioRecorder == null) {
            initializeAudioRecorder()
        }
    }

    /**
     * The record button drives the state machine, while close and speed are handled by the shared
     * view model.
     */
    private fun setClickListeners() {
        val binding = _binding ?: return
        binding.ivRecord.setOnClickListener {
            controlAudioPlaybackState(it)
        }

        binding.ivSend.setOnClickListener {
            sendAudioAttachmentMessage()
        }

        binding.ivClose.setOnClickListener {
            viewModel.closeAudioChat()
        }

        binding.tvSpeed.setOnClickListener {
            viewModel.toggleAudioSpeed()
        }
    }

    /**
     * Returns silently when no non-empty recording exists yet. The duration is taken from the
     * player in whole seconds, or 0 if there is none. The screen closes only after the attachment
     * has been handed to the view model.
     */
    private fun sendAudioAttachmentMessage() {
        val file = File(audioFilePath)
        if (!file.exists() || file.length() <= 0) return
        viewModel.sendAudioAttachment(
            AudioChatAttachment(
                audioFileName,
                MessageType.AUDIO,
                audioFileIdentifier,
                file.length(),
                (audioPlayer?.duration ?: 0) / 1000
            )
        )
        viewModel.closeAudioChat()
    }

    /**
     * Dispatches on the state kept in the tag. A tag that matches no branch does nothing.
     */
    private fun controlAudioPlaybackState(view: View) {
        val binding = _binding ?: return
        when (view.tag) {
            AudioPlayerState.IDLE -> {
                // If onStart has not built a recorder yet, nothing records, but the UI still moves
                // to RECORD.
                audioRecorder?.let { recorder -> AudioRecorderUtils.startAudioRecording(recorder) }
                Visibility(false, binding.tvBottomText)
                binding.ivRecord.setImageResource(R.drawable.ic_stop)
                binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.red)
                startRecordingProgress()
                binding.ivRecord.tag = AudioPlayerState.RECORD
            }

            AudioPlayerState.RECORD -> {
                stopAudioRecording()
            }

            AudioPlayerState.STOP -> {
                startPlayingAudio()
            }

            AudioPlayerState.PLAY -> {
                pauseAudio()
            }

            AudioPlayerState.PAUSE -> {
                playAudio()
            }
        }
    }

    /**
     * Only the player pauses; seekBarRunnable keeps reposting and shows the frozen position.
     */
    private fun pauseAudio() {
        val binding = _binding ?: return
        pauseAudioPlayer()
        binding.ivRecord.setImageResource(R.drawable.ic_play)
        binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.fg.primary)
        binding.ivRecord.tag = AudioPlayerState.PAUSE
    }

    /**
     * Resumes from the paused position. The seek bar runnable is still running from pause, so it
     * is not restarted here.
     */
    private fun playAudio() {
        val binding = _binding ?: return
        startAudioPlayer()
        binding.ivRecord.setImageResource(R.drawable.ic_pause)
        binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.fg.primary)
        binding.ivRecord.tag = AudioPlayerState.PLAY
    }

    /**
     * Starts from STOP, where the player is either freshly prepared or was rewound to 0 by the
     * completion listener. The labels are reset to 0:00 to match.
     */
    private fun startPlayingAudio() {
        val binding = _binding ?: return
        binding.seekBar.progress = 0
        val formattedTimeString =
            String.format("%01d:%02d", 0, 0)
        setAudioCurrentDuration(formattedTimeString)
        startAudioPlayer()
        startSeekBarProgress()
        binding.ivRecord.setImageResource(R.drawable.ic_pause)
        binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.fg.primary)
        binding.ivRecord.tag = AudioPlayerState.PLAY
    }

    private fun startSeekBarProgress() {
        // Removing the runnable before posting it keeps only one update loop running, even after
        // repeated starts.
        handler.removeCallbacks(seekBarRunnable)
        handler.post(seekBarRunnable)
    }

    /**
     * Shows the recording limit as the maximum. A 90 s limit reads "1:30", and the seek bar max is
     * 90.
     */
    private fun startRecordingProgress() {
        val binding = _binding ?: return
        Visibility(
            true,
            binding.seekBar,
            binding.tvAudioMaxDuration,
            binding.tvAudioCurrentDuration
        )
        val formattedTimeString =
            String.format("%01d:%02d", (audioChatMaxDurationInSecs) / 60, (audioChatMaxDurationInSecs) % 60)
        setAudioMaxDuration(formattedTimeString)
        binding.seekBar.max = audioChatMaxDurationInSecs
        // The lazy timer is the same instance for every recording. start on a CountDownTimer
        // restarts it from the full duration.
        recordTimer.start()
    }

    // Reports elapsed recording time and stops the recording once the max duration is reached
    private val recordTimer by lazy {
        object : CountDownTimer(audioChatMaxDurationInMillis.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                updateRecordingProgress(((audioChatMaxDurationInMillis - millisUntilFinished) / 1000).toInt())
            }

            override fun onFinish() {
                stopAudioRecording()
            }
        }
    }

    /**
     * Called from each timer tick with the elapsed whole seconds.
     */
    private fun updateRecordingProgress(recordingCompletedInSecs: Int) {
        val binding = _binding ?: return
        val formattedTimeString =
            String.format("%01d:%02d", recordingCompletedInSecs / 60, recordingCompletedInSecs % 60)
        setAudioCurrentDuration(formattedTimeString)
        binding.seekBar.progress = recordingCompletedInSecs
    }

    /**
     * Reached either by a tap in RECORD or by the timer's onFinish.
     */
    private fun stopAudioRecording() {
        val binding = _binding ?: return
        // Cancelling first keeps onFinish from stopping the recording a second time after a manual
        // stop.
        cancelRecordTimer()
        audioRecorder?.let { recorder -> AudioRecorderUtils.stopAudioRecording(recorder) }
        if (mode == AudioChatMode.RECORD_PLAY_SEND) {
            Visibility(true, binding.ivSend)
        }
        // A player is built on the file just written, so its real duration, not the limit, sets
        // the seek bar and the max label.
        initializeAudioPlayer()
        Visibility(
            true,
            binding.seekBar,
            binding.tvAudioMaxDuration,
            binding.tvAudioCurrentDuration
        )
        binding.seekBar.max = (audioPlayer?.duration ?: 0) / 1000
        binding.seekBar.progress = 0
        val durationInSecs = (audioPlayer?.duration ?: 0) / 1000
        val formattedTimeString =
            String.format("%01d:%02d", (durationInSecs / 60), durationInSecs % 60)
        setAudioMaxDuration(formattedTimeString)
        setAudioCurrentDuration(String.format("%01d:%02d", 0, 0))
        binding.ivRecord.setImageResource(R.drawable.ic_play)
        binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.fg.primary)
        // STOP means the next tap plays the recording from the start.
        binding.ivRecord.tag = AudioPlayerState.STOP
    }

    private fun initializeAudioRecorder() {
        val audioData = AudioConfig(audioFilePath, 1, 2, 4)
        // The recorder writes to audioFilePath, so the path must be set before this call.
        audioRecorder = AudioRecorderUtils.getMediaRecorderInstance(requireContext(), audioData)
    }

    /**
     * Any failure while building or preparing the player, such as an unreadable path or an
     * unsupported format, shows a toast and closes the chat audio screen.
     */
    private fun initializeAudioPlayer() {
        val binding = _binding ?: return
        try {
            audioPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                setDataSource(requireContext(), Uri.parse(audioFilePath))
                // On completion the listener stops all handler updates, rewinds the player to 0
                // and returns the UI to STOP at 0:00. It uses the binding captured when the player
                // was built.
                setOnCompletionListener {
                    stopSeekBarProgressUpdates()
                    binding.seekBar.progress = binding.seekBar.max
                    binding.ivRecord.setImageResource(R.drawable.ic_play)
                    binding.ivRecord.imageTintList = ColorStateList.valueOf(Colors.fg.primary)
                    binding.ivRecord.tag = AudioPlayerState.STOP
                    it.seekTo(0)
                    val formattedTimeString =
                        String.format("%01d:%02d", 0, 0)
                    setAudioCurrentDuration(formattedTimeString)
                    binding.seekBar.progress = 0
                    // Speed is re-initialised after each completed playback.
                    viewModel.initAudioSpeed()
                }
                prepare()
            }
        } catch (e: Exception) {
            showToast(getString(R.string.txt_invalid_media_format))
            viewModel.closeAudioChat()
        }
    }

    /**
     * The current speed is applied before start. Any exception from either call shows the same
     * toast and closes the screen.
     */
    private fun startAudioPlayer() {
        try {
            audioPlayer?.let { player ->
                viewModel.audioSpeedMutableLiveData.value?.let {
                    val speed = it.speed.toFloat()
                    player.playbackParams = player.playbackParams.setSpeed(speed)
                }
                player.start()
            }
        } catch (e: Exception) {
            showToast(getString(R.string.txt_invalid_media_format))
            viewModel.closeAudioChat()
        }
    }

    private fun pauseAudioPlayer() {
        audioPlayer?.pause()
    }

    private fun releaseAudioPlayer() {
        audioPlayer?.let {
            // Nulling the player after release makes later pause, start and duration reads no-ops
            // or zero.
            it.release()
            audioPlayer = null
        }
    }

    private fun setAudioCurrentDuration(value: String) {
        // The monospaced font keeps the label's width steady as the digits change.
        _binding?.tvAudioCurrentDuration?.setContent(
            TextContent(
                value,
                Appearance.chat.filenameFont.monospaced(),
                Colors.fg.primary
            )
        )
    }

    private fun setAudioMaxDuration(value: String) {
        _binding?.tvAudioMaxDuration?.setContent(
            TextContent(
                value,
                Appearance.chat.filenameFont.monospaced(),
                Colors.fg.primary
            )
        )
    }

    override fun onStop() {
        super.onStop()
        // Only playing audio pauses; idle, recording and stopped keep their state.
        if (_binding?.ivRecord?.tag == AudioPlayerState.PLAY) pauseAudio()
    }

    override fun onDestroy() {
        // Resources are freed before the superclass finishes destroying the fragment.
        release()
        super.onDestroy()
    }

    /**
     * Frees everything this fragment owns. Each step is safe to run when its resource was never
     * created or was already freed.
     */
    private fun release() {
        releaseAudioRecorder()
        releaseAudioPlayer()
        stopSeekBarProgressUpdates()
        cancelRecordTimer()
    }

    private fun cancelRecordTimer() {
        // Touching the lazy timer here creates it if no recording ever ran; cancelling an
        // unstarted timer has no effect.
        recordTimer.cancel()
    }

    private fun stopSeekBarProgressUpdates() {
        // Passing null clears every pending post on this handler. Only seekBarRunnable is posted
        // to it.
        handler.removeCallbacksAndMessages(null)
    }

    private fun releaseAudioRecorder() {
        audioRecorder?.release()
        audioRecorder = null
    }

    /**
     * Stored in the record button's tag rather than in a field, so the button's view holds the
     * current step.
     */
    private enum class AudioPlayerState {
        IDLE, RECORD, STOP, PLAY, PAUSE,
    }

    companion object {
        const val KEY_AUDIO_FILE_PATH = "audio_path"
        /**
         * Despite its name, this key holds the whole AudioChatMode, not a flag.
         */
        const val KEY_DIRECT_PLAY_AUDIO = "play_audio"

        /**
         * The defaults open the fragment in record mode with no path. Direct playback needs both a
         * path and DIRECT_AUDIO_PLAY.
         */
        fun newInstance(
            audioFilePath: String = "",
            mode: AudioChatMode = AudioChatMode.RECORD_PLAY_SEND
        ): AudioChatPlayerFragment {
            val fragment = AudioChatPlayerFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_AUDIO_FILE_PATH, audioFilePath)
                putSerializable(KEY_DIRECT_PLAY_AUDIO, mode)
            }
            return fragment
        }
    }
}
