package com.selrofen.enterprise.settings

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import java.io.File
import org.robolectric.Shadows.shadowOf
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import org.robolectric.shadows.ShadowDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.openDrawerItem
import com.selrofen.enterprise.testing.rows
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.util.showNotificationContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The settings screens as the signed-in user reaches them: the main screen's drawer opens each in SettingsActivity,
 * a preference is changed there as a tap does, and the code that uses it reads the new value back.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun privacyAndNotificationSettingsAreSavedAndRead() {
        val dashboard = app.signIn()
        val context = dashboard.applicationContext
        val settings = App.appContext.sessionManager.activeSession!!.settings

        // Privacy: unlocked messages (which content previews need), screenshots, location sharing style, overlays
        val privacy = openSettings(dashboard, R.string.settings_title_privacy_safety)
        // the overlays switch allows them; it is off, and the app reads it so once the screen has opened
        val overlays = pref<TwoStatePreference>(privacy, R.string.pref_key_tapjacking)
        assertEquals("Allow screen overlays", overlays.title)
        assertFalse(overlays.isChecked)
        assertTrue(PreferenceUtil.preventOverlays(context))
        val unlock = pref<TwoStatePreference>(privacy, R.string.pref_key_unlock_messages)
        // the privacy screen shows its own settings, not the notifications'
        assertNull(((privacy as FragmentActivity).supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat)
            .findPreference<Preference>(privacy.getString(R.string.pref_key_notifications_all)))
        if (!unlock.isChecked) unlock.performClick()
        idleUntil { unlock.isChecked }
        assertTrue(settings.isUnlockMessagesEnabled)

        val blocked = PreferenceUtil.areScreenshotsDisabled(context)
        pref<TwoStatePreference>(privacy, R.string.pref_key_screenshots).performClick()
        assertEquals(!blocked, PreferenceUtil.areScreenshotsDisabled(context))
        // A screen opened now is secured (or not) by the new value
        val next = openSettings(dashboard, R.string.settings_title_privacy_safety)
        assertEquals(!blocked, next.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        val location = pref<ListPreference>(next, R.string.pref_key_location_render_type)
        choose(location, MapRenderStyle.LINKS.value.toString())
        assertEquals(MapRenderStyle.LINKS, PreferenceUtil.getMapRenderStyle(context))

        // turned on, overlays are allowed, and the switch says what that does
        pref<TwoStatePreference>(next, R.string.pref_key_tapjacking).performClick()
        assertFalse(PreferenceUtil.preventOverlays(context))
        val shown = (openSettings(dashboard, R.string.settings_title_privacy_safety) as FragmentActivity)
            .supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat
        shown.scrollToPreference(shown.getString(R.string.pref_key_tapjacking))
        assertTrue(texts(shown.listView).contains("Selrofen takes taps while another app draws over it"))

        // Notifications: message content previews, confirmed in the warning dialog
        val notifications = openSettings(dashboard, R.string.settings_title_notifications)
        val content = pref<TwoStatePreference>(notifications, R.string.pref_key_notifications_content)
        if (content.isChecked) {
            content.performClick()
            idleUntil { !content.isChecked }
        }
        assertFalse(showNotificationContent(settings))
        content.performClick()
        SignedInApp.idle()
        val warning = (notifications as FragmentActivity).supportFragmentManager.fragments
            .first { it is PreferenceFragmentCompat }.childFragmentManager.fragments.single()
        ((warning as androidx.fragment.app.DialogFragment).dialog as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { content.isChecked }
        assertTrue(settings.isNotificationContentEnabled)
        assertTrue(showNotificationContent(settings))
    }

    @Test
    fun privacyScreensAndSupportOpenAndWork() {
        val dashboard = app.signIn()

        val privacy = openSettings(dashboard, R.string.settings_title_privacy_safety)
        // Secure shredder: confirmed, it runs to its end
        pref<Preference>(privacy, R.string.pref_key_secure_shredder).performClick()
        val shredder = app.follow(privacy, 1)
        assertTrue(shredder is SecureShredderActivity)
        shredder.findViewById<View>(R.id.manualShredButton).performClick()
        SignedInApp.idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(60_000) { shredder.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0 }
    }

    @Test
    fun logFilesAreWrittenListedSharedAndDeleted() {
        val dashboard = app.signIn()
        val written = File(dashboard.filesDir, "logs")

        // File logs are on: the app's lines since its start are in the file the screen lists
        var logs = openLogs(dashboard)
        val enabled = logs.findViewById<CompoundButton>(R.id.preferenceSwitch)
        assertTrue(enabled.isChecked)
        val row = logRows(logs).single()
        val file = written.listFiles()!!.single()
        assertEquals(file.name, row.findViewById<TextView>(R.id.fileNameText).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.fileSizeText).text.isNotEmpty())
        assertFalse(logs.findViewById<View>(R.id.emptyView).isShown)

        // Share: the chooser carries the file, named, with its lines
        row.findViewById<View>(R.id.shareButton).performClick()
        val chooser = shadowOf(logs).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals(file.name, shared.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(shared.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(logs.contentResolver.openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.reader().readText() }.contains("Creating application"))

        // Off, then delete: the list is empty, and the lines the app logs meanwhile (a screen opened) are not written
        enabled.performClick()
        assertFalse(enabled.isChecked)
        row.findViewById<View>(R.id.deleteButton).performClick()
        assertTrue(logRows(logs).isEmpty())
        assertFalse(file.exists())
        assertTrue(logs.findViewById<View>(R.id.emptyView).isShown)
        openSettings(dashboard, R.string.settings_title_notifications)
        logs = openLogs(dashboard)
        assertFalse(logs.findViewById<CompoundButton>(R.id.preferenceSwitch).isChecked)
        assertTrue(logRows(logs).isEmpty())
        assertTrue(written.listFiles().isNullOrEmpty())

        // On again: they are
        logs.findViewById<CompoundButton>(R.id.preferenceSwitch).performClick()
        openSettings(dashboard, R.string.settings_title_notifications)
        assertEquals(1, logRows(openLogs(dashboard)).size)
    }

    /** Opens Support, then its log management screen. */
    private fun openLogs(dashboard: Activity): Activity {
        val support = openSettings(dashboard, R.string.settings_title_support)
        pref<Preference>(support, R.string.pref_key_manage_logs).performClick()
        return app.follow(support, 1).also { assertTrue(it is com.selrofen.enterprise.logs.LogManagementActivity) }
    }

    /** The rows the log management screen shows, as its window lays them out. */
    private fun logRows(logs: Activity): List<View> {
        SignedInApp.idle()
        val list = logs.findViewById<ViewGroup>(R.id.logsList)
        val rows = rows(list)
        // an empty list gives its place to the empty view
        return if (list.isShown) rows else emptyList()
    }

    /** Taps the drawer item titled [title] on the main screen; returns the screen it opens. */
    private fun openSettings(dashboard: Activity, title: Int): Activity = app.openDrawerItem(dashboard, title)

    private fun <T : Preference> pref(screen: Activity, key: Int): T {
        val fragment = (screen as FragmentActivity).supportFragmentManager.fragments.first { it is PreferenceFragmentCompat }
        return (fragment as PreferenceFragmentCompat).findPreference<T>(screen.getString(key))!!
    }

    /** Picks [value] as the list dialog does: the value is kept when the preference's listener accepts it. */
    private fun choose(list: ListPreference, value: String) {
        if (list.callChangeListener(value)) list.value = value
        SignedInApp.idle()
    }
}
