/*
 * Creates the app's two notification channels and posts or clears its notifications. Channels
 * exist only on API 26 and above, where they must be created before anything is posted on them.
 * Below that level, the channel functions do nothing. The push channel takes its id from a string
 * resource, and the pending-RIAs channel uses RIA_CHANNEL_ID. Both show functions open
 * RiaListActivity when tapped and post under notification ID 0, so each replaces the other, and
 * cancelNotification removes whichever is showing.
 */
package br.com.evmevo.capex.ext

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import br.com.evmevo.capex.R
import br.com.evmevo.capex.RiaListActivity

/**
 * Id of the pending-RIAs channel. createRiasChannel and showPendingRiasNotification must use the
 * same value.
 */
const val RIA_CHANNEL_ID = "capex-360_rias"

fun createPushChannel(context: Context) {
    val channelId = getPushChannelId(context.resources)

    // If the API is 26 or greater, we need to create a NotificationChannel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // IMPORTANCE_HIGH lets push messages make sound and appear as heads-up alerts.
        val channel = NotificationChannel(
            channelId,
            "Capex-360 Push message",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            setShowBadge(true)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}

fun createRiasChannel(context: Context) {
    // If the API is 26 or greater, we need to create a NotificationChannel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // IMPORTANCE_MIN keeps pending-RIA notifications silent and out of the status bar.
        val channel = NotificationChannel(
            RIA_CHANNEL_ID,
            "Capex-360 Pending RIAs",
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            setShowBadge(true)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}

fun NotificationManager.showFirebaseNotification(
    context: Context,
    title: String?,
    body: String?,
    count: Int
) {
    val channelId = getPushChannelId(context.resources)

    val intent = Intent(context, RiaListActivity::class.java).apply {
        // If RiaListActivity is already in the task, the activities above it are closed.
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
    val pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
        PendingIntent.FLAG_ONE_SHOT)

    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val notificationBuilder = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notification_icon)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent)
        .setNumber(count)

    notify(0 /* ID of notification */, notificationBuilder.build())
}

/**
 * createPushChannel and showFirebaseNotification both read the id here, so the channel they create
 * and post to is the same.
 */
private fun getPushChannelId(resources: Resources) =
    resources.getString(R.string.default_notification_channel_id)

fun NotificationManager.showPendingRiasNotification(
    context: Context,
    count: Int
) {
    val intent = Intent(context, RiaListActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    val pendingIntent = PendingIntent.getActivity(
        context,
        0 /* Request code */,
        intent,
        PendingIntent.FLAG_ONE_SHOT
    )

    val notificationBuilder = NotificationCompat.Builder(context, RIA_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification_icon)
        .setContentTitle("Pending RIAs")
        .setContentText("You have $count pending RIAs")
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setNumber(count)

    notify(0 /* ID of notification */, notificationBuilder.build())
}

fun NotificationManager.cancelNotification() {
    cancel(0)
}
