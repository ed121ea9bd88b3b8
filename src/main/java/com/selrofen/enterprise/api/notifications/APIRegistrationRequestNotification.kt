/*
 * Builds a high-priority notification that asks the user to finish API pairing with another app,
 * whose name goes into the title. All configuration happens once in init on a
 * NotificationCompat.Builder bound to the "com.selrofen.pro.server" channel. Reading the
 * notification property calls build() again each time. Tapping the notification opens
 * SelrofenAPIActivity with the requesting package name in the "pairingApp" extra. Dismissing it
 * sends the anonymous dismiss intent from MessageActionReceiver, and setAutoCancel removes it once
 * it is tapped.
 */
package com.selrofen.enterprise.api.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.selrofen.enterprise.R
import com.selrofen.enterprise.api.ui.SelrofenAPIActivity
import com.selrofen.enterprise.notifications.MessageActionReceiver
import com.selrofen.enterprise.notifications.Notification
import com.selrofen.enterprise.util.BuildUtils

class APIRegistrationRequestNotification (
    private val context: Context,
    appName: String,
    packageName: String
) : Notification {

    /**
     * The id is fixed, so every instance of this class carries the same id and tag pair.
     */
    override val id: Int = -20
    override val tag = "ServerMessageNotification"

    private val builder: NotificationCompat.Builder = NotificationCompat.Builder(
        context,
        "com.selrofen.pro.server"
    )

    /**
     * A new android.app.Notification is built from the configured builder on every read, so it is
     * not cached.
     */
    override val notification: android.app.Notification
        get() {
            return builder.build()
        }

    init {
        val appNameTest = appName

        // Define primary notification characteristics
        val notificationContentTitle = context.getString(
            R.string.selrofen_api_notification_pair_title, appNameTest)
        val notificationContent = context.getString(
            R.string.selrofen_api_notification_pair_message)

        val subText = BuildUtils.getBuildFlavorText()

        // Prepare big text style
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(notificationContentTitle)
            .setSummaryText(notificationContent)

        val intent = Intent(context, SelrofenAPIActivity::class.java)
        // A PendingIntent is matched with Intent.filterEquals, which compares the action but not
        // the extras. A unique timestamp action therefore gives each request its own
        // PendingIntent. Without it, FLAG_UPDATE_CURRENT with request code 0 would overwrite the
        // "pairingApp" extra of an earlier pending pairing notification.
        intent.action = System.currentTimeMillis().toString()
        intent.putExtra("pairingApp", packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // FLAG_IMMUTABLE stops the app that receives the PendingIntent from filling in or changing
        // the intent before it is sent.
        val pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Create new intent for when the notification is dismissed
        val dismissIntent = MessageActionReceiver.getDismissAnonymousIntent(context)

        builder.apply {
            setDefaults(NotificationCompat.DEFAULT_ALL)
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(notificationContentTitle)
            setContentText(notificationContent)
            setSubText(subText)
            setTicker(notificationContent)
            setStyle(bigTextStyle)
            setContentIntent(pending)
            setDeleteIntent(dismissIntent)
            priority = NotificationCompat.PRIORITY_HIGH
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
            build()
        }
    }
}
