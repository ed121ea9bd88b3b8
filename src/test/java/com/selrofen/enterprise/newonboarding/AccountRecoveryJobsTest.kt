package com.selrofen.enterprise.newonboarding

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenEnterpriseRegistrationParams
import com.lanbetro.selrofen.SelrofenRegistrationCtx
import com.lanbetro.selrofen.SelrofenRegistrationJson
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.openDrawer
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.registration.AuthenticationActivity
import com.selrofen.enterprise.testing.QueuedJobWork
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.networking.model.InviteProUsersRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Account recovery jobs from the app's start, through the real screens, against the server stand-in: forgot
 * password (the account re-keyed under a new password), joining a network from an invite, and the
 * account-takeover code prompt on the signed-in device when a new device of the account signs in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [QueuedJobWork::class])
class AccountRecoveryJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun forgotPasswordReKeysTheAccountUnderANewPassword() {
        // The user logs out with the main screen's logout; the app opens its sign in screen; the user forgot the password.
        val auth = logOut(app.signIn())
        click(auth.findViewById(R.id.forgotPasswordSelrofenButton))
        val onboarding = app.follow(auth, 1) as NewOnboardingActivity
        screen<com.selrofen.enterprise.newonboarding.forgotpassword.OnboardingForgotPasswordFragment>(onboarding)
        click(mainButton(onboarding))

        // The server mails a reset link; until it is followed the check email screen keeps waiting.
        idleUntil { app.server.mailTo(app.email).any { "/verify?t=" in it } }
        screen<com.selrofen.enterprise.newonboarding.checkemail.OnboardingCheckEmailFragment>(onboarding)
        Thread.sleep(1500)
        SignedInApp.idle()
        screen<com.selrofen.enterprise.newonboarding.checkemail.OnboardingCheckEmailFragment>(onboarding)
        val link = Regex("https?://\\S+").find(app.server.mailTo(app.email).last())!!.value
        assertEquals(200, app.server.openLink(link))

        // The next check (every 5 s) opens the create password screen for the reset.
        val create = screen<com.selrofen.enterprise.newonboarding.createpassword.OnboardingCreatePasswordFragment>(onboarding, 15_000)
        val password = create.requireView().findViewById<EditText>(R.id.passwordInput)
        val confirm = create.requireView().findViewById<EditText>(R.id.passwordConfirmInput)
        // A mistake: too short a password is refused on the screen.
        password.setText("short")
        confirm.setText("short")
        SignedInApp.idle()
        click(mainButton(onboarding))
        val layout = create.requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.passwordInputLayout)
        idleUntil { !layout.error.isNullOrEmpty() }
        assertTrue(app.server.mailTo(app.email).size == 1)

        val newPassword = "New-Battery-Staple-7"
        password.setText(newPassword)
        confirm.setText(newPassword)
        SignedInApp.idle()
        click(mainButton(onboarding))
        idleUntil(60_000) { onboarding.isFinishing }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        val main = app.follow(onboarding)
        assertEquals(DashboardListActivity::class.java, main.javaClass)

        // Logged out again, the old password is refused and the new one signs in.
        val again = logOut(main)
        val passwordInput = again.findViewById<EditText>(R.id.passwordEditText)
        passwordInput.setText(app.password)
        click(again.findViewById(R.id.authenticationButton))
        val authLayout = again.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.passwordInputLayout)
        idleUntil(60_000) { authLayout.error != null }
        assertFalse(App.appContext.sessionManager.isLoggedIn)
        passwordInput.setText(newPassword)
        click(again.findViewById(R.id.authenticationButton))
        idleUntil(60_000) { org.robolectric.Shadows.shadowOf(again).peekNextStartedActivity() != null }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        assertEquals(DashboardListActivity::class.java, app.follow(again).javaClass)
    }

    /** Logs out with the main screen's logout button; returns the sign in screen the app opens. */
    private fun logOut(main: Activity): Activity {
        openDrawer(main)
        click(main.findViewById(R.id.logoutButton))
        val auth = app.follow(main)
        assertTrue("front: $auth", auth is AuthenticationActivity)
        assertFalse(App.appContext.sessionManager.isLoggedIn)
        return auth
    }

    @Test
    fun signedInDeviceShowsTheAccountTakeoverCodeOfANewDevice() {
        val main = app.signIn() as FragmentActivity
        app.server.setAtoRequired(true)

        // A new device of the account (a second install) signs in with the password: the server asks for the code it
        // sends to this one.
        val phone = NewDevice()
        assertEquals(SelrofenAPICode.REQUIRES_ATO_VERIFICATION, phone.signIn(app.email, app.password))
        val prompt = dialog(main, "AtoPromptDialogFragment")
        (prompt.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val codeDialog = dialog(main, "AtoCodeDialogFragment")
        val code = Regex("\\d{6}").find(texts(codeDialog.dialog!!.window!!.decorView).joinToString(" "))!!.value

        // A mistake: a wrong code is refused; the code shown here signs the new device in, and this device is asked
        // to sync it.
        assertEquals(SelrofenAPICode.INVALID_ATO_CODE, phone.signIn(app.email, app.password, if (code == "000000") "111111" else "000000"))
        assertEquals(0, phone.signIn(app.email, app.password, code))
        assertEquals(2, app.server.deviceCount(app.email))
        dialog(main, "DeviceSyncPromptDialogFragment")
        assertTrue(App.appContext.sessionManager.isLoggedIn)
    }

    /**
     * A new device of the account: another install of the app, with its own device salt and network client. It signs
     * in with the registration context's requests as RegistrationService sends them (salt check, check, register;
     * with a code, the open registration again); what its app then stores is its own, so it stops at the server's
     * answer.
     */
    private inner class NewDevice {
        private val client = OtherDevice.newInstallClient(app.server)
        private val salt = ByteArray(64).also { java.security.SecureRandom().nextBytes(it) }

        /** Signs in [email] with [password] (and [atoCode]); returns the server's API code (0: signed in). */
        fun signIn(email: String, password: String, atoCode: String = ""): Int {
            val ctx = if (atoCode.isEmpty()) SelrofenRegistrationCtx(java.util.UUID.nameUUIDFromBytes(salt).toString(), false,
                salt, true, false, SelrofenEnterpriseRegistrationParams(email.lowercase(), "", "")) else SelrofenRegistrationCtx.getActiveCtx()
            assertFalse(SelrofenRegistrationCtx.updateRegistration(email.lowercase(), password, "Android", "New phone", atoCode, false).isError)
            if (atoCode.isEmpty()) {
                val salted = ctx.processRegistrationCheckGetSaltResult(post("registerUserCheck.php", ctx.preRegistrationCheckGetSaltString()))
                if (salted.isError) return salted.value
                val checked = ctx.processRegistrationCheckResult(post("registerUserCheck.php", ctx.preRegistrationCheckString()))
                if (checked.isError) return checked.value
            } else {
                ctx.preRegistrationCheckString()
            }
            return ctx.processRegistrationResult(post("registerUser.php", ctx.registrationInfo.json)).let { if (it.isError) it.value else 0 }
        }

        private fun post(endpoint: String, json: SelrofenRegistrationJson): ByteArray =
            client.performRequest(endpoint, json.jsonID, json.jsonSecure, null).use { assertTrue(it.isSuccessful); it.body!!.bytes() }
    }

    private fun mainButton(activity: FragmentActivity): View {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
        return fragment.requireView().findViewById<ViewGroup>(R.id.mainButtonFrame).getChildAt(0)
    }

    private fun dialog(activity: FragmentActivity, tag: String): DialogFragment {
        idleUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

}

private inline fun <reified T : androidx.fragment.app.Fragment> screen(activity: FragmentActivity, timeoutMs: Long = 20_000): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) !is T) {
        assertTrue("screen: ${activity.supportFragmentManager.fragments}", System.currentTimeMillis() < deadline)
        SignedInApp.idle()
        Thread.sleep(20)
    }
    // a screen starts its work 2 s after it is attached (BaseNewOnboardingFragment)
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100))
    return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as T
}

private fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString(), (view as? EditText)?.error?.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Joining a network from an invite, in a test class of its own: NetworkManagementService keeps state of the process's
 * app in statics, and each test class runs in a process of its own (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [QueuedJobWork::class])
class JoinNetworkJobTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun joinsTheNetworkOfAnInvite() {
        // The user registered with no invite, in no network (none named); an admin of a network invites the user.
        QueuedJobWork.clear()
        val main = app.signIn()
        val admin = app.otherDevice()
        val invited = admin.client.selrofenRestAPI.inviteProUsers(InviteProUsersRequest(listOf(app.email))).blockingGet()
        assertTrue(invited.invitedUsers.single().invited)
        assertTrue(app.server.mailTo(app.email).last().contains("Invite code"))

        // The next sign in (after the main screen's logout) learns of the invite and the main screen opens the network
        // selection.
        openDrawer(main)
        click(main.findViewById(R.id.logoutButton))
        val auth = app.follow(main)
        assertTrue("front: $auth", auth is AuthenticationActivity)
        auth.findViewById<EditText>(R.id.passwordEditText).setText(app.password)
        click(auth.findViewById(R.id.authenticationButton))
        app.follow(auth, 1)
        val device = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
        var started: android.content.Intent? = null
        idleUntil { QueuedJobWork.run(); started = device.nextStartedActivity; started?.component?.className == NewOnboardingActivity::class.java.name }
        val join = org.robolectric.Robolectric.buildActivity(NewOnboardingActivity::class.java, started).setup().get()
        val screen = screen<com.selrofen.enterprise.newonboarding.joinnetwork.OnboardingJoinNetworkFragment>(join)
        val list = screen.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.availableNetworkList)
        idleUntil { QueuedJobWork.run(); (list.adapter?.itemCount ?: 0) > 0 }
        // lay the list out as the screen would show it
        com.selrofen.enterprise.testing.frames()
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val row = rows.single { texts(it).any { t -> admin.email in t } }
        click(row.findViewById(com.selrofen.pro.R.id.joinNetworkButton))
        idleUntil { QueuedJobWork.run(); join.isFinishing }
        assertEquals(admin.usernameHash, app.server.networkAdminOf(app.email))
    }
}
