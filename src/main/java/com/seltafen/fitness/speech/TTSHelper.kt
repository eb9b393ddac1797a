package com.seltafen.fitness.speech

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.lifecycle.MutableLiveData
import java.util.Locale

/**
 * Speaks workout cues with Android's TextToSpeech. [utteranceLD] is true while a cue is spoken and
 * false once it is done; null when reset.
 */
class TTSHelper(context: Context) {
    val utteranceLD = MutableLiveData<Boolean?>()
    private var ready = false
    private var uttering = false

    private val tts: TextToSpeech = TextToSpeech(context) { status ->
        ready = status == TextToSpeech.SUCCESS
        if (ready) tts.language = Locale.getDefault()
    }.apply {
        setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) = changed(true)
            override fun onDone(utteranceId: String?) = changed(false)
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) = changed(false)
        })
    }

    private fun changed(speaking: Boolean) {
        uttering = speaking
        utteranceLD.postValue(speaking)
    }

    fun isUttering(): Boolean = uttering

    /** An exercise name is queued after what is being said; any other cue replaces it. */
    fun speak(text: String, isExercise: Boolean) {
        if (!ready) return
        tts.speak(text, if (isExercise) TextToSpeech.QUEUE_ADD else TextToSpeech.QUEUE_FLUSH, null, text)
    }

    fun resetUtteranceLD() {
        utteranceLD.value = null
    }

    fun shutdown() {
        tts.stop()
        tts.shutdown()
    }
}
