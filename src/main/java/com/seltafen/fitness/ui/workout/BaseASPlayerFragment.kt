/*
 * Plays one workout page's exercise media and keeps it in step with the session. resolveUrl picks
 * the route: a GIF URL goes to setUpGif, a YouTube link is reduced to its id, a Vimeo address is
 * first resolved in a coroutine, and anything else goes straight to a single ExoPlayer. That
 * ExoPlayer is created on first use, reused for later media and released with the view.
 * playerState, pause, stop, seekTo and mute each act on whichever of the ExoPlayer and ytPlayer
 * exist, so a missing one is skipped.
 */
package com.seltafen.fitness.ui.workout

import android.net.Uri
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.prefs.AppPreference
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * A live-workout page that plays its exercise's media: a video through ExoPlayer, a YouTube id
 * through the YouTube player, a GIF through [setUpGif]. It plays only while the workout runs.
 */
abstract class BaseASPlayerFragment<B : ViewBinding> : BaseFragment<LiveWorkoutViewModel, B>() {
    val appPreference: AppPreference by inject()
    val liveViewModel: LiveWorkoutViewModel by lazy { getLiveWorkoutViewModel() }
    override val viewModel: LiveWorkoutViewModel get() = liveViewModel

    var youtubePlayerListener: ASYoutubePlayerListenerImpl? = null
    var ytPlayer: YouTubePlayer? = null
    var playerUiController: PlayerUiController? = null
    private var player: ExoPlayer? = null
    private var mediaType: MediaEnums? = null
    private var youtubeId: String? = null

    abstract fun getLiveWorkoutViewModel(): LiveWorkoutViewModel
    abstract fun playerView(): PlayerView?
    abstract fun ytPlayerView(): YouTubePlayerView?
    abstract fun onPlayerStateChange(playbackState: Int)
    abstract fun onVideoComplete()
    abstract fun onYTPlayerReady(videoId: String?, youTubePlayer: YouTubePlayer)
    abstract fun onYTPlayerStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState)
    abstract fun onYTPlayerError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError)
    open fun setUpGif(gifUrl: String) {}

    /**
     * This reflects the last type given to resolveUrl, even when that URL was a GIF.
     */
    fun isYoutubePlayer() = mediaType == MediaEnums.YOUTUBE

    /** Plays [url] by its kind; a Vimeo id is first turned into a playable address. */
    fun resolveUrl(url: String, type: MediaEnums?) {
        mediaType = type
        when {
            // The extension check runs before the type checks, so a ".gif" URL is shown as a GIF
            // whatever its type says.
            url.endsWith(".gif") -> setUpGif(url)
            // For "…/watch?v=abc" the first cut gives "abc". For "youtu.be/abc" there is no "v=",
            // so the whole string is kept, and the cut after the last '/' then gives "abc".
            type == MediaEnums.YOUTUBE -> setUpYoutube(url.substringAfterLast("v=").substringAfterLast('/'))
            // Runs in the view's lifecycle scope, so the lookup is cancelled if the view is
            // destroyed first. Calling this before the view exists throws.
            type == MediaEnums.VIMEO -> viewLifecycleOwner.lifecycleScope.launch {
                onPlayableUrl(VimeoRepository.getPlayableUrlFromSecureUrl(url))
            }
            else -> onPlayableUrl(url)
        }
    }

    /**
     * Does nothing when the subclass has no PlayerView.
     */
    open fun onPlayableUrl(url: String) {
        val view = playerView() ?: return
        Visibility(false, ytPlayerView())
        Visibility(true, view)
        // Built and given its listener only once. Later calls reuse it and only swap the media
        // item.
        val exo = player ?: ExoPlayer.Builder(requireContext()).build().also {
            player = it
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // The end of playback goes only to onVideoComplete. Every other state goes to
                    // onPlayerStateChange.
                    if (playbackState == Player.STATE_ENDED) onVideoComplete() else onPlayerStateChange(playbackState)
                }
            })
        }
        view.player = exo
        exo.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        // Prepare loads the media but does not start it. Playback begins when playerState calls
        // play.
        exo.prepare()
    }

    private fun setUpYoutube(videoId: String) {
        val view = ytPlayerView() ?: return
        Visibility(false, playerView())
        Visibility(true, view)
        // An existing YouTube player is reused without a second initialize.
        if (ytPlayer != null) return onYTPlayerReady(videoId, ytPlayer!!)
        // Stored so the listener's onReady can pass the id on.
        youtubeId = videoId
        // controls(0) hides YouTube's own controls.
        view.initialize(object : AbstractYouTubePlayerListener() {}, IFramePlayerOptions.Builder().controls(0).build())
    }

    /** Plays while the workout runs and this page is the active one, pauses otherwise. */
    fun playerState() {
        // A null pause value counts as running. If the argument key is missing, Bundle.getInt
        // reads it as 0.
        val play = liveViewModel.pauseListener.value != true &&
            arguments?.getInt(ASExerciseFragment.KEY_POSITION) == liveViewModel.activeIndex
        if (!play) return pause()
        player?.play()
        ytPlayer?.play()
    }

    fun pause() {
        player?.pause()
        ytPlayer?.pause()
    }

    fun stop() {
        // Stopping the ExoPlayer drops its loaded media, so it must be prepared again. The YouTube
        // player is only paused.
        player?.stop()
        ytPlayer?.pause()
    }

    fun seekTo(position: Long) {
        player?.seekTo(position)
        // ExoPlayer takes milliseconds and YouTube takes seconds, so 90000 becomes 90f.
        ytPlayer?.seekTo(position / 1000f)
    }

    fun mute(mute: Boolean) {
        player?.volume = if (mute) 0f else 1f
        if (mute) ytPlayer?.mute() else ytPlayer?.unMute()
    }

    override fun onDestroyView() {
        // Nulled after release so the next onPlayableUrl builds a fresh player.
        player?.release()
        player = null
        super.onDestroyView()
    }

    /** Hands the YouTube player's events to this page. */
    inner class ASYoutubePlayerListenerImpl : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) = onYTPlayerReady(youtubeId, youTubePlayer)

        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) =
            onYTPlayerStateChange(youTubePlayer, state)

        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) =
            onYTPlayerError(youTubePlayer, error)
    }

    /** Advance mode lists the workout instead, so the page's media stops while it is on. */
    inner class AdvanceModeObserver : androidx.lifecycle.Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            // Leaving advance mode re-checks playerState instead of forcing play, so an inactive
            // or paused page stays paused.
            if (value) pause() else playerState()
        }
    }
}
