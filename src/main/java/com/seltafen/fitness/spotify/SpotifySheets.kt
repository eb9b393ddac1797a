package com.seltafen.fitness.spotify

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltafen.fitness.ui.R
import com.seltafen.repository.spotify.SpotifyConnectionManager

/** A live screen that opens the Spotify sheets and hears back from them. */
interface SpotifyInteractionListener {
    fun onSpotifyDialogConnectClicked()
    fun onSpotifyAuthCallback(requestCode: Int, resultCode: Int, data: Intent?)

    /** Ends the link to Spotify's app; there is none while no session is connected. */
    fun disconnectSpotifyRemote() {}
}

/** Offers to connect Spotify; the connection goes through the screen that opened the sheet. */
class SpotifyConnectSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = getString(R.string.spotifyNoSession) })
            addView(Button(context).apply {
                text = getString(R.string.spotifyConnect)
                setOnClickListener {
                    (parentFragment as? SpotifyInteractionListener)?.onSpotifyDialogConnectClicked()
                    dismiss()
                }
            })
        }

    companion object {
        fun newInstance() = SpotifyConnectSheetFragment()
    }
}

/** What Spotify plays; with no session connected it says so. */
class SpotifyPlayerSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            setPadding(48, 48, 48, 48)
            text = if (SpotifyConnectionManager.isSessionConnected()) getString(R.string.spotifyConnect) else getString(R.string.spotifyNoSession)
        }

    companion object {
        fun newInstance() = SpotifyPlayerSheetFragment()
    }
}
