/*
 * Tests Activity extension functions that start other screens. Each test calls one of them on a
 * plain host Activity and takes the intent Robolectric recorded. It checks that intent's action,
 * data or extras, and often launches the target through open, which first asserts that the
 * intent's component names the expected class. Package-manager shadows are given resolve infos,
 * activities or intent filters to reach the branches that depend on installed apps. tearDown
 * clears PlanRepository observers, resets FirebaseFirestore and stops Koin, because the plan test
 * writes a document.
 */
package com.seltafen.fitness.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.chat.KEY_FORCE_MUTE
import com.seltafen.fitness.ui.chat.KEY_PLAYBACK_POSITION
import com.seltafen.fitness.ui.chat.KEY_PLAYBACK_STATE
import com.seltafen.fitness.ui.chat.KEY_YOUTUBE_VIDEO_ID
import com.seltafen.fitness.ui.chat.LOOP_PLAYBACK
import com.seltafen.fitness.ui.chat.VIDEO_MEDIA
import com.seltafen.fitness.ui.chat.VIDEO_URL
import com.seltafen.fitness.ui.chat.VideoPlayerActivity
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.planpurchase.CompletePurchaseWebViewActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.userprofile.WebviewActivity
import com.seltafen.fitness.ui.workout.socialshare.SocialShareActivity
import com.seltafen.fitness.ui.workout.socialshare.SocialShareInfo
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.platform.data.domain.schedule.week.FDMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigatorTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets a freshly set-up
     * host with an empty record of started activities.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        PlanRepository.removeAllObservers()
        FirebaseFirestore.reset()
        stopKoin()
    }

    /**
     * Removes and returns the oldest intent the host started, so each call consumes one. It
     * returns null when none is left.
     */
    private fun started(): Intent = shadowOf(host).nextStartedActivity

    /**
     * Fails early if the intent targets another class, then builds and fully sets up the target
     * activity from that intent.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * ShadowWebView records the last URL passed to loadUrl.
     */
    private fun Activity.loadedUrl() = shadowOf(findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun homeGetsRestoreWhichBeatsNoRestore() {
        // With both flags set, only restore_purchase is added. The second call shows that
        // no_restore_purchase is added only when restore is false.
        host.startHomeActivity(restore = true, noRestore = true)
        val restore = started()
        assertTrue(restore.getBooleanExtra("restore_purchase", false))
        assertFalse(restore.hasExtra("no_restore_purchase"))
        open(HomeActivity::class.java, restore)

        host.startHomeActivity(restore = false, noRestore = true)
        val noRestore = started()
        assertFalse(noRestore.hasExtra("restore_purchase"))
        assertTrue(noRestore.getBooleanExtra("no_restore_purchase", false))
    }

    @Test
    fun completePurchaseLoadsTheUrlAndAnswersRequestCode4() {
        host.startCompletePurchaseActivityForResult("https://pay.example.test/checkout")
        // A for-result start is recorded with its request code, here 4.
        val forResult = shadowOf(host).nextStartedActivityForResult
        assertEquals(4, forResult.requestCode)
        val screen = open(CompletePurchaseWebViewActivity::class.java, forResult.intent)
        assertEquals("https://pay.example.test/checkout", screen.loadedUrl())

        screen.finish()
        // After finish, the screen has set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun planPurchaseShowsTheNamedPlansAndStaysUnpaid() {
        // The plan document is written before the screen opens, and idling the main looper lets
        // the screen read it.
        FirebaseFirestore.getInstance().document("plans/p1").set(mapOf("planDuration" to 28))
        host.startPlanPurchaseActivity("p1", arrayListOf("p2"))
        val intent = started()
        assertTrue(intent.getBooleanExtra("viaDeeplink", false))
        assertEquals(arrayListOf("p2"), intent.getStringArrayListExtra("planIdList"))
        val screen = open(PlanPurchaseActivity::class.java, intent)
        shadowOf(Looper.getMainLooper()).idle()

        val list = screen.findViewById<LinearLayout>(R.id.plan_list)
        // Child 1 is p1's button. Its text is formatted from txt_buy_plan with the plan id and the
        // 28-day duration. The button at child 2 (p2 has no document) is disabled.
        val p1 = list.getChildAt(1) as Button
        assertEquals(screen.getString(R.string.txt_buy_plan, "p1", 28), p1.text.toString())
        assertFalse((list.getChildAt(2) as Button).isEnabled)
        p1.performClick()
        assertEquals(screen.getString(R.string.txt_purchase_not_done), screen.text(R.id.tv_status))
    }

    @Test
    fun socialShareShowsTheInfoAndSendsIt() {
        host.startSocialShareActivity(SocialShareInfo("Leg day", "I finished Leg day"))
        val screen = open(SocialShareActivity::class.java, started())
        assertEquals("Leg day", screen.text(R.id.tv_title))

        screen.findViewById<TextView>(R.id.btn_share).performClick()
        // The share button starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        val chooser = shadowOf(screen).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("I finished Leg day", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun webViewShowsTheTitleAndLoadsTheUrl() {
        host.startWebViewActivity("https://example.test/terms", "Terms")
        val screen = open(WebviewActivity::class.java, started())
        assertEquals("Terms", screen.text(R.id.tv_title))
        assertEquals("https://example.test/terms", screen.loadedUrl())
    }

    @Test
    fun documentsAndPdfsGoThroughTheViewer() {
        // Document URLs are URL-encoded and appended to this viewer prefix. For example, ":"
        // becomes %3A and "/" becomes %2F.
        val viewer = "https://docs.google.com/gview?embedded=true&url="
        host.startWebViewWithDocumentUrl(host, null, "https://example.test/plan.pdf", "Plan")
        assertEquals(viewer + "https%3A%2F%2Fexample.test%2Fplan.pdf", started().getStringExtra("web_url"))

        // With the FILE media type, a URL that has its own query string still decodes back intact
        // from the "url" parameter.
        host.startWebViewWithDocumentUrl(host, MediaEnums.FILE.value, "https://example.test/a.doc?v=2&key=k", "A")
        val shown = Uri.parse(started().getStringExtra("web_url"))
        assertEquals("https://example.test/a.doc?v=2&key=k", shown.getQueryParameter("url"))

        host.startWebViewWithDocumentUrl(host, null, "https://example.test/plan.PDF", "Plan")
        // An upper-case ".PDF" extension is passed through unchanged and does not go through the
        // viewer.
        assertEquals("https://example.test/plan.PDF", started().getStringExtra("web_url"))
    }

    @Test
    fun onBoardingOpens() {
        host.startOnBoardingActivity()
        open(OnBoardingActivity::class.java, started())
    }

    @Test
    fun liveSessionShowsTheBookingItIsGiven() {
        // Given a booking id and direct joining, booking_available is true, and the screen shows
        // the booking and the can-join text.
        host.startLiveSessionActivity("booking-7", canJoinSessionDirectly = true)
        val intent = started()
        assertTrue(intent.getBooleanExtra("booking_available", false))
        val screen = open(LiveSessionActivity::class.java, intent)
        assertEquals(screen.getString(R.string.txt_live_session_booking, "booking-7"), screen.text(R.id.tv_booking))
        assertEquals(screen.getString(R.string.txt_live_session_can_join), screen.text(R.id.tv_join))
    }

    @Test
    fun liveSessionWithoutIdIsNotAvailable() {
        // Without an id, booking_available is still added, but its value is false.
        host.startLiveSessionActivity()
        val intent = started()
        assertTrue(intent.hasExtra("booking_available"))
        assertFalse(intent.getBooleanExtra("booking_available", true))
        val screen = open(LiveSessionActivity::class.java, intent)
        assertEquals(screen.getString(R.string.txt_live_session_no_booking), screen.text(R.id.tv_booking))
    }

    @Test
    fun browsersGetHttpPrefixedUrls() {
        host.startBrowserInternalWithUrl("example.test/page")
        val tab = started()
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(Uri.parse("http://example.test/page"), tab.data)
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))

        host.startBrowserWithUrl("https://example.test/page")
        val view = started()
        assertEquals(Uri.parse("https://example.test/page"), view.data)
        assertFalse(view.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun documentChooserOnlyWhenAViewerExists() {
        // When no app resolves the PDF type, a plain view intent is started. Once a viewer is
        // registered, a chooser titled txt_open_doc_with is used instead.
        host.openDocumentChooser("https://example.test/plan.pdf")
        assertEquals(Uri.parse("https://example.test/plan.pdf"), started().data)

        val viewer = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("https://example.test/plan.pdf"), "application/pdf")
        shadowOf(host.packageManager).addResolveInfoForIntent(viewer, resolveInfo("viewer.app"))
        host.openDocumentChooser("https://example.test/plan.pdf")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(host.getString(R.string.txt_open_doc_with), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
    }

    @Test
    fun notificationSettingsNameThisPackage() {
        host.openDeviceNotificationSettings()
        val intent = started()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(host.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun storePageFallsBackToTheWebPage() {
        host.openAppPageInPlayStore()
        assertEquals("market", started().data?.scheme)

        // checkActivities(true) makes startActivity throw when no activity resolves an intent. The
        // market intent therefore fails, and the web intent, which a browser is registered for, is
        // started instead.
        shadowOf(host.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.examplefitness.app"))
        shadowOf(host.packageManager).addResolveInfoForIntent(web, resolveInfo("browser.app"))
        host.openAppPageInPlayStore()
        assertEquals("play.google.com", started().data?.host)
    }

    @Test
    fun spotifyStartsOnlyWhenInstalled() {
        // Nothing is started while the music app's package has no launcher activity. After a
        // MAIN/LAUNCHER filter is added, its launch intent is started.
        host.openSpotifyApp()
        assertNull(shadowOf(host).peekNextStartedActivity())

        val main = ComponentName("com.spotify.music", "com.spotify.music.MainActivity")
        shadowOf(host.packageManager).addActivityIfNotPresent(main)
        shadowOf(host.packageManager).addIntentFilterForActivity(
            main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        host.openSpotifyApp()
        assertEquals("com.spotify.music", started().component?.packageName)
    }

    @Test
    fun videoPlayerPlaysTheUrlMutedLoopedAndReturnsItsState() {
        // A plain URL with the mute and loop extras gives a player at volume 0 with
        // REPEAT_MODE_ONE. Finishing returns the playback state and position.
        val intent = Intent(host, VideoPlayerActivity::class.java)
            .putExtra(VIDEO_URL, "https://example.test/clip.mp4")
            .putExtra(KEY_FORCE_MUTE, true)
            .putExtra(LOOP_PLAYBACK, true)
        val screen = open(VideoPlayerActivity::class.java, intent)
        val player = screen.findViewById<PlayerView>(R.id.player_view).player!!
        assertEquals(0f, player.volume)
        assertEquals(Player.REPEAT_MODE_ONE, player.repeatMode)
        assertEquals(Uri.parse("https://example.test/clip.mp4"), player.currentMediaItem?.localConfiguration?.uri)

        screen.finish()
        val result = shadowOf(screen).resultIntent
        assertTrue(result.getBooleanExtra(KEY_PLAYBACK_STATE, false))
        assertTrue(result.hasExtra(KEY_PLAYBACK_POSITION))
    }

    @Test
    fun videoPlayerUsesTheYoutubeViewForAYoutubeId() {
        // A video id extra hides the PlayerView and shows the separate player view in its place.
        val intent = Intent(host, VideoPlayerActivity::class.java).putExtra(KEY_YOUTUBE_VIDEO_ID, "abc123")
        val screen = open(VideoPlayerActivity::class.java, intent)
        assertFalse(screen.findViewById<PlayerView>(R.id.player_view).isShown)
        assertTrue(screen.findViewById<android.view.View>(R.id.yt_player_view).isShown)
    }

    @Test
    fun videoPlayerPlaysAMediaUrl() {
        // A video-type FDMedia passed in VIDEO_MEDIA is played from its url.
        val media = FDMedia(type = MediaEnums.VIDEO.value, url = "https://example.test/media.mp4")
        val intent = Intent(host, VideoPlayerActivity::class.java).putExtra(VIDEO_MEDIA, media)
        val screen = open(VideoPlayerActivity::class.java, intent)
        val player = screen.findViewById<PlayerView>(R.id.player_view).player!!
        assertEquals(Uri.parse("https://example.test/media.mp4"), player.currentMediaItem?.localConfiguration?.uri)
    }

    /**
     * Builds a minimal ResolveInfo with the given package name and activity name "<pkg>.Main", so
     * the package manager shadow can resolve an intent to it.
     */
    private fun resolveInfo(pkg: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" }
    }
}
