package com.selrofen.enterprise.newonboarding

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.registration.AuthenticationActivity
import com.selrofen.enterprise.newonboarding.checkemail.OnboardingCheckEmailFragment
import com.selrofen.enterprise.newonboarding.createpassword.OnboardingCreatePasswordFragment
import com.selrofen.enterprise.newonboarding.invitecode.OnboardingInviteCodeFragment
import com.selrofen.enterprise.newonboarding.welcome.OnboardingWelcomeFragment
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.frames
import com.selrofen.enterprise.testing.mainButton
import com.selrofen.enterprise.testing.openDrawer
import com.selrofen.enterprise.testing.type
import com.selrofen.networking.model.InviteProUsersRequest
import com.selrofen.registration.model.PasswordRequirements
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Registration and login jobs through the real screens, from the app's launcher, against the
 * server stand-in (shared fixture SignedInApp).
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun newUserRegistersThroughTheOnboardingScreens() {
        app.start()
        val email = "new.user@example.com"
        // An existing user invites the new one; the invitation email carries the code.
        val admin = app.otherDevice()
        app.server.setPasswordRules("""{"regex": "^.{8,}$", "minLength": 8, "numbers": 1}""")
        assertEquals(0, admin.client.selrofenRestAPI.inviteProUsers(InviteProUsersRequest(listOf(email))).blockingGet().apiCode)

        // Fresh install: the launcher routes to registration, which opens the new onboarding.
        val onboarding = app.launch() as FragmentActivity
        assertEquals(NewOnboardingActivity::class.java, onboarding.javaClass)
        val welcome = screen<OnboardingWelcomeFragment>(onboarding)
        // the user types the invited address with capital letters
        type(welcome, R.id.emailInput, "New.User@Example.com")
        click(welcome.requireView().findViewById(R.id.emailSignInButton))

        // Check email: the user continues with the invitation code from the email.
        val checkEmail = screen<OnboardingCheckEmailFragment>(onboarding)
        click(mainButton(checkEmail))
        val inviteCode = screen<OnboardingInviteCodeFragment>(onboarding)
        type(inviteCode, R.id.keyInput, app.server.inviteCodeFor(email)!!)
        click(mainButton(inviteCode))

        // Create password: a short one is refused with the screen's message (kept while the confirmation is typed), one
        // without the network's one number too, and a confirmation that differs until it is corrected; then a good
        // one registers.
        val createPassword = screen<OnboardingCreatePasswordFragment>(onboarding)
        // It reads top down: the password's label and field, then the confirmation's label and field.
        val fields = listOf(R.id.passwordTitleLabel, R.id.passwordInputLayout, R.id.passwordConfirmTitleLabel,
            R.id.passwordConfirmInputLayout).map { createPassword.requireView().findViewById<View>(it) }
        frames()
        fields.zipWithNext { a, b -> assertTrue(a.bottom <= b.top) }
        assertEquals(listOf("Password", "Confirm password"), listOf(fields[0], fields[2]).map { (it as TextView).text.toString() })
        val refused = { password: String, confirm: String, layout: Int ->
            type(createPassword, R.id.passwordInput, password)
            type(createPassword, R.id.passwordConfirmInput, confirm)
            click(mainButton(createPassword))
            SignedInApp.idleUntil { error(createPassword, layout) != null }
            error(createPassword, layout)
        }
        assertEquals(onboarding.getString(R.string.newonboarding_create_password_minimal_character_error,
            PasswordRequirements().minLength), refused("short", "short", R.id.passwordInputLayout))
        type(createPassword, R.id.passwordConfirmInput, "shorter")
        assertEquals(onboarding.getString(R.string.newonboarding_create_password_minimal_character_error,
            PasswordRequirements().minLength), error(createPassword, R.id.passwordInputLayout))
        assertEquals(onboarding.getString(R.string.password_requirements_numbers, 1),
            refused("Correct-Horse-Battery", "Correct-Horse-Battery", R.id.passwordInputLayout))
        assertEquals(onboarding.getString(R.string.newonboarding_create_password_mismatch_error),
            refused(app.password, "Correct-Horse-43", R.id.passwordConfirmInputLayout))
        type(createPassword, R.id.passwordConfirmInput, app.password)
        assertNull(error(createPassword, R.id.passwordConfirmInputLayout))
        assertTrue(!App.appContext.sessionManager.isLoggedIn)
        click(mainButton(createPassword))

        SignedInApp.idleUntil(60_000) { App.appContext.sessionManager.isLoggedIn && shadowOf(onboarding).peekNextStartedActivity() != null }
        val front = app.follow(onboarding)
        assertEquals(DashboardListActivity::class.java, front.javaClass)
    }

    @Test
    fun knownUserLogsInWithThePasswordAfterARestart() {
        val main = app.signIn()
        // The user logs out with the main screen's logout; the app is started again from its launcher.
        openDrawer(main)
        click(main.findViewById(R.id.logoutButton))
        app.follow(main)
        assertTrue(!App.appContext.sessionManager.isLoggedIn)
        val auth = app.launch()
        assertEquals(AuthenticationActivity::class.java, auth.javaClass)
        val password = auth.findViewById<TextView>(R.id.passwordEditText)
        val button = auth.findViewById<View>(R.id.authenticationButton)

        // A wrong password is refused with the app's message (checked on this device, then against the account).
        password.text = "Wrong-Horse-41"
        SignedInApp.idle()
        // The field shows a dot for each typed character, not the password.
        frames()
        assertEquals("\u2022".repeat(14), password.layout.text.toString())
        click(button)
        val layout = auth.findViewById<TextInputLayout>(R.id.passwordInputLayout)
        SignedInApp.idleUntil { layout.error != null }
        assertEquals(SelrofenAPICode(SelrofenAPICode.BAD_USERNAME_PASSWORD).toString(auth), layout.error.toString())
        assertTrue(!App.appContext.sessionManager.isLoggedIn)

        password.text = app.password
        SignedInApp.idle()
        click(button)
        SignedInApp.idleUntil(60_000) { shadowOf(auth).peekNextStartedActivity() != null }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        assertEquals(DashboardListActivity::class.java, app.follow(auth).javaClass)
    }

    private inline fun <reified F : Fragment> screen(activity: FragmentActivity): F {
        SignedInApp.idleUntil(60_000) { activity.supportFragmentManager.fragments.any { it is F && it.isResumed } }
        return activity.supportFragmentManager.fragments.first { it is F } as F
    }

    private fun error(fragment: Fragment, layoutId: Int): String? =
        fragment.requireView().findViewById<TextInputLayout>(layoutId).error?.toString()
}
