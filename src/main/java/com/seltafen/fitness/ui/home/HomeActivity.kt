/*
 * Hosts the dashboard list and opens other screens by name into its container. Every route goes
 * through openScreen: the launch intent's screen extra, dashboard cells and quick actions.
 * openScreen builds the fragment, replaces the container with it and stacks it under the screen
 * name. The list is hidden while the back stack holds anything. A launch screen waits until the
 * user is loaded. If it cannot open yet, it is kept and tried again on each dashboard update until
 * an attempt opens it.
 */
package com.seltafen.fitness.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.HomeExploreSelectProgramFragment
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.openExploreEntry
import com.seltafen.fitness.groupClasses.fragments.ServicesListFragment
import com.seltafen.fitness.home.dashboard.HomeAdapter
import com.seltafen.fitness.intro.IntroFragment
import com.seltafen.fitness.leaderboard.ChallengeLeaderboardFragment
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.modules.groupClasses.GroupClassViewModel
import com.seltafen.fitness.modules.home.dashboard.DashboardActionCardCell
import com.seltafen.fitness.modules.home.dashboard.DashboardImageOptionCell
import com.seltafen.fitness.modules.home.dashboard.DashboardOptionCardCell
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.chat.ChatPagedFragment
import com.seltafen.fitness.ui.checkin.CheckInDetailsFragment
import com.seltafen.fitness.ui.grocery.GroceryFragment
import com.seltafen.fitness.ui.home.adapter.QuickActionsAdapter
import com.seltafen.fitness.ui.home.cardView.WorkoutListFragment
import com.seltafen.fitness.ui.progress.progression.ExerciseProgressionDetailFragment
import com.seltafen.fitness.ui.workout.LogRMFragment
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.domain.WorkoutSource
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardQuickAction
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The launcher: the dashboard list, and the screens opened over it into its container. */
class HomeActivity : AppCompatActivity(), OnCellSelectListener, QuickActionsAdapter.QuickActionsAdapterListener,
    ExploreAdapter.ExploreCellClickListener {

    private val viewModel: HomeActivityViewModel by viewModel()
    /**
     * The activity is passed for each of the adapter's three listener parameters.
     */
    private val adapter = HomeAdapter(this, this, this)
    /** A screen named by the intent that could not open yet (the workout list before today's cards are known). */
    private var pendingScreen: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val list = findViewById<RecyclerView>(R.id.homeList)
        list.adapter = adapter
        // Shows the dashboard only while no opened screen is stacked, so popping the last one
        // brings it back.
        supportFragmentManager.addOnBackStackChangedListener { list.isVisible = supportFragmentManager.backStackEntryCount == 0 }
        viewModel.dashboardLiveData.observe(this) { cells ->
            adapter.update(cells)
            // Retried on each dashboard update until openScreen returns true; with no extras an
            // empty bundle is passed.
            pendingScreen?.let { if (openScreen(it, intent.extras ?: Bundle())) pendingScreen = null }
        }
        val screen = intent.getStringExtra("screen")
        // Only on a fresh start: after recreation the fragment manager restores the back stack, so
        // opening again would stack the screen twice.
        if (savedInstanceState == null && screen != null) UserRepository.whenLoaded(this) {
            // Any false result keeps the name for retry on later dashboard updates, and that
            // includes a name openScreen does not know.
            if (!openScreen(screen, intent.extras ?: Bundle())) pendingScreen = screen
        }
    }

    /**
     * Opens into the container a screen that nothing else opens, by its name: the intent extra
     * `screen` (its arguments as further extras) and the dashboard's quick actions name them.
     * Returns false for a name it does not know.
     */
    fun openScreen(screen: String, args: Bundle): Boolean {
        // Each branch reads only the extras it needs, while grocery takes the whole bundle as its
        // arguments; a missing chat id becomes an empty string.
        val fragment: Fragment = when (screen) {
            "leaderboard" -> ChallengeLeaderboardFragment.newInstance(args.getString("challengeId"))
            "chat" -> ChatPagedFragment.newInstance(args.getString("groupChatId").orEmpty())
            "checkins" -> CheckInDetailsFragment()
            "grocery" -> GroceryFragment().apply { arguments = args }
            "explore" -> HomeExploreSelectProgramFragment.newInstance(args.getBoolean("isWelcome"))
            "intro" -> IntroFragment()
            "progression" -> ExerciseProgressionDetailFragment.newInstance(args)
            "workouts" -> workoutList() ?: return false
            "onerm" -> LogRMFragment.instance(args.getString("exPath").orEmpty())
            "services" -> ServicesListFragment.instance(getViewModel<GroupClassViewModel>().loadServices())
            else -> return false
        }
        // commit, not commitAllowingStateLoss, so calling this after the activity's state has been
        // saved throws.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(screen)
            .commit()
        return true
    }

    /** Today's workout list from the dashboard's workout cards; null while there are none. */
    private fun workoutList(): WorkoutListFragment? {
        // ifEmpty returns null from workoutList, so openScreen returns false for workouts until
        // the dashboard holds workout cards.
        val cells = viewModel.dashboardLiveData.value.orEmpty().filterIsInstance<WorkoutCardCell>().ifEmpty { return null }
        return WorkoutListFragment.instance(ArrayList(cells), todayId(), todayId(), WorkoutSource.SCHEDULE.value,
            getString(R.string.workouts), null, inlineTags = null)
    }

    override fun onCellSelected(cell: Cell) {
        // Other cell types are ignored, and the result is dropped: an action naming no known
        // screen does nothing.
        when (cell) {
            is WorkoutCardCell -> openScreen("workouts", Bundle())
            is DashboardActionCardCell -> openScreen(cell.action, Bundle())
            is DashboardOptionCardCell -> openScreen(cell.action, Bundle())
            is DashboardImageOptionCell -> openScreen(cell.action, Bundle())
        }
    }

    override fun onQuickActionSelected(action: DashboardQuickAction) {
        // The result is ignored, so an unknown action does nothing.
        openScreen(action.action, Bundle())
    }

    /**
     * Explore taps go to openExploreEntry, not through openScreen.
     */
    override fun onItemClick(cell: ExploreItemCell) = openExploreEntry(cell)

    override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {}

    /**
     * Lives in the companion, so it is shared process-wide by the check-in screen and its rows,
     * and it outlives any one fragment.
     */
    companion object {
        /** Adapter position of the check-in card whose details are open, -1 for none. */
        var currentParentPosition = -1
    }
}
