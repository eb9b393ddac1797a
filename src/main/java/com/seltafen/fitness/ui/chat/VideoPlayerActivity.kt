/*
 * Plays one video and reports back to the caller whether it was playing and where it stopped. A
 * YouTube player is used when a YouTube id comes directly or from a YouTube-type media; otherwise
 * an ExoPlayer is fed a url or a media's resolved url. Intent extras set mute, loop, autoplay,
 * start position and a square layout. The ExoPlayer's own state is used when it exists, else two
 * fields fed by YouTube callbacks, and finish reads whichever applies before onDestroy releases
 * the ExoPlayer.
 */
package com.seltafen.fitness.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import com.google.android.exoplayer2.ui.PlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.platform.data.domain.schedule.week.FDMedia

const val VIDEO_MEDIA = "video_media"
const val VIDEO_URL = "video_url"
const val SENDING_PREVIEW = "sending_preview"

/**
 * Result extras set in finish: KEY_SOURCE is copied back from the request unchanged, and
 * KEY_PLAYBACK_POSITION is both the requested start and the returned stop point, in milliseconds.
 */
const val KEY_SOURCE = "key_playback_source"
const val KEY_FORCE_MUTE = "key_force_mute"
const val KEY_FORCE_SQUARE = "key_force_square"
const val KEY_PLAYBACK_STATE = "key_playback_state"
const val KEY_PLAYBACK_POSITION = "key_playback_position"
const val KEY_YOUTUBE_VIDEO_ID = "key_youtube_video_id"
const val KEY_DEFAULT_PLAY = "key_default_play"
const val LOOP_PLAYBACK = "key_loop_playback"

/**
 * Plays the YouTube video under KEY_YOUTUBE_VIDEO_ID, else the url under VIDEO_URL, else the
 * FDMedia under VIDEO_MEDIA, from KEY_PLAYBACK_POSITION (ms). On finish it returns whether it
 * was playing and where it stopped.
 */
class VideoPlayerActivity : AppCompatActivity() {
    /**
     * Set only on the ExoPlayer path; finish and onDestroy use its being null to tell that the
     * YouTube path ran.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Kept by the YouTube listener, because that player is not polled; both stay false and 0 on
     * the ExoPlayer path.
     */
    private var ytPlaying = false
    private var ytPosition = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        val mute = intent.getBooleanExtra(KEY_FORCE_MUTE, false)
        val loop = intent.getBooleanExtra(LOOP_PLAYBACK, false)
        val play = intent.getBooleanExtra(KEY_DEFAULT_PLAY, true)
        val position = intent.getLongExtra(KEY_PLAYBACK_POSITION, 0L)
        val media = intent.getParcelableExtra<FDMedia>(VIDEO_MEDIA)
        // An explicit id wins; a media supplies its videoId only when its type equals the YOUTUBE
        // value, so any other media falls through to ExoPlayer.
        val youtubeId = intent.getStringExtra(KEY_YOUTUBE_VIDEO_ID)
            ?: media?.takeIf { it.type == MediaEnums.YOUTUBE.value }?.videoId
        val playerView = findViewById<PlayerView>(R.id.player_view)
        val ytPlayerView = findViewById<YouTubePlayerView>(R.id.yt_player_view)

        // Height becomes the screen width in pixels, so a 1080 px wide screen gives a 1080 by 1080
        // box; zoom mode crops the ExoPlayer picture to fill it.
        if (intent.getBooleanExtra(KEY_FORCE_SQUARE, false)) {
            val side = resources.displayMetrics.widthPixels
            playerView.layoutParams.height = side
            ytPlayerView.layoutParams.height = side
            playerView.resizeMode = RESIZE_MODE_ZOOM
        }

        if (youtubeId != null) {
            playerView.visibility = View.GONE
            // Registering the view as a lifecycle observer lets the library pause and release the
            // YouTube player with the activity.
            lifecycle.addObserver(ytPlayerView)
            ytPlayerView.initialize(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    if (mute) youTubePlayer.mute()
                    // The library takes seconds as a float, so 90500 ms becomes 90.5; loadVideo
                    // starts playing, while cueVideo only shows the video at that point.
                    if (play) youTubePlayer.loadVideo(youtubeId, position / 1000f)
                    else youTubePlayer.cueVideo(youtubeId, position / 1000f)
                }

                override fun onStateChange(
                    youTubePlayer: YouTubePlayer,
                    state: PlayerConstants.PlayerState
                ) {
                    // Every state but PLAYING, such as paused, buffering or ended, counts as not
                    // playing.
                    ytPlaying = state == PlayerConstants.PlayerState.PLAYING
                    // Looping is done by hand on this path: on ENDED the player seeks to zero and
                    // plays again.
                    if (loop && state == PlayerConstants.PlayerState.ENDED) {
                        youTubePlayer.seekTo(0f)
                        youTubePlayer.play()
                    }
                }

                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    // Seconds to milliseconds, for example 12.34 s becomes 12340.
                    ytPosition = (second * 1000).toLong()
                }
            })
        } else {
            ytPlayerView.visibility = View.GONE
            val player = ExoPlayer.Builder(this).build()
            if (mute) player.volume = 0f
            if (loop) player.repeatMode = Player.REPEAT_MODE_ONE
            // With play false the video is prepared at the start position but stays paused.
            player.playWhenReady = play
            playerView.player = player
            exoPlayer = player
            val url = intent.getStringExtra(VIDEO_URL)
            // A media's url may first need the signed-in user's token.
            if (url == null && media != null) media.resolveUrl { play(player, it, position) }
            else play(player, url, position)
        }
    }

    private fun play(player: ExoPlayer, url: String?, position: Long) {
        // With no url nothing is set or prepared, so the player stays empty and finish reports
        // position 0.
        url ?: return
        player.setMediaItem(MediaItem.fromUri(url), position)
        player.prepare()
    }

    override fun finish() {
        val data = Intent()
        data.putExtra(KEY_SOURCE, intent.getStringExtra(KEY_SOURCE))
        // Reports playWhenReady, meaning whether playback was requested, not whether frames were
        // rendering at that moment.
        data.putExtra(KEY_PLAYBACK_STATE, exoPlayer?.playWhenReady ?: ytPlaying)
        data.putExtra(KEY_PLAYBACK_POSITION, exoPlayer?.currentPosition ?: ytPosition)
        // The result must be set before super.finish so that it reaches the caller.
        setResult(RESULT_OK, data)
        super.finish()
    }

    override fun onDestroy() {
        // Released here, after finish has already read its state.
        exoPlayer?.release()
        super.onDestroy()
    }
}
