package com.selrofen.enterprise.settings

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.google.android.material.navigation.NavigationView
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.util.showNotificationContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

        // Privacy: unlocked messages (which content previews need), screenshots, location sharing style
        val privacy = openSettings(dashboard, R.string.settings_title_privacy_safety)
        val unlock = pref<TwoStatePreference>(privacy, R.string.pref_key_unlock_messages)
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

        // Support: log management
        val support = openSettings(dashboard, R.string.settings_title_support)
        pref<Preference>(support, R.string.pref_key_manage_logs).performClick()
        assertTrue(app.follow(support, 1) is com.selrofen.enterprise.logs.LogManagementActivity)
    }

    /** Taps the drawer item titled [title] on the main screen; returns the screen it opens. */
    private fun openSettings(dashboard: Activity, title: Int): Activity {
        val menu = dashboard.findViewById<NavigationView>(R.id.navigationView).menu as MenuBuilder
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == dashboard.getString(title) }
        assertTrue(menu.performItemAction(item, 0))
        return app.follow(dashboard, 1)
    }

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
