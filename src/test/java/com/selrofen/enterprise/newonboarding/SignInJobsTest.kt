package com.selrofen.enterprise.newonboarding

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.newonboarding.ato.OnboardingATOFragment
import com.selrofen.enterprise.newonboarding.existingemail.OnboardingExistingEmailFragment
import com.selrofen.enterprise.newonboarding.mrk.OnboardingMRKFragment
import com.selrofen.enterprise.newonboarding.qrcode.OnboardingQRCodeFragment
import com.selrofen.enterprise.newonboarding.recovercode.OnboardingRecoverCodeFragment
import com.selrofen.enterprise.newonboarding.resetmrk.ContinueWithoutTransferringFragment
import com.selrofen.enterprise.newonboarding.ssoemail.OnboardingSSOEmailFragment
import com.selrofen.enterprise.newonboarding.welcome.OnboardingWelcomeFragment
import com.selrofen.enterprise.registration.AuthenticationActivity
import com.selrofen.enterprise.registration.dialog.SSOMigrationExplanationDialog
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.frames
import com.selrofen.enterprise.testing.mainButton
import com.selrofen.enterprise.testing.openDrawer
import com.selrofen.enterprise.testing.openDrawerItem
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.type
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Single sign-on jobs from the app's start, through the real onboarding screens: the network's identity provider
 * (the server stand-in's Idp) signs the user in in the device's browser, and its redirect comes back to the app as
 * an intent. A user the provider knows gets an account and its master recovery key; a user whose account exists
 * adds this device with the master recovery key, or with the code it shows the account's other device.
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {

    private val app = SignedInApp()
    private val trustedBefore = HttpsURLConnection.getDefaultSSLSocketFactory()

    @After
    fun stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(trustedBefore)
        app.stop()
    }

    @Test
    fun ssoUserSignsInThroughTheNetworksIdentityProvider() {
        app.start()
        val email = "sso.user@example.com"
        app.server.addSsoUser(email, "Example Corp")
        val emailUser = app.otherDevice()
        installBrowser()

        val onboarding = app.launch() as FragmentActivity
        click(screen<OnboardingWelcomeFragment>(onboarding).requireView().findViewById(R.id.continueSSOButton))
        val ssoEmail = screen<OnboardingSSOEmailFragment>(onboarding)
        // A mistake: an email registered with a password is refused for single sign-on.
        type(ssoEmail, R.id.emailInput, emailUser.email)
        click(mainButton(ssoEmail))
        val layout = ssoEmail.requireView().findViewById<TextInputLayout>(R.id.emailInputLayout)
        idleUntil { layout.error != null }
        assertEquals(onboarding.getString(R.string.newonboarding_sso_email_error_email_register), layout.error.toString())

        type(ssoEmail, R.id.emailInput, email)
        click(mainButton(ssoEmail))
        signInAtProvider(onboarding)

        // First sign in: the account is made and its master recovery key shown; the user confirms keeping it.
        val mrk = screen<OnboardingMRKFragment>(onboarding)
        assertTrue(mrk.requireView().findViewById<TextView>(R.id.markCodeTextView).text.length >= 20)
        // Continue before agreeing tells the user to agree first.
        click(mainButton(mrk))
        val agreeFirst = mrk.requireView().findViewById<TextView>(R.id.agreedRequiredTextView)
        frames()
        assertTrue(agreeFirst.isShown && agreeFirst.height > 0 && agreeFirst.text.isNotBlank())
        click(mrk.requireView().findViewById<CheckBox>(R.id.agreeCheckBox))
        click(mainButton(mrk))
        idleUntil(60_000) { onboarding.isFinishing }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        assertEquals(DashboardActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
    }

    @Test
    fun newDeviceJoinsTheAccountWithTheMasterRecoveryKey() {
        // The user's first device made the account and showed its master recovery key.
        val email = "sso.owner@example.com"
        val (first, onboarding) = ssoSignInOnNewDevice(email)

        // No other device at hand: continue without transferring, with the master recovery key.
        click(screen<OnboardingQRCodeFragment>(onboarding).requireView().findViewById(R.id.noOtherDeviceButton))
        click(screen<ContinueWithoutTransferringFragment>(onboarding).requireView().findViewById(R.id.enterMRKView))
        val recover = screen<OnboardingRecoverCodeFragment>(onboarding)
        // A mistake: a key that doesn't open the account's recovery data is refused as an incorrect key.
        val key = first.recoveryKey
        type(recover, R.id.keyInput, key.replaceRange(10, 11, if (key[10] == 'A') "B" else "A"))
        click(mainButton(recover))
        val layout = recover.requireView().findViewById<TextInputLayout>(R.id.keyInputLayout)
        idleUntil(30_000) { layout.error != null }
        assertEquals(onboarding.getString(R.string.dialog_message_incorrect_mrk), layout.error.toString())
        assertFalse(App.appContext.sessionManager.isLoggedIn)

        type(recover, R.id.keyInput, key)
        click(mainButton(recover))
        idleUntil(60_000) { onboarding.isFinishing }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        assertEquals(DashboardActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        assertEquals(2, app.server.deviceCount(email))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun newDeviceJoinsTheAccountWithTheCodeItShowsTheOtherDevice() {
        // The account's first device is at hand.
        val email = "sso.scan@example.com"
        val (first, onboarding) = ssoSignInOnNewDevice(email)

        // "Add this device": the code fills the content's width, square; the Fingerprint tab shows its panel instead.
        val content = screen<OnboardingQRCodeFragment>(onboarding).contentView!!
        val image = content.findViewById<ImageView>(R.id.qrCodeImage)
        idleUntil { frames(); image.isShown && image.drawable != null }
        assertEquals(content.width - content.paddingStart - content.paddingEnd, image.width)
        assertEquals(image.width, image.height)
        png(onboarding, "qr")
        click(content.findViewById(R.id.fingerprintTab))
        frames()
        assertFalse(image.isShown)
        assertTrue(content.findViewById<View>(R.id.fingerprintDescription).let { it.isShown && it.height > 0 })
        png(onboarding, "fingerprint")
        click(content.findViewById(R.id.qrTab))
        frames()
        assertTrue(image.isShown)

        // The other device's camera reads the code this screen shows and sends the account's keys: this device signs in.
        val bitmap = drawn(image)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertTrue(first.pushNewDevice(code))
        idleUntil(60_000) { onboarding.isFinishing }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        assertEquals(DashboardActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        assertEquals(2, app.server.deviceCount(email))
    }

    @Test
    fun guestSignsUpThroughTheGuestNetwork() {
        app.start()
        val email = "guest.user@example.com"
        app.server.addSsoUser(email, "Guest network")
        installBrowser()

        // The welcome screen's sign up link offers a guest account; its screen tells the guest's limits first.
        val onboarding = app.launch() as FragmentActivity
        val signUp = screen<OnboardingWelcomeFragment>(onboarding).requireView().findViewById<TextView>(R.id.welcomeSignUpText)
        (signUp.text as android.text.Spanned).getSpans(0, signUp.text.length, android.text.style.ClickableSpan::class.java).single().onClick(signUp)
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.guestOption))
        val guestInfo = screen<com.selrofen.enterprise.newonboarding.guestuserinfo.OnboardingGuestUserInfoFragment>(onboarding)
        click(mainButton(guestInfo))
        // The guest signs up at the guest network's provider; the account is made and its master recovery key shown.
        signInAtProvider(onboarding)
        val mrk = screen<OnboardingMRKFragment>(onboarding)
        click(mrk.requireView().findViewById<CheckBox>(R.id.agreeCheckBox))
        click(mainButton(mrk))
        idleUntil(60_000) { onboarding.isFinishing }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        assertEquals(DashboardActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        assertEquals(1, app.server.deviceCount(email))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun newDeviceSignsInWithTheCodeTheAccountsOtherDeviceShows() {
        val main = app.signIn()
        // The account's device goes on on the user's other phone (its keys, online there); on this one the user resets
        // the app (Support, reset device) and signs in again: a new device, for which the network asks a code.
        val other = OtherDevice(app.server, App.appContext.sessionManager.activeSession!!)
        val support = app.openDrawerItem(main, R.string.settings_title_support) as FragmentActivity
        tap(support.window.decorView, support.getString(R.string.pref_title_reset_device))
        val settings = support.supportFragmentManager.fragments.first { it is PreferenceFragmentCompat }
        click(((settings.childFragmentManager.findFragmentByTag("AlertDialogFragment") as DialogFragment).dialog as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        app.endActivities()
        val onboarding = app.follow(Robolectric.buildActivity(DashboardActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()) as FragmentActivity
        val received = java.util.concurrent.LinkedBlockingQueue<SwitchboardMessage>()
        other.login()
        other.connect(received)
        val welcome = screen<OnboardingWelcomeFragment>(onboarding)
        type(welcome, R.id.emailInput, app.email)
        click(welcome.requireView().findViewById(R.id.emailSignInButton))
        val existing = screen<OnboardingExistingEmailFragment>(onboarding)
        // The new install's sign in screen reads top down, its field's label saying Password.
        readsTopDown(onboarding, "new-install", listOf(R.id.welcomeMessage, R.id.passwordTitleLabel, R.id.passwordInputLayout, R.id.forgotPasswordButton, R.id.agreementTextView))
        assertEquals(onboarding.getString(R.string.newonboarding_existing_email_input_title), onboarding.findViewById<TextView>(R.id.passwordTitleLabel).text.toString())
        // A mistyped password is told as such under the field, with no warning of attempts running out.
        val dialogs = ShadowDialog.getShownDialogs().size
        type(existing, R.id.passwordInput, app.password + "x")
        click(mainButton(existing))
        val passwordLayout = existing.requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout)
        idleUntil { passwordLayout.error != null }
        assertEquals(SelrofenAPICode(SelrofenAPICode.BAD_USERNAME_PASSWORD).toString(onboarding), passwordLayout.error.toString())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        app.server.setAtoRequired(true)
        type(existing, R.id.passwordInput, app.password)
        click(mainButton(existing))

        // The code screen asks for one code (the sign in's check sent one before): the other device shows the newest.
        val ato = screen<OnboardingATOFragment>(onboarding)
        val shown = { received.filter { it.hasDeviceVerification() }.map { it.deviceVerification.code } }
        idleUntil { shown().size >= 2 }
        // A mistake: a wrong code is refused with the screen's error; the code shown signs the new device in.
        type(ato, R.id.keyInput, if (shown().last() == "000000") "111111" else "000000")
        click(mainButton(ato))
        val layout = ato.requireView().findViewById<TextInputLayout>(R.id.keyInputLayout)
        idleUntil { layout.error != null }
        assertEquals(SelrofenAPICode(SelrofenAPICode.INVALID_ATO_CODE).toString(onboarding), layout.error.toString())
        assertFalse(App.appContext.sessionManager.isLoggedIn)
        type(ato, R.id.keyInput, shown().last())
        click(mainButton(ato))
        idleUntil(60_000) { onboarding.isFinishing }
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        assertEquals(2, shown().size)
        assertEquals(2, app.server.deviceCount(app.email))

        // Signed out, the sign in screen reads top down.
        val dashboard = app.follow(onboarding)
        openDrawer(dashboard)
        click(dashboard.findViewById(R.id.logoutButton))
        readsTopDown(app.follow(dashboard), "signed-out")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ssoUserMovedAgainToTheSameNetworkIsAskedToMigrate() {
        val main = app.signIn()
        installBrowser()
        // The network's admin moves the account to the network's single sign-on: the app explains the move, the user
        // migrates with the password and a sign in at the provider, and the app keeps the network as the user's.
        val auth = migrationAsked(main, "sso-migration")
        val explanation = { auth.supportFragmentManager.findFragmentByTag(SSOMigrationExplanationDialog::class.java.simpleName) as? DialogFragment }
        idleUntil { explanation()?.dialog?.isShowing == true }
        click(explanation()!!.dialog!!.findViewById(R.id.continueButton))
        auth.findViewById<TextView>(R.id.passwordEditText).text = app.password
        click(auth.findViewById(R.id.authenticationButton))
        signInAtProvider(auth)
        idleUntil(60_000) { auth.isFinishing }
        // Moved again to the same network: the user is asked to go on with the move, not told the sign on expired.
        val again = migrationAsked(app.follow(auth, 1), "sso-ended")
        assertEquals(again.getString(R.string.dialog_button_continue), again.findViewById<TextView>(R.id.authenticationButton).text.toString())
    }

    /**
     * [email]'s single sign-on account made on its first device (returned); on this new device the user signs in with
     * single sign-on, and the account exists, so its keys must come over: returns the onboarding screen it reached.
     */
    private fun ssoSignInOnNewDevice(email: String): Pair<OtherDevice, FragmentActivity> {
        app.start()
        app.server.addSsoUser(email, "Example Corp")
        val first = OtherDevice(app.server, email)
        installBrowser()
        val onboarding = app.launch() as FragmentActivity
        click(screen<OnboardingWelcomeFragment>(onboarding).requireView().findViewById(R.id.continueSSOButton))
        val ssoEmail = screen<OnboardingSSOEmailFragment>(onboarding)
        type(ssoEmail, R.id.emailInput, email)
        click(mainButton(ssoEmail))
        signInAtProvider(onboarding)
        return first to onboarding
    }

    /**
     * Once the app is connected, the network's admin moves the account to Example Corp's single sign-on; returns the
     * sign in screen the app then opens, with no error under its field, read top down ([name]: its PNG).
     */
    private fun migrationAsked(front: Activity, name: String): FragmentActivity {
        idleUntil { App.appContext.switchboard.isConnected() }
        app.server.migrateToSso(app.email, "Example Corp")
        // the app signs out (a moment later, once its conversations are loaded) and opens its sign in screen
        idleUntil { frames(); shadowOf(front).peekNextStartedActivity()?.component?.className == AuthenticationActivity::class.java.name }
        val auth = app.follow(front, 1) as FragmentActivity
        app.endActivities { it.isFinishing }
        assertNull(auth.findViewById<TextInputLayout>(R.id.passwordInputLayout).error)
        readsTopDown(auth, name)
        return auth
    }

    /**
     * A sign in screen's shown views ([ids], the unlock screen's by default) stand in reading order, each under the one
     * before ([name]: its PNG).
     */
    private fun readsTopDown(auth: Activity, name: String, ids: List<Int> = listOf(R.id.titleTextView, R.id.welcomeMessage, R.id.passwordTitleLabel,
            R.id.passwordInputLayout, R.id.authenticationButton, R.id.forgotPasswordSelrofenButton, R.id.authenticationFingerprintIcon, R.id.agreementTextView)) {
        frames()
        val shown = ids.map { auth.findViewById<View>(it) }.filter { it.isShown }
        shown.zipWithNext { a, b -> assertTrue("${a.resources.getResourceEntryName(a.id)} over ${b.resources.getResourceEntryName(b.id)}", a.bottom <= b.top) }
        png(auth, name)
    }

    /** -Dscreen=PREFIX: a PNG of [activity]'s screen at PREFIX-[name].png. */
    private fun png(activity: Activity, name: String) {
        val prefix = System.getProperty("screen")?.takeIf { it.isNotEmpty() } ?: return
        val bitmap = drawn(activity.window.decorView)
        File("$prefix-$name.png").absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun drawn(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * The device's browser: an app that views http and https pages (without custom tabs), trusting the identity
     * provider's certificate as the device trusts its issuer.
     */
    private fun installBrowser() {
        val pkg = "org.example.browser"
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3, 4)))
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Browser" }
        })
        pm.setApplicationIcon(pkg, android.graphics.drawable.ColorDrawable(android.graphics.Color.BLUE))
        val browser = ComponentName(pkg, "$pkg.Browser")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
        val cert = java.security.cert.CertificateFactory.getInstance("X.509")
            .generateCertificate(java.util.Base64.getDecoder().decode(app.server.certificate).inputStream())
        val keys = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType()).apply { load(null); setCertificateEntry("idp", cert) }
        val trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
        HttpsURLConnection.setDefaultSSLSocketFactory(javax.net.ssl.SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
    }

    /**
     * The app opens the provider's sign in page in the browser (through AppAuth's management activity); the
     * provider signs the user in and redirects to the app's redirect address, which the device hands to the app.
     */
    private fun signInAtProvider(onboarding: Activity) {
        val shadow = shadowOf(onboarding)
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        idleUntil(30_000) {
            started = shadow.nextStartedActivityForResult
            started?.intent?.component?.className == AuthorizationManagementActivity::class.java.name
        }
        val request = started!!.intent
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, request).setup()
        val page = shadowOf(management.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        management.pause().stop()

        // The browser opens the page; the provider answers with the redirect to the app.
        val connection = URL(page.data.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        connection.disconnect()

        // The device hands the redirect to the app's receiver, which brings the management activity back.
        val receiver = RuntimeEnvironment.getApplication().packageManager.resolveActivity(redirect, 0)
        assertNotNull("no activity takes $redirect", receiver)
        assertEquals(RedirectUriReceiverActivity::class.java.name, receiver!!.activityInfo.name)
        val receiverActivity = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, redirect).create().get()
        management.newIntent(shadowOf(receiverActivity).nextStartedActivity).restart().resume()
        val result = shadowOf(management.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadow.receiveResult(request, result.resultCode, result.resultIntent)
        SignedInApp.idle()
    }

    private inline fun <reified F : Fragment> screen(activity: FragmentActivity): F {
        idleUntil(60_000) { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer).let { it is F && it.isResumed } }
        // a screen starts its work 2 s after it is attached (BaseNewOnboardingFragment)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100))
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as F
    }
}
