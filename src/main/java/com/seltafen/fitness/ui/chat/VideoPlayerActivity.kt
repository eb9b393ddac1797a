package com.seltafen.fitness.ui.chat

/**
 * Keys are matched by their string value, so changing one breaks any lookup still using the old
 * text.
 */
const val VIDEO_MEDIA = "video_media"
const val VIDEO_URL = "video_url"
const val SENDING_PREVIEW = "sending_preview"

const val KEY_SOURCE = "key_playback_source"
const val KEY_FORCE_MUTE = "key_force_mute"
const val KEY_FORCE_SQUARE = "key_force_square"
const val KEY_PLAYBACK_STATE = "key_playback_state"
const val KEY_PLAYBACK_POSITION = "key_playback_position"
const val KEY_YOUTUBE_VIDEO_ID = "key_youtube_video_id"
const val KEY_DEFAULT_PLAY = "key_default_play"
const val LOOP_PLAYBACK = "key_loop_playback"
