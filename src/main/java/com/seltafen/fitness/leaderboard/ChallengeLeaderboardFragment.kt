/*
 * Shows a challenge's leaderboard in two RecyclerViews, a header list and a main list, both drawn
 * by the same delegate. The view model's two LiveData streams fill them. The challenge id comes
 * from the arguments and is given to the view model only while it has none. Because the view model
 * outlives the view, a recreated view just observes the existing data again.
 */
package com.seltafen.fitness.leaderboard

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.common.adapter.FDRecyclerListAdapter
import com.seltafen.fitness.leaderboard.delegate.leaderboardDelegate
import com.seltafen.fitness.leaderboard.viewmodel.ChallengeLeaderboardViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** A challenge's leaderboard: the title with the top three, then every ranked user; follows changes. */
class ChallengeLeaderboardFragment : Fragment(R.layout.fragment_challenge_leaderboard) {
    private val viewModel: ChallengeLeaderboardViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each RecyclerView needs its own adapter instance, even though both use the same
        // delegate.
        val header = FDRecyclerListAdapter(leaderboardDelegate())
        val list = FDRecyclerListAdapter(leaderboardDelegate())
        // Each layout id is paired with its adapter, so both lists get the same vertical layout.
        listOf(R.id.rv_header to header, R.id.rv_leaderboard to list).forEach { (id, rvAdapter) ->
            view.findViewById<RecyclerView>(id).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = rvAdapter
            }
        }
        // peekContent reads the event without marking it handled, so a recreated view draws the
        // same data again.
        viewModel.mLeaderboardHeaderLiveData.observe(viewLifecycleOwner) { header.update(it.peekContent()) }
        viewModel.mLeaderboardLiveData.observe(viewLifecycleOwner) { list.update(it.peekContent()) }
        // This guard keeps a recreated view from restarting the load for a challenge that is
        // already set.
        if (viewModel.mChallengeId == null) {
            // A missing argument becomes an empty challenge id, and an empty map is passed as the
            // second argument.
            viewModel.setChallenge(requireArguments().getString(CHALLENGE_ID).orEmpty(), hashMapOf())
        }
    }

    companion object {
        private const val CHALLENGE_ID = "challengeId"

        /**
         * The id is stored in the arguments so it survives the fragment being recreated. A null id
         * is later read as "".
         */
        fun newInstance(challengeId: String?) =
            ChallengeLeaderboardFragment().apply { arguments = bundleOf(CHALLENGE_ID to challengeId) }
    }
}
