/*
 * Builds a one-time notification saying a call failed because versions do not match. It first
 * picks where a tap leads. Production builds that are not enterprise point to the Play Store page,
 * but fall back to the dashboard when no installed activity can open that link. All other builds
 * go straight to the dashboard. The chosen intent is wrapped in an immutable PendingIntent, and
 * the notification is built once on the server channel.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.util.BuildUtils

class IncompatibleCallNotification(context: Context) : Notification {

    override val id: Int
        get() = -80
    override val tag: String
        get() = "IncompatibleCallNotification"
    override val notification: android.app.Notification

    init {
        val appName = context.getString(R.string.app_name)
        val contentTitle =
            context.getString(R.string.notification_call_mismatch_title)
        val contentText = context.getString(R.string.dialog_message_call_version_outdated)
        val buildFlavorText = BuildUtils.getBuildFlavorText()
        // Declared var because the Play Store intent may be replaced by the dashboard fallback
        // below.
        var notificationIntent: Intent

        if (BuildUtils.isProductionVariant()
            && !SelrofenCore.isEnterprise()
        ) {
            // Non-enterprise production builds redirect to the Play Store
            val uri = context.getString(R.string.play_store_update_url, "com.selrofen.pro")
            notificationIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(uri)
            }
            // If packageManager is null, resolveInfo is null as well, so the dashboard fallback is
            // used.
            val packageManager: PackageManager? = context.packageManager
            val resolveInfo =
                packageManager?.let { notificationIntent.resolveActivity(it) }
            if (resolveInfo == null) {
                // No activities found to handle play store intent, redirect to
                // DashboardList
                notificationIntent = Intent(context, DashboardListActivity::class.java).apply {
                    action = System.currentTimeMillis().toString()
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            }
        } else {
            // Otherwise redirect to DashboardList
            notificationIntent = Intent(context, DashboardListActivity::class.java).apply {
                action = System.currentTimeMillis().toString()
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras, while the unique action keeps each dashboard intent distinct.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, "com.selrofen.pro.server").apply {
            setDefaults(android.app.Notification.DEFAULT_ALL)
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(contentTitle)
            setContentText(contentText)
            setSubText(buildFlavorText)
            setContentIntent(pendingIntent)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            // Reposting under the same id and tag updates the notification quietly instead of
            // alerting again.
            setOnlyAlertOnce(true)
            // Tapping opens the target and also removes the notification.
            setAutoCancel(true)
        }

        notification = builder.build()
    }
}
