package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.crypto.ECCurve
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.convo.privatechat.PrivateChatInfoActivity
import com.selrofen.enterprise.settings.sync.DeviceSyncActivity
import com.selrofen.enterprise.settings.sync.EnterFingerprintFragment
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.addDevice
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.openDrawerItem
import com.selrofen.utils.Base32Utils
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Blocked users, adding a device by its typed key, and bug reports, as the signed-in user meets them: a user blocked
 * from the 1:1 chat info is listed in Privacy's blocked users and unblocked there; a new device of the account is
 * approved from the main screen's prompt and its code typed in; a report of the app's code reaches its reporter.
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
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        confirm()
        idleUntil { list.adapter?.itemCount == 0 && blocked.findViewById<View>(R.id.emptyMessage).visibility == View.VISIBLE }
        user.refreshFromDB()
        assertFalse(user.isBlocked)
    }

    @Test
    fun newDeviceIsApprovedByItsTypedKey() {
        val dashboard = app.signIn()
        // A new device of the account signs in (addDevice.php from its install); it shows its key for typing in.
        app.addDevice("New phone", "new")
        val newDeviceKey = Base32Utils.toBase32String(App.appContext.keyGenerator.generateRandomECKey(ECCurve.p521())!!.pubData)

        // The main screen asks whether the user signed in there; approved, the device sync screen opens.
        val main = dashboard as FragmentActivity
        idleUntil { (main.supportFragmentManager.findFragmentByTag("DeviceSyncPromptDialogFragment") as? DeviceSyncPromptDialogFragment)?.dialog?.isShowing == true }
        val prompt = main.supportFragmentManager.findFragmentByTag("DeviceSyncPromptDialogFragment") as DeviceSyncPromptDialogFragment
        (prompt.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val sync = app.follow(main, 1)
        assertTrue(sync is DeviceSyncActivity)

        // No camera here: the code is typed in; the fingerprint both devices show is confirmed by its first 6 characters.
        sync.findViewById<View>(R.id.enterCodeManuallyButton).performClick()
        idle()
        val entry = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(entry.window!!.decorView)!!.setText(newDeviceKey)
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val syncActivity = sync as FragmentActivity
        idleUntil { syncActivity.supportFragmentManager.findFragmentByTag(EnterFingerprintFragment::class.java.simpleName)?.view != null }
        val fingerprint = syncActivity.supportFragmentManager.findFragmentByTag(EnterFingerprintFragment::class.java.simpleName)!!
        val code = fingerprint.requireArguments().getString("fingerprint")!!.substring(0, 6)
        sync.findViewById<EditText>(R.id.fingerprintInput).setText(code)
        sync.findViewById<View>(R.id.submitButton).performClick()
        idleUntil(60_000) { sync.isFinishing }
    }

    @Test
    fun bugReportOfTheAppReachesItsReporter() {
        app.start()
        app.launch()
        assertTrue(SelrofenBugReporter.isEnabled())
        // the development build's reporter writes it to the log, with its stack trace
        SelrofenBugReporter.report(Exception("report from the app ${app.server.port}"))
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("report from the app ${app.server.port}") && it.msg.contains("SupportJobsTest") })
    }

    private fun confirm() {
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
