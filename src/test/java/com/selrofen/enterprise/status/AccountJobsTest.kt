/*
 * Robolectric tests that drive the signed-in app through the My account and Support screens, then
 * check each effect both on the device and, through a second client's requests, on the server.
 * Each test signs in, reaches a screen by clicking, and gets the screen that click opened from
 * app.follow, checked by its type. Server work finishes asynchronously, so results are polled with
 * idleUntil rather than asserted straight after a click. openMyAccount, enterPhoneNumber and
 * submit are the UI steps the tests share.
 */
package com.selrofen.enterprise.status

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.closeAccount.CloseAccountActivity
import com.selrofen.enterprise.registration.ChangePasswordActivity
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.frames
import com.selrofen.enterprise.testing.openDrawer
import com.selrofen.enterprise.testing.openDrawerItem
import com.selrofen.enterprise.testing.views
import com.selrofen.networking.model.GetUserProfileRequest
import com.selrofen.networking.model.GetUserProfileResponse
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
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

        // The starting state is read from the preference rather than assumed, so the test holds
        // for either default; a click on the row layout, not on the switch itself, must flip both
        // the switch and the stored value.
        val shown = PreferenceUtil.isPresenceEnabled(account)
        account.findViewById<View>(R.id.showMyStatusLayout).performClick()
        assertEquals(!shown, account.findViewById<SwitchCompat>(R.id.showMyStatusSwitch).isChecked)
        assertEquals(!shown, PreferenceUtil.isPresenceEnabled(account))
    }

    /**
     * NATIVE graphics mode gives real pixels to Bitmap compress, decode and getPixel, which the
     * colour check and the screenshot need; the long timeout covers the polling loops.
     */
    @Test(timeout = 300_000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profilePictureAndPhoneNumberGoToTheServer() {
        val dashboard = app.signIn()
        val account = openMyAccount(dashboard)
        val other = app.otherDevice()
        // The active session's usernameHash names this account in the other client's profile
        // request; the !! fails the test if no session is active.
        val me = App.appContext.sessionManager.activeSession!!.usernameHash
        // what another device reads back, as RefreshUserProfileService asks for it
        val profile = { other.client.selrofenRestAPI.getUserProfile(GetUserProfileRequest(me, 0L)).blockingGet() }

        // a picture on the device, handed back by the device's document picker
        val picked = File(account.cacheDir, "me.png")
        // A 64×64 bitmap filled red, written as PNG; PNG is lossless, so the quality argument has
        // no effect.
        picked.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        account.findViewById<View>(R.id.editProfileImageButton).performClick()
        // The shadow records the picker intent instead of launching it, and the test then answers
        // it with RESULT_OK and the file's Uri.
        val pick = shadowOf(account).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idleUntil { profile().profileImageBytes?.isNotEmpty() == true }
        val image = profile().profileImageBytes!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The centre pixel is checked against ranges rather than exact 255/0/0, so an image
        // re-encoded on its way to the server still passes while it stays clearly red.
        val pixel = image.getPixel(32, 32)
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50)

        // a number that is not one is refused, then a number with its country code is kept
        enterPhoneNumber(account, "12")
        // "12" must not reach the server; takeIf maps an empty string to null, so a missing number
        // and an empty one both count as refused.
        assertEquals(null, profile().phoneNumber?.takeIf { it.isNotEmpty() })
        enterPhoneNumber(account, "+1 650 253 0000")
        // Worked case: "+1 650 253 0000" is stored with the country code split off and the spaces
        // dropped, giving phoneNumber "6502530000" and countryCode "1".
        idleUntil { profile().phoneNumber == "6502530000" }
        assertEquals("1", profile().countryCode)
        val shown = account.findViewById<TextView>(R.id.addPhoneNumberText)
        // The screen joins them as "+", the country code, a space, then the national digits.
        idleUntil { shown.text.toString() == "+1 6502530000" }
        // the screen at phone size, for a look, as the window lays it out
        frames()
        val root = account.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must be laid out by the
        // frames() call above before it is drawn.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) }
        // The path is relative to the test's working directory; mkdirs does nothing when the
        // folder already exists.
        File("target/screens").mkdirs()
        File("target/screens/my-account.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun enterPhoneNumber(account: Activity, typed: String) {
        account.findViewById<View>(R.id.addPhoneNumberLayout).performClick()
        // Idling before reading the latest dialog lets it be shown first; the cast fails if the
        // latest dialog is of another type.
        SignedInApp.idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The text goes into the first EditText found in the dialog's view tree.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(typed)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the positive button lets its work run before the caller checks the server.
        SignedInApp.idle()
    }

    @Test
    fun changePasswordRefusesAWrongOneThenChangesIt() {
        val dashboard = app.signIn()
        val account = openMyAccount(dashboard)
        account.findViewById<View>(R.id.changePasswordLayout).performClick()
        val change = app.follow(account, 1)
        assertTrue(change is ChangePasswordActivity)
        val newPassword = "Battery-Staple-77"

        // A wrong old password must show errorText and keep the screen open; the error is polled
        // because the check takes time to answer.
        submit(change, "Wrong-Password-1", newPassword)
        val error = change.findViewById<TextView>(R.id.errorText)
        idleUntil { error.visibility == View.VISIBLE }
        assertFalse(change.isFinishing)

        submit(change, app.password, newPassword)
        // Finishing the activity is the sign that the change went through; it may take up to 60
        // seconds.
        idleUntil(60_000) { change.isFinishing }
        val sessions = App.appContext.sessionManager
        // The new password must unlock the local session and the old one must not, which shows the
        // change reached the local store as well.
        assertTrue(sessions.authenticateUserLocal(PasswordAuth(newPassword)))
        assertFalse(sessions.authenticateUserLocal(PasswordAuth(app.password)))
    }

    @Test
    fun closeAccountRemovesItOnTheServer() {
        val dashboard = app.signIn()
        val support = app.openDrawerItem(dashboard, R.string.settings_title_support)
        // The Support screen hosts a PreferenceFragmentCompat, and the close-account preference is
        // found by its key string and clicked as a tap would.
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
        // After the wrong password the account must still exist: the other client still sees
        // REGISTERED_EMAIL for this email.
        assertEquals(UserState.REGISTERED_EMAIL, other.client.selrofenRestAPI.checkAccount(CheckAccountRequest(app.email)).blockingGet().userState)

        close.findViewById<EditText>(R.id.passwordInput).setText(app.password)
        close.findViewById<Button>(R.id.closeAccountButton).performClick()
        // the user leaves the app before the request is handled: its answer comes while the screen is stopped
        app.toBackground(close)
        idleUntil(60_000) {
            other.client.selrofenRestAPI.checkAccount(CheckAccountRequest(app.email)).blockingGet().userState == UserState.NOT_REGISTERED
        }
        assertFalse("the app's session is reset once the account is closed", App.appContext.sessionManager.isLoggedIn)
    }

    private fun submit(change: Activity, old: String, new: String) {
        change.findViewById<EditText>(R.id.oldPasswordEditText).setText(old)
        change.findViewById<EditText>(R.id.newPasswordEditText).setText(new)
        change.findViewById<EditText>(R.id.passwordConfirmEditText).setText(new)
        val submit = change.findViewById<Button>(R.id.submitButton)
        // The button is checked to be enabled first, so a form rule that disables it fails here
        // rather than turning the click into a silent no-op.
        assertTrue(submit.isEnabled)
        submit.performClick()
    }

    /** Taps the drawer header of the main screen, which opens My account. */
    private fun openMyAccount(dashboard: Activity): Activity {
        // The drawer's first header view is the tappable header.
        click(openDrawer(dashboard).getHeaderView(0))
        return app.follow(dashboard, 1).also { assertTrue(it is MyAccountActivity) }
    }
}
