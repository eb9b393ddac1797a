/*
 * A WorkManager worker uploads one file, named by the "fileToUpload" input string, and shows
 * upload progress in a single notification. doWork subscribes the worker to FitnessEventBus, posts
 * a first "checking" notification, refreshes the user's Firebase ID token and then calls
 * uploadFileToFirebase. Later NotificationUploadData events replace that same notification until
 * one reports allProcessed, and then the worker unsubscribes. onStopped also unsubscribes.
 */
package com.seltafen.fitness.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.seltafen.fitness.R
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.NotificationUploadData
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.util.ConfigUtils
import com.google.firebase.auth.FirebaseAuth
import io.sentry.Sentry
import io.sentry.SentryEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadWorker(val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        FitnessEventBus.subscribe(this)
        initNotification()
        val fileRef = inputData.getString("fileToUpload")
        if (fileRef != null) {
            // With no signed-in user the chain is skipped, so no upload starts and nothing is
            // reported. The refreshed token is never read, and success and failure both start the
            // same upload.
            FirebaseAuth.getInstance().currentUser?.getIdToken(true)?.addOnSuccessListener {
                ImageUploadUtils.uploadFileToFirebase(fileRef)
            }?.addOnFailureListener { ImageUploadUtils.uploadFileToFirebase(fileRef) }
        } else {
            Sentry.captureEvent(
                SentryEvent(
                    Throwable(
                        "FileUpload :- doWork file to upload not found"
                    )
                )
            )
        }
        // This returns at once, while the upload still runs in Firebase listeners, so this success
        // result says nothing about whether the upload worked.
        return Result.success()
    }

    private fun initNotification() {
        val notificationBuilder = NotificationCompat.Builder(context, "image_upload")
        // The channel is created only when it is absent, so repeat runs reuse the existing channel
        // and its user settings.
        if (getNotificationManager().getNotificationChannel("image_upload") == null) {
            val channel = NotificationChannel(
                "image_upload",
                context.getString(R.string.upload_notification_channel),
                NotificationManager.IMPORTANCE_LOW
            )
            getNotificationManager().createNotificationChannel(channel)
        }

        notificationBuilder.apply {
            setSmallIcon(R.drawable.ic_chat)
            setAutoCancel(false)
            setOnlyAlertOnce(true)
            setContentTitle(context.getString(R.string.upload_overall_checking))
            build()
        }

        // This uses id 2456, the same as updateNotification, so progress updates replace this
        // notification instead of adding a second one.
        getNotificationManager().notify(2456, notificationBuilder.build())
    }

    private fun getNotificationManager(): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            ?: throw RuntimeException("Could not access notification manager")
    }

    /**
     * Upload progress events arrive on the main thread and refresh the shared notification. Once
     * every upload is processed the worker stops listening.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notificationUpdateEvent(event: NotificationUploadData) {
        updateNotification(event)
        if (event.allProcessed) FitnessEventBus.unSubscribe(this)
    }

    private fun updateNotification(notificationUploadData: NotificationUploadData) {
        val builder = NotificationCompat.Builder(context, "image_upload")

        val updateIntent = Intent(context, HomeActivity::class.java)
        // From API 31 a mutability flag must be given, so FLAG_MUTABLE is passed there, and older
        // versions pass no flags.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                0,
                updateIntent,
                PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(context, 0, updateIntent, 0)
        }

        // The color from ConfigUtils takes priority, and the app resource color is used only when
        // it returns null.
        val color =
            ConfigUtils.getNotificationColor()
                ?: ContextCompat.getColor(context, R.color.fd_highlight)
        builder.apply {
            setSmallIcon(R.drawable.ic_chat)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
            setSmallIcon(R.mipmap.ic_notification)
            setColor(color)
            setContentTitle(notificationUploadData.title)
            setContentText(notificationUploadData.contentMsg)
        }
        val notification = builder.build()
        // While uploads are pending, the flags are set on the built notification so it stays
        // ongoing and survives clear-all. Once all are processed the flags are not added, so the
        // notification can be dismissed and auto-cancels when tapped.
        if (!notificationUploadData.allProcessed) {
            notification.flags =
                notification.flags or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT
        } else {
            builder.setOngoing(false)
        }
        getNotificationManager().notify(2456, notification)
    }

    override fun onStopped() {
        super.onStopped()
        FitnessEventBus.unSubscribe(this)
    }
}
