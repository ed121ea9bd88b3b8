package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.view.View
import android.os.Build
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.testing.QueuedJobWork
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.addDevice
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.openDrawerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * Device management from the main screen's drawer: the account's devices as the server lists them, and suspending one;
 * this device suspended on the server is told so and signed out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [QueuedJobWork::class])
class DeviceJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun deviceListShowsTheAccountsDevicesAndSuspendsOne() {
        val dashboard = app.signIn()
        val session = App.appContext.sessionManager.activeSession!!
        // A second device of the same user: a new install, approved from this one, which then logs in
        val added = app.addDevice(dashboard)
        val appID = added.appID
        added.login()

        val devices = app.openDrawerItem(dashboard, R.string.settings_title_devices)
        val list = devices.findViewById<RecyclerView>(R.id.deviceList)
        idleUntil { list.adapter?.itemCount == 2 }
        // the list takes the screen below its button, as the window lays it out
        com.selrofen.enterprise.testing.frames()
        assertTrue(list.height > 0)

        // each row shows the device's type and name (its model); this install first, the other one with when it
        // last logged in (this year, not the clock's start) and the deactivate button
        for (row in 0..1) {
            val description = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.device_description)
            assertEquals("Android - ${Build.MANUFACTURER} ${Build.MODEL}", description.text.toString())
        }
        val other = list.findViewHolderForAdapterPosition(1)!!.itemView
        val lastLogin = other.findViewById<TextView>(R.id.device_lastLoginTimestamp).text.toString()
        assertTrue(lastLogin, lastLogin.startsWith(devices.getString(R.string.device_management_last_login_timestamp)))
        assertTrue(lastLogin, lastLogin.contains(Calendar.getInstance().get(Calendar.YEAR).toString()))
        click(other.findViewById(R.id.deactivate_button))
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idleUntil { QueuedJobWork.run(); list.adapter?.itemCount == 1 }
        assertTrue(session.deviceManager.getActiveDevices().none { it.appID == appID })
    }

    @Test
    fun deviceSuspendedOnTheServerIsToldAndSignedOut() {
        val dashboard = app.signIn()
        // The network's admin suspends this device: the server kicks its connection and refuses it from then on.
        app.server.suspendDevice(App.appContext.sessionManager.activeSession!!.appID)

        // The app's suspension monitor tells the user; OK signs out.
        val message = dashboard.getString(R.string.device_suspension_suspended)
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && shows(it.window!!.decorView, message) } }
        val alert = ShadowDialog.getShownDialogs().last { it.isShowing && shows(it.window!!.decorView, message) }
        alert.findViewById<View>(android.R.id.button1).performClick()
        idleUntil { !App.appContext.sessionManager.isLoggedIn }
        assertFalse(App.appContext.sessionManager.isLoggedIn)
    }

    private fun shows(view: View, text: String): Boolean = when (view) {
        is android.widget.TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }
}
