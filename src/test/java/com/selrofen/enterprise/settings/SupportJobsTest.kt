package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.convo.privatechat.PrivateChatInfoActivity
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.addDevice
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.openDrawerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Blocked users and adding a device by its typed key, as the signed-in user meets them: a user blocked from the 1:1
 * chat info is listed in Privacy's blocked users and unblocked there; a new device of the account is approved from
 * the main screen's prompt and its code typed in. (Bug reports: the support screen has no report of its own; the
 * development build's reporter writes the app's reports to its log, which Support's log management shares, as
 * SettingsJobsTest runs it.)
 */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun userBlockedFromChatInfoIsUnblockedInBlockedUsers() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()

        // The 1:1 chat with bob, its info from the title bar; block, confirmed.
        val convo = openConversation(bob).requireActivity()
        convo.findViewById<View>(R.id.toolbar).performClick()
        val info = app.follow(convo, 1)
        assertTrue(info is PrivateChatInfoActivity)
        val user = SelrofenUser.getUserWithServerIDHash(bob.usernameHash)
        idleUntil { info.findViewById<View>(R.id.blockUserButton)?.isShown == true }
        info.findViewById<View>(R.id.blockUserButton).performClick()
        confirm()
        idleUntil { user.refreshFromDB(); user.isBlocked }

        // Settings > Privacy > Blocked users lists bob; tapping him and confirming unblocks him.
        val privacy = app.openDrawerItem(dashboard, R.string.settings_title_privacy_safety)
        val fragment = (privacy as FragmentActivity).supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat
        fragment.findPreference<Preference>(privacy.getString(R.string.pref_key_blocked_users))!!.performClick()
        val blocked = app.follow(privacy, 1)
        assertTrue(blocked is BlockedUsersActivity)
        val list = blocked.findViewById<RecyclerView>(R.id.blockedUsersList)
        idleUntil { list.adapter?.itemCount == 1 }
        com.selrofen.enterprise.testing.frames()
        assertTrue(list.height > 0)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        confirm()
        idleUntil { list.adapter?.itemCount == 0 && blocked.findViewById<View>(R.id.emptyMessage).visibility == View.VISIBLE }
        user.refreshFromDB()
        assertFalse(user.isBlocked)
    }

    @Test
    fun newDeviceIsApprovedByItsTypedKey() {
        val dashboard = app.signIn()
        // A new device of the account (an install of its own) waits for the account's keys; this app approves it from
        // the main screen's prompt, with the key the new device shows typed in and its fingerprint confirmed.
        val newDevice = app.addDevice(dashboard)

        // With the keys it got, the new device added itself: the server holds it as a device of the account.
        assertNull(newDevice.error)
        assertEquals(0, newDevice.added)
        assertEquals(2, app.server.deviceCount(app.email))
    }

    private fun confirm() {
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }
}
