package com.seltafen.fitness.modules.chat.legacy.utils

import android.content.Context
import android.media.MediaRecorder
import com.seltafen.fitness.modules.chat.legacy.local.MessageType
import org.koin.java.KoinJavaComponent
import java.io.File

/** Whether the audio screen records a new message to send or plays a received one. */
enum class AudioChatMode {
    RECORD_PLAY_SEND, DIRECT_AUDIO_PLAY
}

enum class ChatAudioType(val extension: String) {
    MP3("mp3")
}

/** Playback speeds the audio screen steps through, in whole multiples. */
enum class AudioSpeed(val speed: Int) {
    NORMAL(1), DOUBLE(2)
}

/** A recorded audio file ready to send: its name, local identifier, size in bytes and seconds. */
data class AudioChatAttachment(
    val fileName: String,
    val type: MessageType,
    val identifier: String,
    val size: Long,
    val duration: Int
)

/** Where a recording goes and the MediaRecorder source, container and encoder constants. */
data class AudioConfig(
    val filePath: String,
    val audioSource: Int,
    val outputFormat: Int,
    val audioEncoder: Int
)

object AudioRecorderUtils {

    fun getMediaRecorderInstance(context: Context, config: AudioConfig): MediaRecorder =
        @Suppress("DEPRECATION")
        MediaRecorder().apply {
            setAudioSource(config.audioSource)
            setOutputFormat(config.outputFormat)
            setAudioEncoder(config.audioEncoder)
            setOutputFile(config.filePath)
        }

    fun startAudioRecording(recorder: MediaRecorder) {
        recorder.prepare()
        recorder.start()
    }

    fun stopAudioRecording(recorder: MediaRecorder) {
        recorder.stop()
        recorder.release()
    }
}

object ChatUtils {

    /** A file in the app's cache, in a folder of its own per identifier; the folder is made here. */
    fun getChatAudioLocalPath(identifier: String, fileName: String): String {
        val context = KoinJavaComponent.get(Context::class.java)
        val dir = File(context.cacheDir, "chat_audio/$identifier").apply { mkdirs() }
        return File(dir, fileName).path
    }

    /** Where a chat's recording is uploaded: under the chat, in a folder per identifier. */
    fun getChatAudioStoragePath(groupChatId: String, identifier: String, fileName: String) =
        "groupChats/$groupChatId/$identifier/$fileName"
}
