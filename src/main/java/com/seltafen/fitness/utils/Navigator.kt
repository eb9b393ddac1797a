/*
 * Extension functions on Activity that build intents for the app's screens, browser views,
 * documents, settings and store pages, and start them at once. Arguments travel as string-keyed
 * extras, so each receiving activity must read the same keys used here.
 * startCompletePurchaseActivityForResult is the only one that expects a result back. The URL
 * helpers add a scheme first, and openDocumentChooser and openAppPageInPlayStore fall back to
 * those helpers when no app can handle the intent they tried first.
 */
package com.seltafen.fitness.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.browser.customtabs.CustomTabsIntent
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.planpurchase.CompletePurchaseWebViewActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.userprofile.WebviewActivity
import com.seltafen.fitness.ui.workout.socialshare.SocialShareActivity
import com.seltafen.fitness.ui.workout.socialshare.SocialShareInfo

/**
 * restore takes precedence: (true, true) sets only restore_purchase, (false, true) sets only
 * no_restore_purchase, and (false, false) adds no extra.
 */
fun Activity.startHomeActivity(restore: Boolean, noRestore: Boolean) {
    val intent = Intent(this, HomeActivity::class.java)
    if (restore) {
        intent.putExtra("restore_purchase", true)
    }
    if (!restore && noRestore) {
        intent.putExtra("no_restore_purchase", true)
    }
    startActivity(intent)
}


fun Activity.startCompletePurchaseActivityForResult(webViewUrl: String) {
    val intent = Intent(this, CompletePurchaseWebViewActivity::class.java)
    intent.putExtra("web_url", webViewUrl)
    // The calling activity receives the outcome in onActivityResult and must check for request
    // code 4.
    this.startActivityForResult(intent, 4)
}

fun Activity.startSocialShareActivity(socialShareInfo: SocialShareInfo) {
    val intent = Intent(this, SocialShareActivity::class.java)
    val bundle = Bundle()
    // SocialShareInfo is passed as a Parcelable under "share_info", so the receiving activity must
    // read it with the same key and type.
    bundle.putParcelable("share_info", socialShareInfo)
    intent.putExtras(bundle)

    startActivity(intent)
}

fun Activity.startPlanPurchaseActivity(
    planId: String? = null, planIdList: ArrayList<String>? = null
) {

    val intent = Intent(this, PlanPurchaseActivity::class.java)

    // Only a non-null planId marks the launch as a deeplink, and the planIdList extra is added
    // independently of it.
    planId?.let {
        intent.putExtra("viaDeeplink", true)
        intent.putExtra("planId", planId)
    }

    planIdList?.let { intent.putStringArrayListExtra("planIdList", planIdList) }

    startActivity(intent)
}


fun Activity.startBrowserInternalWithUrl(url: String) {
    var localUrl = url
    if (!localUrl.startsWith("http://") && !localUrl.startsWith("https://")) localUrl =
        "http://$localUrl"

    // Builds a custom tab that shows the page title and has sharing turned off.
    val builder = CustomTabsIntent.Builder()
    builder.setShowTitle(true)
    builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF)

    val customTabsIntent = builder.build()
    customTabsIntent.launchUrl(this, Uri.parse(localUrl))
}

fun Activity.startBrowserWithUrl(url: String) {
    var localUrl = url
    if (!localUrl.startsWith("http://") && !localUrl.startsWith("https://")) localUrl =
        "http://$localUrl"

    // This is an implicit view intent, so whichever app handles the link opens it rather than an
    // in-app tab.
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(localUrl)
    startActivity(intent)
}

fun Activity.startWebViewWithDocumentUrl(
    activity: Activity,
    type: String?,
    url: String?,
    title: String?
) {
    var docUrl = url

    // Files and PDFs are shown through the Google Docs viewer
    if (type == MediaEnums.FILE.value || (docUrl != null && docUrl.endsWith("pdf"))) {
        // Uri.encode escapes characters such as ':' and '/', so the whole document URL goes into
        // the viewer as one query value.
        docUrl = "https://docs.google.com/gview?embedded=true&url=${Uri.encode(docUrl)}"
    }

    val intent = Intent(activity, WebviewActivity::class.java)
    intent.putExtra("title", title)
    intent.putExtra("web_url", docUrl)
    startActivity(intent)
}

fun Activity.startWebViewActivity(url: String, title: String) {
    val intent = Intent(this, WebviewActivity::class.java)
    intent.putExtra("web_url", url)
    intent.putExtra("title", title)
    startActivity(intent)
}

fun Activity.openDocumentChooser(documentPath: String, mimeType: String = "application/pdf") {

    val target = Intent(Intent.ACTION_VIEW)

    target.setDataAndType(Uri.parse(documentPath), mimeType)
    if (target.resolveActivity(packageManager) != null) {

        startActivity(
            Intent.createChooser(
                target,
                getString(R.string.txt_open_doc_with)
            )
        )
    } else {
        startBrowserWithUrl(documentPath)
    }
}

fun Activity.startOnBoardingActivity() {
    startActivity(Intent(this, OnBoardingActivity::class.java))
}

fun Activity.startLiveSessionActivity(bookingId: String? = null, canJoinSessionDirectly: Boolean = false) {
    val intent = Intent(this, LiveSessionActivity::class.java)

    // The booking id and the can_join flag are added only when a booking id is given, and
    // booking_available tells the receiver whether to look for them.
    if (bookingId != null) {
        intent.putExtra("booking_available", true)
        intent.putExtra("booking_id", bookingId)

        if (intent.putExtra("can_join", canJoinSessionDirectly) == null) {
            intent.putExtra("booking_available", false)
        }
    } else {
        intent.putExtra("booking_available", false)
    }

    startActivity(intent)
}

fun Activity.openDeviceNotificationSettings() {
    val intent = Intent()
    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
    // The package extra points the settings screen at this app's own notification settings.
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    startActivity(intent)
}

fun Activity.openAppPageInPlayStore() {
    val uri = Uri.parse("market://details?id=com.examplefitness.app")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // These flags open the store page in its own task and keep it out of the history stack.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
    )
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // When no app handles the market: scheme, the same page opens on the web in a custom tab.
        startBrowserInternalWithUrl("http://play.google.com/store/apps/details?id=com.examplefitness.app")
    }

}
fun Activity.openSpotifyApp()
{
    // getLaunchIntentForPackage returns null when the package is not installed, and in that case
    // the call does nothing.
    val intent: Intent? = packageManager
        .getLaunchIntentForPackage("com.spotify.music")
    if (intent != null && packageManager.resolveActivity(intent, 0) != null) {
        startActivity(intent)
    }
}
