package com.selrofen.enterprise.status

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.navigation.NavigationView
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.closeAccount.CloseAccountActivity
import com.selrofen.enterprise.registration.ChangePasswordActivity
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.openDrawerItem
import com.selrofen.networking.model.CheckAccountRequest
import com.selrofen.networking.model.UserState
import com.selrofen.session.PasswordAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The signed-in user's account: the drawer header opens My account (name, shown status), the password is changed
 * from there, and the account is closed from Support, as the screens do it.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun myAccountShowsTheUserAndSavesTheShownStatus() {
        val dashboard = app.signIn()
        val account = openMyAccount(dashboard)
        // the account's name: it was registered with its email and no other name
        assertEquals(app.email, account.findViewById<TextView>(R.id.userProfileName).text.toString())

        val shown = PreferenceUtil.isPresenceEnabled(account)
        account.findViewById<View>(R.id.showMyStatusLayout).performClick()
        assertEquals(!shown, account.findViewById<SwitchCompat>(R.id.showMyStatusSwitch).isChecked)
        assertEquals(!shown, PreferenceUtil.isPresenceEnabled(account))
    }

    @Test
    fun changePasswordRefusesAWrongOneThenChangesIt() {
        val dashboard = app.signIn()
        val account = openMyAccount(dashboard)
        account.findViewById<View>(R.id.changePasswordLayout).performClick()
        val change = app.follow(account, 1)
        assertTrue(change is ChangePasswordActivity)
        val newPassword = "Battery-Staple-77"

        submit(change, "Wrong-Password-1", newPassword)
        val error = change.findViewById<TextView>(R.id.errorText)
        idleUntil { error.visibility == View.VISIBLE }
        assertFalse(change.isFinishing)

        submit(change, app.password, newPassword)
        idleUntil(60_000) { change.isFinishing }
        val sessions = App.appContext.sessionManager
        assertTrue(sessions.authenticateUserLocal(PasswordAuth(newPassword)))
        assertFalse(sessions.authenticateUserLocal(PasswordAuth(app.password)))
    }

    @Test
    fun closeAccountRemovesItOnTheServer() {
        val dashboard = app.signIn()
        val support = app.openDrawerItem(dashboard, R.string.settings_title_support)
        val fragment = (support as FragmentActivity).supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat
        fragment.findPreference<androidx.preference.Preference>(support.getString(R.string.pref_key_close_account))!!.performClick()
        val close = app.follow(support, 1)
        assertTrue(close is CloseAccountActivity)

        // reason, the helpful articles, then the password and the final button
        close.findViewById<CheckBox>(R.id.checkbox_reason1).isChecked = true
        close.findViewById<Button>(R.id.continueButton).performClick()
        SignedInApp.idle()
        close.findViewById<Button>(R.id.continueButton).performClick()
        SignedInApp.idle()
        close.findViewById<EditText>(R.id.passwordInput).setText("Wrong-Password-1")
        close.findViewById<Button>(R.id.closeAccountButton).performClick()
        SignedInApp.idle()
        val other = app.otherDevice()
        assertEquals(UserState.REGISTERED_EMAIL, other.client.selrofenRestAPI.checkAccount(CheckAccountRequest(app.email)).blockingGet().userState)

        close.findViewById<EditText>(R.id.passwordInput).setText(app.password)
        close.findViewById<Button>(R.id.closeAccountButton).performClick()
        idleUntil(60_000) {
            other.client.selrofenRestAPI.checkAccount(CheckAccountRequest(app.email)).blockingGet().userState == UserState.NOT_REGISTERED
        }
    }

    private fun submit(change: Activity, old: String, new: String) {
        change.findViewById<EditText>(R.id.oldPasswordEditText).setText(old)
        change.findViewById<EditText>(R.id.newPasswordEditText).setText(new)
        change.findViewById<EditText>(R.id.passwordConfirmEditText).setText(new)
        val submit = change.findViewById<Button>(R.id.submitButton)
        assertTrue(submit.isEnabled)
        submit.performClick()
    }

    /** Taps the drawer header of the main screen, which opens My account. */
    private fun openMyAccount(dashboard: Activity): Activity {
        dashboard.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).performClick()
        return app.follow(dashboard, 1).also { assertTrue(it is MyAccountActivity) }
    }
}
