/*
 * Builds a ringing incoming-call notification for one call group, identified by vGroupID, and
 * fixes it once at construction. The same id is sent to CallActionReceiver for three intents:
 * dismiss on swipe, answer, and decline. The answer and decline actions carry labels coloured from
 * theme attributes. The companion method creates the channel this notification posts to. That
 * channel must exist before posting on Android 8 and later, where the channel's sound and
 * vibration settings take the place of the builder's.
 */
package com.selrofen.enterprise.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.app.NotificationCompat

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ViewUtil

import java.util.concurrent.TimeUnit

import timber.log.Timber

class IncomingCallNotification(context: Context, vGroupID: String, description: String) :
    Notification {
    override val id: Int
        get() = -60
    override val tag: String
        get() = "IncomingCallNotification"
    /**
     * Assigned once, at the end of init; the notification does not change during the instance's
     * life.
     */
    override val notification: android.app.Notification

    init {
        val appName = context.getString(R.string.app_name)
        val contentTitle =
            context.getString(R.string.notification_incoming_call_description, appName)
        val buildFlavorText = BuildUtils.getBuildFlavorText()

        // This channel id must match the one created in installIncomingCallChannel, or the post
        // has no channel with ringtone settings.
        val builder = NotificationCompat.Builder(context, "com.selrofen.pro.calls.incoming").apply {
            setSmallIcon(R.drawable.ic_call_white)
            setContentTitle(contentTitle)
            setContentText(description)
            setSubText(buildFlavorText)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_CALL)
            // If the notification is reposted under the same id and tag, it does not ring or
            // vibrate again.
            setOnlyAlertOnce(true)
            // Local-only notifications are not bridged to other connected devices.
            setLocalOnly(true)
            // After 30 seconds (30,000 ms) the system cancels the notification by itself.
            setTimeoutAfter(TimeUnit.SECONDS.toMillis(30))
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            // The first 0 starts vibrating with no delay; after that the pattern alternates
            // one-second vibration and one-second pause.
            setVibrate(longArrayOf(0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000))

        }

        val pendingIntentDismiss = CallActionReceiver.getDismissIntent(context, vGroupID)
        builder.setDeleteIntent(pendingIntentDismiss)

        val answerLabel = context.getString(R.string.notification_action_answer)
        val answerString = SpannableString(answerLabel)
        // The colour span runs from index 0 to the end of the label, so the whole "answer" text
        // takes the colour from utility_2.
        answerString.setSpan(
            ForegroundColorSpan(
                ViewUtil.getAttributeColor(
                    context,
                    R.attr.utility_2
                )
            ), 0, answerString.length, 0
        )

        val pendingIntentAccept = CallActionReceiver.getAcceptIntent(context, vGroupID)
        // Actions appear in the order they are added: answer first, then decline.
        builder.addAction(R.drawable.ic_call_white, answerString, pendingIntentAccept)

        val declineLabel = context.getString(R.string.notification_action_decline)
        val declineString = SpannableString(declineLabel)
        declineString.setSpan(
            ForegroundColorSpan(
                ViewUtil.getAttributeColor(
                    context,
                    R.attr.utility_1
                )
            ), 0, declineString.length, 0
        )

        val pendingIntentDecline =
            CallActionReceiver.getDeclineIntent(context, vGroupID)
        builder.addAction(R.drawable.ic_call_end, declineString, pendingIntentDecline)

        // After building, the sound is set again directly on the Notification with ring-stream
        // audio attributes. This makes pre-channel devices play the default ringtone at ringer
        // volume.
        notification = builder.build().apply {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            audioStreamType = AudioManager.STREAM_RING
            audioAttributes =
                AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(
                        AudioAttributes.CONTENT_TYPE_SONIFICATION
                    ).build()
        }
    }

    companion object {
        /**
         * Creating a channel whose id already exists only updates its name and description. The
         * sound, vibration and importance chosen at first creation stay in place.
         */
        fun installIncomingCallChannel(context: Context) {
            Timber.d("Installing incoming call notification channel")

            val name = context.getString(R.string.notification_channel_incoming_calls_title)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("com.selrofen.pro.calls.incoming", name, importance).apply {
                description = context.getString(R.string.notification_channel_incoming_calls_desc)
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                vibrationPattern = longArrayOf(0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000)
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                enableLights(true)
                enableVibration(true)
                // Hides the launcher badge for incoming calls.
                setShowBadge(false)
            }

            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
