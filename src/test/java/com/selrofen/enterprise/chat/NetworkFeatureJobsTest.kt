/*
 * Robolectric tests that start the app through the SignedInApp fixture against its test server and
 * check features the network's settings turn on. Each test first sets the server's permissions or
 * flags, then signs in, since those settings reach the app only with the login answer. A second
 * account, B, can open its own switchboard connection whose incoming messages collect in a queue,
 * both to watch what A sends and to write as B. The QueuedJobWork shadow holds background jobs
 * until a test runs them. Screens the app starts are built and driven by hand.
 */
package com.selrofen.enterprise.chat

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import com.selrofen.enterprise.newonboarding.existingemail.OnboardingExistingEmailFragment
import com.selrofen.enterprise.newonboarding.welcome.OnboardingWelcomeFragment
import com.selrofen.enterprise.testing.QueuedJobWork
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.mainButton
import com.selrofen.enterprise.testing.roomIdOf
import com.selrofen.enterprise.testing.type
import org.robolectric.RuntimeEnvironment
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messageTranslation.LanguagePickerActivity
import com.selrofen.enterprise.messageTranslation.TranslationSettingsActivity
import com.selrofen.enterprise.messages.info.MessageInfoActivity
import com.selrofen.enterprise.messages.model.FakeControlMessageModel
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.conversationOf
import com.selrofen.enterprise.testing.createRoom
import com.selrofen.enterprise.testing.choose
import com.selrofen.enterprise.testing.frames
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.openDrawerItem
import com.selrofen.enterprise.testing.row
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.sent
import com.selrofen.enterprise.testing.started
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.textBody
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.testing.views
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import java.util.concurrent.LinkedBlockingQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The features a network's admin turns on, from the app's start against the server stand-in: the
 * network's settings come with the login answer (permissions).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [QueuedJobWork::class])
class NetworkFeatureJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    /**
     * Built anew on each read from A's email; its serverIdHash is the name that B's messages are
     * addressed to and that receipts and syncs carry as A.
     */
    private val me get() = SelrofenUser.createNewUserWithAlias(app.email)

    @Test
    @Config(qualifiers = "w411dp-h2000dp") // a screen tall enough for all rows of the info screen
    fun readReceiptsFromBothAccounts() {
        app.server.setPermissions("""{"readReceiptMode": 1}""")
        app.signIn()
        val other = app.otherDevice()
        // Every switchboard message B's connection receives lands in this queue, in order of
        // arrival.
        val received = LinkedBlockingQueue<SwitchboardMessage>()
        // The returned switchboard is B's side of the connection; the test writes B's device
        // messages through it later.
        val switchboard = other.connect(received)
        val screen = openConversation(other)

        // A reads B's message (taps its lock): B gets A's read receipt for it
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("hello A")))
        idleUntil { screen.texts().any { it.text.toString() == "hello A" } }
        // The safe call lets a row without a lock view pass with no click; the wait below then
        // decides whether a receipt went out.
        screen.row(screen.texts().single()).findViewById<View>(R.id.lockedView)?.performClick()
        var receipt: SwitchboardMessage.DownloadMessage? = null
        // Each pass removes one message from the queue and keeps it only if it is a download of
        // read receipt type (compared by the enum's wire value), so every other message B receives
        // is dropped for good.
        idleUntil {
            received.poll()?.takeIf { it.hasDownloadMessage() && it.downloadMessage.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_READ_RECEIPT_MESSAGE.value }?.let { receipt = it.downloadMessage }
            receipt != null
        }
        // The receipt must be for this conversation and sent as A.
        assertEquals(screen.vGroupID, receipt!!.vgroupId)
        assertEquals(me.serverIdHash, receipt!!.fromUname)
        assertEquals(MessageBody.ReadReceiptStatusMessage.ReadReceiptStatus.READ,
            MessageBody.parseFrom(receipt!!.messageBody).readReceiptStatusMessage.readReceiptStatus)

        // B reads A's message (its app's read sync names A as the sender): A's message info shows it read
        val mine = screen.sent("read me")
        // A device sync as B's app would send it: readTime is now in seconds and secs is one
        // second later, so it lies past the timestamp of "read me", just sent; addSenderUname
        // limits the read mark to A's messages.
        val read = SwitchboardMessage.Vgroup.newBuilder().setVgroupId(screen.vGroupID)
            .setReadTime(System.currentTimeMillis() / 1000).setSecs(System.currentTimeMillis() / 1000 + 1).addSenderUname(me.serverIdHash)
        // The empty callback ignores the write's result; the wait below is the check.
        switchboard.write(SwitchboardMessage.newBuilder().setDeviceSync(SwitchboardMessage.DeviceSync.newBuilder().addVgroup(read)).build()) {}
        // The list now holds two texts, so A's message is found by its id.
        idleUntil { screen.texts().first { it.id == mine.id }.readReceiptStatus?.name == "READ" }
        assertTrue(screen.row(mine).performLongClick())
        idle()
        // Long-pressing the row opens its sheet; tap finds the info item by its label and clicks
        // it.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.button_message_info))
        // The info screen is the activity the conversation's activity started; it must show the
        // read label.
        val info = started<MessageInfoActivity>(screen.requireActivity())
        idleUntil { views(info.window.decorView).any { it is TextView && it.text.toString() == info.getString(R.string.read_receipt_message_info_read) } }
    }

    @Test
    fun aRoomWithAMemberOutsideTheNetworkShowsTheDataRetentionNotice() {
        val dashboard = app.signIn()
        val outside = app.otherDevice()
        // The room is created from the dashboard with B as a member, and its conversation fragment
        // is taken from the result.
        val screen = conversationOf(app.createRoom(dashboard, "Outside", outside))
        // The notice is first a model in the adapter, then text in a bound row; waiting for both
        // keeps the text check from running on an unbound list.
        idleUntil { screen.messageAdapter.data.any { it is FakeControlMessageModel } }
        val list = screen.requireView().findViewById<RecyclerView>(R.id.messageRecyclerView)
        idleUntil { texts(list).contains(screen.getString(R.string.federated_data_retention_message)) }
    }

    @Test(timeout = 300_000)
    fun aReceivedMessageTranslatedOnRequestInTheLanguageChosen() {
        // Order matters: the app starts, the JVM trust settings are set, and only then does it
        // sign in.
        app.server.setPermissions("""{"messageTranslationEnabled": true}""")
        app.start()
        deviceTrusts(app.server.certificate)
        app.signIn()
        val other = app.otherDevice()
        val screen = openConversation(other)
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("hello world")))
        idleUntil { screen.texts().any { it.text.toString() == "hello world" } }
        // The message is opened and the test waits for its READ state, so the sheet below acts on
        // an opened message.
        screen.row(screen.texts().single()).findViewById<View>(R.id.lockedView)?.performClick()
        idleUntil { screen.texts().single().readState.name == "READ" }

        // Translation is off: the message's sheet opens its settings; a language is picked there, then it is turned on
        screen.choose(screen.texts().single(), R.string.pref_title_and_button_enable_message_translation)
        // Robolectric does not launch started activities, so the settings screen is built from the
        // intent the conversation's activity sent.
        val settings = Robolectric.buildActivity(TranslationSettingsActivity::class.java,
            shadowOf(screen.requireActivity()).nextStartedActivity).setup()
        idle()
        tap(settings.get().window.decorView, screen.getString(R.string.pref_title_and_button_enable_message_translation))
        val pickerIntent = shadowOf(settings.get()).nextStartedActivity
        // The settings screen goes through pause and stop, as when the picker covers it.
        settings.pause().stop()
        val picker = Robolectric.buildActivity(LanguagePickerActivity::class.java, pickerIntent).setup()
        idle()
        (picker.get().supportFragmentManager.findFragmentById(R.id.translation_fragment_container) as androidx.preference.PreferenceFragmentCompat)
            .scrollToPreference("fr")
        frames()
        tap(picker.get().window.decorView, screen.getString(R.string.language_french))
        click(picker.get().findViewById(R.id.translationSelectButton))
        // Pressing the select button must finish the picker at once.
        assertTrue(picker.get().isFinishing)
        picker.pause().stop().destroy()
        // Restarting and resuming the settings screen after the picker is destroyed lets it show
        // the saved language.
        settings.restart().resume()
        idle()
        // the language chosen is kept: the settings screen shows it
        assertTrue(texts(settings.get().window.decorView).contains(screen.getString(R.string.language_french)))
        tap(settings.get().window.decorView, screen.getString(R.string.pref_title_and_button_enable_message_translation))
        // The second tap on the same item now asks to confirm; its positive button turns
        // translation on and ends the screen.
        click((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        assertTrue(settings.get().isFinishing)
        settings.pause().stop().destroy()

        // Translated on request, into French, by the translation service (its stand-in spells words backwards)
        screen.choose(screen.texts().single(), R.string.pref_title_and_button_translate_message)
        // Each pass looks the row up again, since the list may rebind it when the translation
        // arrives.
        idleUntil {
            screen.row(screen.texts().single()).findViewById<TextView>(R.id.translatedContentText)
                .let { it.visibility == View.VISIBLE && it.text.toString() == "[stand-in fr] olleh dlrow" }
        }
    }

    @Test(timeout = 240_000)
    fun theOthersTypingShownAndHiddenWithThePrivacySettingOff() {
        // Typing indicators are turned on on the server before the sign-in that delivers them.
        app.server.setTypingIndicators(true)
        val dashboard = app.signIn()
        val other = app.otherDevice()
        val received = LinkedBlockingQueue<SwitchboardMessage>()
        val switchboard = other.connect(received)
        val screen = openConversation(other)
        // The indicator view is looked up under either id; the second is used only when the first
        // is absent.
        val typing = screen.requireView().findViewById<TextView>(R.id.typingIndicatorText1) ?: screen.requireView().findViewById(R.id.typingIndicatorText)
        // B types (its app pings while it types): A's conversation, subscribed to its user activity, shows it
        fun othersTypes() {
            // The ping expires 60,000 ms after its timestamp, both in milliseconds: a timestamp of
            // 1,000,000 gives 1,060,000.
            val now = System.currentTimeMillis()
            switchboard.write(SwitchboardMessage.newBuilder().setTypingIndicator(SwitchboardMessage.TypingIndicatorMessage.newBuilder()
                .setGroupId(screen.vGroupID).setUname(other.usernameHash).setTimestamp(now).setExpiration(now + 60_000)
                .setActivity(SwitchboardMessage.TypingIndicatorMessage.UserActivity.KEYBOARD)).build()) {}
            // The pause spaces the pings, since each pass of the waits below sends another one.
            Thread.sleep(200)
        }
        // Formatting the one-user phrase with an empty name leaves its fixed words, which any
        // shown name still contains.
        idleUntil { othersTypes(); typing.visibility == View.VISIBLE && typing.text.contains(screen.getString(R.string.typing_indicator_one_user_typing, "")) }

        // A types in the composer: B, subscribed to the conversation's user activity, gets A's typing ping
        switchboard.write(SwitchboardMessage.newBuilder().setTypingIndicatorSubscribe(SwitchboardMessage.TypingIndicatorSubscribeMessage.newBuilder()
            .addSubscriptionData(SwitchboardMessage.SubscribeConversation.newBuilder().setGroupId(screen.vGroupID))).build()) {}
        // B waits for the subscribe response before A types, so A's ping comes after the
        // subscription is in place.
        idleUntil { received.any { it.hasSubscribeResp() } }
        // Setting the composer's text starts A's typing.
        screen.requireView().findViewById<TextView>(R.id.messageInput).text = "hel"
        // Looks through the whole queue without removing anything, for a ping naming A's session,
        // this conversation and the given activity.
        fun pinged(activity: SwitchboardMessage.TypingIndicatorMessage.UserActivity) = received.any { it.hasTypingIndicator() &&
            it.typingIndicator.uname == screen.session!!.usernameHash && it.typingIndicator.groupId == screen.vGroupID && it.typingIndicator.activity == activity }
        idleUntil { pinged(SwitchboardMessage.TypingIndicatorMessage.UserActivity.KEYBOARD) }
        // A records a voice memo (the microphone allowed): B gets A's recording ping
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        click(screen.requireView().findViewById(R.id.voice_record_button))
        idleUntil { pinged(SwitchboardMessage.TypingIndicatorMessage.UserActivity.VOICE_MEMO) }
        // A second click on the record button ends the recording.
        click(screen.requireView().findViewById(R.id.voice_record_button))

        // A turns the typing indicators off in the privacy settings: B's typing is no longer shown
        val privacy = app.openDrawerItem(dashboard, R.string.settings_title_privacy_safety)
        // The privacy screen's preferences are taken from its first PreferenceFragmentCompat.
        val fragment = (privacy as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .first { it is androidx.preference.PreferenceFragmentCompat } as androidx.preference.PreferenceFragmentCompat
        // Clicking the two-state preference flips the indicator setting, which the test treats as
        // turning it off.
        fragment.findPreference<androidx.preference.TwoStatePreference>(privacy.getString(R.string.pref_key_enable_user_activity_indicators))!!.performClick()
        idle()
        // B keeps pinging while the test waits, so the indicator's hiding follows from the setting
        // and not from a ping expiring.
        idleUntil { othersTypes(); typing.visibility != View.VISIBLE }
    }

    @Test(timeout = 300_000)
    fun aRoomsTitleAndMembersAfterAFreshSignInComeFromTheCentralizedState() {
        // Centralized room state is turned on on the server before signing in.
        app.server.setPermissions("""{"centralizedRoomStateEnabled": true}""")
        val main = app.signIn()
        val other = app.otherDevice()
        val room = roomIdOf(app.createRoom(main, "Central", other))
        // the app's backup of its conversations goes to the server
        idle()
        // Each run executes queued jobs and returns true while it did; idling between runs lets
        // jobs queue follow-up work, and the loop stops once none is left.
        while (QueuedJobWork.run()) idle()

        // The user resets this device (Support, reset device) and signs in again with the password: a fresh
        // install of the account, whose first login restores its rooms.
        val support = app.openDrawerItem(main, R.string.settings_title_support) as FragmentActivity
        val settings = support.supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat
        // Reset device is found and tapped by its label on the support screen.
        tap(support.window.decorView, support.getString(R.string.pref_title_reset_device))
        // The confirmation is the DialogFragment with this tag in the settings fragment's child
        // manager; its positive button confirms the reset.
        val prompt = settings.childFragmentManager.findFragmentByTag("AlertDialogFragment") as DialogFragment
        click((prompt.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        // the device keeps none of the wiped rooms
        assertNull(SelrofenCore.coreContext.convoRepository.get(room))
        // the app starts its launcher in a cleared task: the device ends the screens it showed
        app.endActivities()
        // The launcher is the activity the application started after the reset; it is built by
        // hand below.
        val launcher = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // follow moves on to the activity the dashboard starts; after a wipe that must be
        // onboarding.
        val onboarding = app.follow(Robolectric.buildActivity(DashboardActivity::class.java, launcher).setup().get()) as FragmentActivity
        assertEquals(NewOnboardingActivity::class.java, onboarding.javaClass)
        val welcome = onboardingScreen<OnboardingWelcomeFragment>(onboarding)
        type(welcome, R.id.emailInput, app.email)
        click(welcome.requireView().findViewById(R.id.emailSignInButton))
        val existing = onboardingScreen<OnboardingExistingEmailFragment>(onboarding)
        type(existing, R.id.passwordInput, app.password)
        click(mainButton(existing))
        // Signing in with the password ends in onboarding starting its next activity; the bound is
        // 60 seconds.
        idleUntil(60_000) { shadowOf(onboarding).peekNextStartedActivity() != null }
        // follow goes to the started activity, which must be the dashboard list.
        val dashboard = app.follow(onboarding)
        assertEquals(DashboardListActivity::class.java, dashboard.javaClass)

        // The room comes back with its title and members from the state the server holds for it.
        idleUntil(60_000) {
            // Each pass draws a frame before searching, so rows bound since the last pass are
            // found.
            frames()
            views(dashboard.window.decorView).any { it is TextView && it.text.toString() == "Central" }
        }
        // The server must have served stored state for this room, so the title above comes from
        // it.
        assertTrue(app.server.roomStateServed(room))
        // A's room holds exactly two members, and B is one of them.
        val members = SelrofenCore.coreContext.convoRepository.get(room)!!.allUsers.map { it.user.serverIdHash }
        assertEquals(2, members.size)
        assertTrue(other.usernameHash in members)
    }

    private inline fun <reified F : Fragment> onboardingScreen(activity: FragmentActivity): F {
        // reified lets the is-F check run at run time; the wait lasts until some F is resumed, up
        // to 60 seconds.
        idleUntil(60_000) { activity.supportFragmentManager.fragments.any { it is F && it.isResumed } }
        return activity.supportFragmentManager.fragments.first { it is F } as F
    }

    /** The device trusts the server stand-in's certificate as a certificate authority (one its user installed). */
    private fun deviceTrusts(certificate: String) {
        // The string is decoded from Base64 into the bytes of an X.509 certificate.
        val cert = java.security.cert.CertificateFactory.getInstance("X.509")
            .generateCertificate(java.util.Base64.getDecoder().decode(certificate).inputStream())
        // load(null, null) makes an empty store, which must happen before an entry can be added;
        // the certificate is its only entry.
        val store = java.security.KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stand-in", cert) }
        // The store is written to a temporary file removed when the JVM exits.
        val file = java.io.File.createTempFile("device-ca", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "device".toCharArray()) }
        // The three properties make the JVM's default trust store this file, with the same type
        // and password it was written with.
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "device")
    }
}
