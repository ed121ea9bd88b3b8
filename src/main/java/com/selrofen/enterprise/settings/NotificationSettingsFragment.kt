/*
 * Shows notification settings by binding six switch preferences from the settings XML to the
 * active session's settings, the app switchboard and the cached conversations. onCreatePreferences
 * attaches the change listeners. onStart and the delayed callbacks rebuild each switch's checked,
 * visible and enabled state through the refresh methods, which treat the "all notifications"
 * switch as the master. Turning content previews on first shows a warning dialog, and updateConvos
 * then writes the flag to every cached conversation off the main thread. While started, the
 * fragment is subscribed through App, so config events re-run the content refresh.
 */
package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.os.Bundle
import androidx.preference.SwitchPreference
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.base.dialog.AlertDialogFragment
import com.selrofen.enterprise.util.runDelayedOnUiThread
import com.selrofen.session.Session
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class NotificationSettingsFragment : BaseSettingsFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = NotificationSettingsFragment()
    }

    /**
     * Lazy, so the app-wide repository is looked up only when updateConvos first runs.
     */
    private val convoRepository: ConvoRepository by lazy {
        App.appContext.convoRepository
    }

    /**
     * Each lazy lookup throws through !! if the key is missing from the inflated XML, so it must
     * not run before setPreferencesFromResource. onStart is safe because it returns early in the
     * same no-session case that skips inflation here.
     */
    private val notificationsPreference by lazy {
        findPreference<SwitchPreference>(getString(R.string.pref_key_notifications_all))!!
    }
    private val roomNotificationsPreference by lazy {
        findPreference<SwitchPreference>(getString(R.string.pref_key_notifications_room))!!
    }
    private val inAppNotificationsPreference by lazy {
        findPreference<SwitchPreference>(getString(R.string.pref_key_in_app_notifications))!!
    }
    private val anonymousNotificationsPreference by lazy {
        findPreference<SwitchPreference>(getString(R.string.pref_key_notifications_anonymous))!!
    }
    private val notificationContentPreference by lazy {
        findPreference<SwitchPreference>(getString(R.string.pref_key_notifications_content))!!
    }
    private val backgroundConnectionPreference by lazy {
        findPreference<SwitchPreference>(getString(R.string.pref_key_background_connection))!!
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, key: String?) {
        // Without an active session nothing is inflated and no listeners are attached.
        val activeSession = SelrofenSession.getActiveSession() ?: return
        Timber.d("Starting settings with key: $key")
        setPreferencesFromResource(R.xml.settings, key)

        notificationsPreference.setOnPreferenceChangeListener { _, newValue ->
            activeSession.settings.setAllNotificationsEnabled(newValue as Boolean)
            // The listener runs before the switch stores its new value, and the refreshes read
            // notificationsPreference.isChecked, so the 100 ms delay lets them see the value that
            // was just chosen.
            runDelayedOnUiThread(100L) {
                refreshAllNotificationsPreferences(activeSession)
                refreshRoomNotificationPreference(activeSession)
                refreshInAppNotificationPreference()
                refreshAnonymousNotificationPreference(activeSession)
                refreshNotificationContentPreference(activeSession)
            }
            true
        }
        roomNotificationsPreference.setOnPreferenceChangeListener { _, newValue ->
            activeSession.settings.setRoomNotificationsEnabled(!(newValue as Boolean))
            true
        }
        notificationContentPreference.setOnPreferenceChangeListener { _, newValue ->
            val isEnabled = notificationContentPreference.isChecked
            // If they're trying to turn it on, first warn them about the implications
            if (!isEnabled && newValue as Boolean) {
                // Both buttons share this listener; only the positive button applies the change,
                // and every click dismisses the dialog.
                val dialogClickListener = { dialog: DialogInterface, which: Int ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        updateConvos(activeSession, newValue)
                    }
                    dialog.dismiss()
                }
                AlertDialogFragment.newInstance(
                    getString(R.string.dialog_title_warning),
                    getString(R.string.msg_notification_content_warning)
                )
                    .setPositiveButtonText(getString(R.string.dialog_button_ok))
                    .setPositiveButtonListener(dialogClickListener)
                    .setNegativeButtonText(getString(R.string.dialog_button_cancel))
                    .setNegativeButtonListener(dialogClickListener)
                    .show(childFragmentManager, AlertDialogFragment::class.simpleName)
            } else {
                // Switching previews off applies at once, with no warning.
                updateConvos(activeSession, newValue)
            }
            // Return false (don't update preference), it's handled in updateConvos
            false
        }
        anonymousNotificationsPreference.setOnPreferenceChangeListener { _, newValue ->
            activeSession.settings.setAnonymousNotificationsEnabled(newValue as Boolean)
            // Only the content switch is refreshed, because its enabled state depends on the
            // anonymous setting.
            runDelayedOnUiThread(100L) {
                refreshNotificationContentPreference(activeSession)
            }
            true
        }
        // Both summaries are formatted with the app name.
        inAppNotificationsPreference.summaryOn =
            getString(R.string.pref_summary_in_app_notifications_on, getString(R.string.app_name))
        inAppNotificationsPreference.summaryOff =
            getString(R.string.pref_summary_in_app_notifications_off, getString(R.string.app_name))
        // This switch writes to the switchboard instead of the session settings.
        backgroundConnectionPreference.setOnPreferenceChangeListener { _, newValue ->
            App.appContext.switchboard.allowBackgroundConnection = newValue as Boolean
            true
        }
    }

    /**
     * Saves the session flag at once and shows progress. It then copies the flag into each
     * conversation in the repository cache and re-adds it on an io thread. After a further 200 ms,
     * it dismisses the progress and checks the switch on the main thread. Setting isChecked in
     * code does not call the change listener, so this does not loop back into the listener above.
     */
    private fun updateConvos(activeSession: Session, newValue: Any) {
        activeSession.settings.setNotificationContentEnabled(newValue as Boolean)
        showProgress(getString(R.string.dialog_message_updating))
        Completable.fromRunnable {
            convoRepository.cache.forEach {
                with(it) {
                    setNotificationContentEnabled(newValue)
                    convoRepository.add(this)
                }
            }
        }
            .subscribeOn(Schedulers.io())
            // Have a little delay
            .delay(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                dismissProgress()
                notificationContentPreference.isChecked = newValue
            }.subscribe()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unsubscribe in onStop, so config events reach this fragment only while
        // it is started.
        App.subscribe(this)
        (activity as BaseActivity?)?.supportActionBar?.title = getString(R.string.settings_title_notifications)

        val activeSession = SelrofenSession.getActiveSession() ?: return
        // The all-notifications refresh must run first, because every later refresh reads its
        // checked state.
        refreshAllNotificationsPreferences(activeSession)
        refreshRoomNotificationPreference(activeSession)
        refreshInAppNotificationPreference()
        refreshAnonymousNotificationPreference(activeSession)
        refreshNotificationContentPreference(activeSession)
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    fun refreshAllNotificationsPreferences(session: Session) {
        notificationsPreference.isChecked = session.settings.areAllNotificationsEnabled()
    }

    /**
     * The other switches depend on the master switch, so it should already be refreshed.
     */
    fun refreshRoomNotificationPreference(session: Session) {
        // Inverted relative to the stored room notifications setting
        roomNotificationsPreference.isVisible = notificationsPreference.isChecked
        roomNotificationsPreference.isEnabled = notificationsPreference.isChecked
        // For example, if the stored room notifications are enabled (true), the switch shows
        // unchecked.
        roomNotificationsPreference.isChecked = !session.settings.areRoomNotificationsEnabled()
    }

    fun refreshInAppNotificationPreference() {
        inAppNotificationsPreference.isVisible = notificationsPreference.isChecked
        inAppNotificationsPreference.isEnabled = notificationsPreference.isChecked
    }

    fun refreshAnonymousNotificationPreference(session: Session) {
        anonymousNotificationsPreference.isVisible = notificationsPreference.isChecked
        anonymousNotificationsPreference.isEnabled = notificationsPreference.isChecked
        // When unlock messages are off, the anonymous switch stays disabled even with the master
        // switch on, and its off-summary explains the lock requirement.
        if (!session.settings.isUnlockMessagesEnabled) {
            anonymousNotificationsPreference.summaryOff =
                getString(R.string.pref_summary_notifications_anonymous_disabled_locks)
            anonymousNotificationsPreference.isEnabled = false
        }
    }

    /**
     * Decides whether the content switch is usable and picks its summary. It reads the master
     * switch, the SelrofenConfig preview flag and two session settings.
     */
    fun refreshNotificationContentPreference(session: Session) {
        val isNotificationsEnabled = notificationsPreference.isChecked
        val isAdminPreviewsEnabled = SelrofenConfig.areNotificationPreviewsEnabled()
        val isUnlockMessagesEnabled = session.settings.isUnlockMessagesEnabled
        val isAnonymousNotificationsEnabled = session.settings.isAnonymousNotificationsEnabled

        notificationContentPreference.isVisible = isNotificationsEnabled
        // Content previews need notifications on, previews allowed by SelrofenConfig, unlock messages
        // on and anonymous notifications off; if any one fails the switch is disabled.
        notificationContentPreference.isEnabled = isNotificationsEnabled && isAdminPreviewsEnabled
                && isUnlockMessagesEnabled && !isAnonymousNotificationsEnabled

        // For example, with the master on, previews allowed and unlock messages on, enabling
        // anonymous notifications makes this false, so the anonymous-specific off-summary is
        // chosen below.
        if (notificationContentPreference.isEnabled) {
            notificationContentPreference.summaryOn =
                getString(R.string.pref_summary_notifications_content_on)
            notificationContentPreference.summaryOff =
                getString(R.string.pref_summary_notifications_content_off)
        } else {
            // If the admin doesn't allow them, ensure its disabled
            if (notificationContentPreference.isChecked && !isAdminPreviewsEnabled) {
                notificationContentPreference.isChecked = false
            }
            // The reasons are checked in order: admin, then locks, then anonymous. If only the
            // master switch is off, no branch matches and the current summaryOff is kept.
            if (!isAdminPreviewsEnabled) {
                notificationContentPreference.summaryOff =
                    getString(R.string.pref_summary_notifications_content_disabled_admin)
            } else if (!isUnlockMessagesEnabled) {
                notificationContentPreference.summaryOff =
                    getString(R.string.pref_summary_notifications_content_disabled_locks)
            } else if (isAnonymousNotificationsEnabled) {
                notificationContentPreference.summaryOff =
                    getString(R.string.pref_summary_notifications_content_disabled_anon)
            }
        }
    }

    /**
     * Called by EventBus when the config changes. It may not be on the main thread, so the refresh
     * is posted to the UI thread.
     */
    @Subscribe
    fun onAppConfigChanged(event: SelrofenConfig.Event) {
        val activeSession = SelrofenSession.getActiveSession()
        // Skips the refresh when the fragment is detached or no session exists, since the refresh
        // reads resources and preferences.
        if (isAdded && activity != null && context != null && activeSession != null) {
            requireActivity().runOnUiThread {
                refreshNotificationContentPreference(activeSession)
            }
        }
    }
}
