/*
 * Shows message sync progress in a full-screen, non-cancelable dialog. While started, it is
 * registered on the app's event bus and receives sticky SyncEvents on the main thread. Each event
 * updates the percentage text, the progress bar and an estimated time remaining. The dialog
 * dismisses itself when syncing stops or nothing is pending. The cancel button asks for
 * confirmation and then resets the app.
 */
package com.selrofen.enterprise.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseDialogFragment
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.networking.websockets.SyncEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class MessageSyncingDialog : BaseDialogFragment() {
    override val useFullScreenOnPhone = true

    override val useTabletDialogMinWidth = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back and outside taps cannot close it. It closes only through the sync-event dismiss
        // below; the reset button runs an app reset.
        setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_messages_syncing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.descriptionText).text =
            getString(
                R.string.message_syncing_desc,
                getString(
                    R.string.app_name
                )
            )
        view.findViewById<Button>(R.id.cancelButton).setOnClickListener {
            showAlertDialog(
                getString(R.string.message_syncing_cancel_title),
                getString(R.string.message_syncing_cancel_desc),
                false,
                getString(R.string.dialog_button_reset),
                { dialogInterface, _ ->
                    (activity?.application as? App)?.apply {
                        // The reset uses MESSAGE_SYNC_CANCELED. If the activity is gone or its
                        // application is not App, only the alert is dismissed.
                        resetApp(AppResetReason.MESSAGE_SYNC_CANCELED, true, true)
                    }
                    dialogInterface.dismiss()
                },
                getString(R.string.dialog_button_back),
                { dialogInterface, _ -> dialogInterface.dismiss() }
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop. Because the subscriber is sticky, the
        // most recent SyncEvent arrives right after subscribing.
        App.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    @Suppress("UNUSED")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    internal fun onSwitchboardSyncEvent(event: SyncEvent) {
        // Dismisses when sync is not running or nothing is pending. Checking pendingMessages for
        // zero also keeps the division below from dividing by zero.
        if (!event.isSyncing || event.pendingMessages == 0L) {
            dismiss()
            return
        }
        // With no message downloaded yet, the views keep their current content.
        if (event.messagesDownloaded == 0L) {
            return
        }

        activity?.runOnUiThread {
            // For example, 250 downloaded of 1000 pending gives 25.0, so the text shows "25%" and
            // the bar is set to 25.
            val percentage =
                (event.messagesDownloaded.toDouble() / event.pendingMessages.toDouble() * 100).toInt()
            view?.findViewById<TextView>(R.id.percentageText)?.text =
                "$percentage%"
            view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = percentage

            val remainingMessages = event.pendingMessages - event.messagesDownloaded
            // Remaining count times averageProcessTime is taken as milliseconds and truncated to
            // whole seconds. For example, 750 remaining × 20 = 15000 ms, which gives 15 s.
            val timeRemaining =
                TimeUnit.MILLISECONDS.toSeconds(((remainingMessages * event.averageProcessTime).toLong()))
            val formattedTime =
                if (timeRemaining <= 0) {
                    getString(R.string.ttl_label_seconds, 0)
                } else {
                    CoreUtils.formatTTLForLabel(
                        requireContext(),
                        timeRemaining,
                        true
                    )
                }
            view?.findViewById<TextView>(R.id.timeRemainingText)?.text =
                getString(R.string.message_syncing_time_remaining, formattedTime)
        }
    }
}
