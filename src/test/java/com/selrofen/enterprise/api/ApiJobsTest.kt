/*
 * Runs the app's external API end to end under Robolectric, with ExampleAPIClient playing the
 * other app over broadcasts. Each test signs in through SignedInApp before it runs and stops it
 * afterwards. Pairing starts with the client's pairing broadcast; the test opens the review screen
 * from the notification it posts and taps approve or deny. After approval, request() sends intents
 * sealed with client.key and reads the answer carrying their identifier. client.responses only
 * grows during a test, so paired() has to run before any request(), which needs the key.
 */
package com.selrofen.enterprise.api

import android.Manifest
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.android.api.SelrofenAPI
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.api.ui.APIAppSuccessFragment
import com.selrofen.enterprise.api.ui.APIPermissions
import com.selrofen.enterprise.api.ui.SelrofenAPIActivity
import com.selrofen.enterprise.calling.CallActivity
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.QueuedJobWork
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.attach
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.open
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.openDrawer
import com.selrofen.enterprise.testing.rows
import com.selrofen.enterprise.testing.sent
import com.selrofen.enterprise.testing.texts
import com.selrofen.networking.model.SetUserProfileRequest
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The external API, from the app's start: the user is signed in (shared fixture), another app (the
 * example client) talks to the app through broadcasts as Android delivers them, and the user answers its pairing
 * request in the API screen the pairing notification opens.
 */
@RunWith(RobolectricTestRunner::class)
// one job scheduler for the whole class: JobIntentService keeps the first test's scheduler for later ones
@Config(shadows = [QueuedJobWork::class])
class ApiJobsTest {

    /**
     * JUnit builds a new test class instance for each test, so every test gets its own SignedInApp
     * and its own ExampleAPIClient.
     */
    private val app = SignedInApp()
    /**
     * A getter, so every use reads the current application instead of keeping one from
     * construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The target is this app's own package, while the client names itself
     * ExampleAPIClient.PACKAGE_NAME in its intents, so both sides run in one process.
     */
    private val client = ExampleAPIClient(RuntimeEnvironment.getApplication().packageName)
    /**
     * The !! throws whenever no session is active, for example between the logout and the new
     * login in getConversationsMessagesAndContacts.
     */
    private val session get() = App.appContext.sessionManager.activeSession!!
    /**
     * Set by signIn; the logout steps open its drawer and follow it to the next screen.
     */
    private lateinit var main: android.app.Activity

    @Before
    fun signIn() {
        SignedInApp.showLogs()
        // Granted before anything is posted, because reviewPairing finds the pairing request only
        // among the posted notifications.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        main = app.signIn()
    }

    /**
     * Stops the signed-in app after each test, so nothing is left running for the next one.
     */
    @After
    fun stop() = app.stop()

    /** The client asks to pair; the user opens the pairing notification and taps [button] in the review screen. */
    private fun answerPairing(button: Int): SelrofenAPIActivity = reviewPairing().also { click(it.findViewById(button)) }

    /** The client asks to pair; the user opens the pairing notification: its review screen. */
    private fun reviewPairing(): SelrofenAPIActivity {
        // Registers the client as a receiver, then broadcasts the pairing request.
        client.pair(context)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Checks every posted notification and keeps the first whose content intent opens
        // SelrofenAPIActivity; it returns null until such a notification exists, and other
        // notifications are skipped.
        val pairing = { notifications.allNotifications.mapNotNull { n -> n.contentIntent?.let { shadowOf(it).savedIntent } }
            .firstOrNull { it.component?.className == SelrofenAPIActivity::class.java.name } }
        idleUntil { pairing() != null }
        val open = pairing()!!
        // setup() takes the activity through create, start and resume with the notification's own
        // intent, as tapping the notification would.
        val screen = Robolectric.buildActivity(SelrofenAPIActivity::class.java, open).setup().get()
        // Runs the work the new screen queued while it started.
        idle()
        return screen
    }

    private fun paired() {
        answerPairing(R.id.approveButton)
        // Waits for any success response; responses earlier in the list may be the pairing
        // response itself.
        idleUntil { client.responses.any { it.hasSuccessResponse() } }
    }

    /** Sends [intent] as the client and waits for the response that carries [identifier]. */
    private fun request(identifier: String, build: (String, ByteArray) -> android.content.Intent): SelrofenAPIResponse {
        // client.key!! throws if pairing was never approved, which is why paired() must come
        // first.
        context.sendBroadcast(build(ExampleAPIClient.PACKAGE_NAME, client.key!!))
        // Responses build up over the whole test, so the identifier picks out this request's
        // answer. first() returns the earliest match, which is why each test gives every request
        // its own identifier ("convos", "convos again").
        idleUntil { client.responses.any { it.identifier == identifier } }
        return client.responses.first { it.identifier == identifier }
    }

    /** The 1:1 conversation with [other], created as the app starts one. */
    private fun chatWith(other: OtherDevice): String {
        var vGroupID: String? = null
        // The callback passes the new conversation's vGroupID once the app has created it.
        ConversationActivity.startConvoCallback(context, SelrofenUser.createNewUserWithAlias(other.email)) { vGroupID = it }
        idleUntil { vGroupID != null }
        return vGroupID!!
    }

    /**
     * Only messages in SENT state count, so a text that is still going out is left out; callers
     * compare the whole list, so it must match exactly.
     */
    private fun sentTexts(vGroupID: String) = session.messageRepository.getMessages(vGroupID).toList().blockingGet()
        .filter { it.sentState == com.lanbetro.selrofen.SelrofenMessage.SentState.SENT }.map { it.cachedText }

    @Test
    fun pairingApprovedInTheApiScreen() {
        val screen = reviewPairing()
        // the review screen lists the permissions the app asks for, each row shown
        val shown = rows(screen.findViewById(R.id.permissionsList))
            .filter { it.isShown && it.height > 0 && it.getGlobalVisibleRect(android.graphics.Rect()) }.flatMap { texts(it) }
        // The list of shown texts is the failure message, so a failing run shows which titles were
        // visible.
        assertTrue(shown.toString(), shown.containsAll(APIPermissions.values().map { screen.getString(it.titleRes) }))
        click(screen.findViewById(R.id.approveButton))
        idleUntil { client.responses.any { it.hasSuccessResponse() } }
        // The first response in the list is the pairing one, before any success.
        assertTrue(client.responses.first().hasPairingResponse())
        assertNotNull(client.key)
        // Approval is stored by the app's connection manager under the client's package name.
        assertTrue((context as App).selrofenContext.apiManager.connectionManager.isApproved(ExampleAPIClient.PACKAGE_NAME))
        idleUntil { screen.supportFragmentManager.fragments.any { it is APIAppSuccessFragment } }
    }

    @Test
    fun pairingDeniedReachesTheClient() {
        answerPairing(R.id.denyButton)
        idleUntil { client.responses.isNotEmpty() }
        // single() requires exactly one response: a denial gives no key, so the client sends no
        // acknowledgement.
        assertTrue(client.responses.single().hasPairingDenialResponse())
        assertFalse((context as App).selrofenContext.apiManager.connectionManager.isApproved(ExampleAPIClient.PACKAGE_NAME))
    }

    @Test
    fun requestWithAWrongKeyIsRefused() {
        paired()
        val wrongKey = ByteArray(32) { 7 }
        // The request is sealed with wrongKey, not with the key given at pairing.
        context.sendBroadcast(SelrofenAPI.createRequestIntent(ExampleAPIClient.PACKAGE_NAME,
            SelrofenAPIRequests.GetConvosRequest.getDefaultInstance(), wrongKey, "convos"))
        idleUntil { client.responses.any { it.hasErrorResponse() } }
        assertEquals(SelrofenAPIObjects.APIError.INVALID_REQUEST, client.responses.first { it.hasErrorResponse() }.errorResponse.error)
        // A refused request must not also be answered with data.
        assertTrue(client.responses.none { it.hasGetConvosResponse() })
    }

    @Test
    fun getConversationsMessagesAndContacts() {
        val other = app.otherDevice()
        // the user sends a text in the conversation screen
        val screen = openConversation(other)
        val chat = screen.vGroupID
        screen.sent("hello from the app")
        paired()

        val convos = request("convos") { p, k -> SelrofenAPI.createRequestIntent(p, SelrofenAPIRequests.GetConvosRequest.getDefaultInstance(), k, "convos") }
        // Only the 1:1 chat opened above exists, so the list holds exactly its id.
        assertEquals(listOf(chat), convos.getConvosResponse.convosList.map { it.id })

        val messages = request("messages") { p, k -> SelrofenAPI.createRequestIntent(p,
            SelrofenAPIRequests.GetMessagesRequest.newBuilder().setConvoID(chat).build(), k, "messages") }
        assertEquals(listOf("hello from the app"), messages.getMessagesResponse.messagesList.map { it.textMessage.text })

        val contacts = request("contacts") { p, k -> SelrofenAPI.createRequestIntent(p,
            SelrofenAPIRequests.GetContactsRequest.getDefaultInstance(), k, "contacts") }
        val ids = contacts.getContactsResponse.contactsList.map { it.id }
        assertTrue(ids.contains(other.usernameHash))
        // The signed-in user's own hash is not among the contacts.
        assertFalse(ids.contains(session.usernameHash))

        // the user logs out from the main screen and in again with the password: the paired app's next request is answered
        openDrawer(main)
        // Logging out ends the session; app.follow moves on from the main screen, and app.launch
        // opens the screen used for the password login.
        click(main.findViewById(R.id.logoutButton))
        app.follow(main)
        val auth = app.launch()
        auth.findViewById<android.widget.TextView>(R.id.passwordEditText).text = app.password
        idle()
        click(auth.findViewById(R.id.authenticationButton))
        idleUntil(60_000) { App.appContext.sessionManager.isLoggedIn && shadowOf(auth).peekNextStartedActivity() != null }
        // The key from before the logout still works, so the pairing outlives the session.
        val again = request("convos again") { p, k -> SelrofenAPI.createRequestIntent(p, SelrofenAPIRequests.GetConvosRequest.getDefaultInstance(), k, "convos again") }
        assertEquals(listOf(chat), again.getConvosResponse.convosList.map { it.id })
    }

    @Test
    fun sentMessageAppearsInTheConversationAndReachesTheOtherAccount() {
        val other = app.otherDevice()
        // other.connect delivers the other device's switchboard messages into this queue.
        val received = LinkedBlockingQueue<SwitchboardMessage>()
        other.connect(received)
        val chat = chatWith(other)
        paired()

        val sent = request("send") { p, k -> SelrofenAPI.createRequestIntent(p,
            SelrofenAPIRequests.SendMessageRequest.newBuilder().setConvoID(chat).setText("sent by the client").build(), k, "send") }
        assertEquals(chat, sent.sendMessageResponse.convoID)
        idleUntil { sentTexts(chat) == listOf("sent by the client") }
        // the other account's device got this message in this conversation: opened there, it is the client's text
        var message: SwitchboardMessage?
        do message = received.poll(20, TimeUnit.SECONDS)
        // Each poll waits up to 20 seconds and unrelated messages are skipped; a poll that times
        // out leaves null, which ends the loop and fails the next assertion.
        while (message != null && !(message.hasDownloadMessage() && message.downloadMessage.vgroupId == chat))
        assertNotNull(message)
        // The sender is recorded as the signed-in user's username hash.
        assertEquals(session.usernameHash, message!!.downloadMessage.fromUname)
        // The other device decodes the download using this user's alias, and it gives back the
        // client's text.
        assertEquals("sent by the client", other.open(SelrofenUser.createNewUserWithAlias(app.email), message.downloadMessage).text.text)
    }

    @Test
    fun subscribedClientReceivesANewMessage() {
        val chat = chatWith(app.otherDevice())
        paired()
        // the client sets the chat's expiration: answered once, and the later new message brings no second answer
        val edit = request("edit") { p, k -> SelrofenAPI.createRequestIntent(p, SelrofenAPIRequests.EditConvoRequest.newBuilder().setConvoID(chat)
            .setChanges(SelrofenAPIObjects.SelrofenConvoEdit.newBuilder().setExpiration(3600)).build(), k, "edit") }
        // The response carries the edited conversation with the new expiration of 3600.
        assertEquals(3600L, edit.editConvoResponse.convo.expiration)
        val subscribed = request("updates") { p, k -> SelrofenAPI.createRequestIntent(p,
            SelrofenAPIRequests.SubscriptionRequest.newBuilder().setConvoID(chat).setSubscribe(true).build(), k, "updates") }
        assertTrue(subscribed.subscriptionResponse.subscribed)

        request("send") { p, k -> SelrofenAPI.createRequestIntent(p,
            SelrofenAPIRequests.SendMessageRequest.newBuilder().setConvoID(chat).setText("news").build(), k, "send") }
        // The update arrives under the subscription's identifier "updates", not "send", so it is
        // matched apart from the send's own answer.
        idleUntil { client.responses.any { it.identifier == "updates" && it.hasMessageUpdateResponse() } }
        val update = client.responses.first { it.identifier == "updates" && it.hasMessageUpdateResponse() }.messageUpdateResponse
        assertEquals(chat, update.convoID)
        assertEquals("news", update.message.textMessage.text)
        // the app's listeners hear of the chat's updates on threads of their own: a moment for any second answer
        Thread.sleep(1000)
        idle()
        // The edit must still have just one answer after the new message.
        assertEquals(1, client.responses.count { it.identifier == "edit" })
    }

    @Test
    fun downloadAFile() {
        // a file sent in the conversation with its attach button
        val screen = openConversation(app.otherDevice())
        val chat = screen.vGroupID
        screen.attach(java.io.File(context.cacheDir, "notes.txt").apply { writeText("file for the client") })
        // A lambda, so every check reads the repository again and sees only file messages that
        // have been sent.
        val files = { session.messageRepository.getMessages(chat).toList().blockingGet()
            .filter { it.msgClass == com.lanbetro.selrofen.SelrofenMsgClass.SELROFEN_MSGCLASS_FILE &&
                it.sentState == com.lanbetro.selrofen.SelrofenMessage.SentState.SENT } }
        idleUntil { files().isNotEmpty() }
        paired()

        val downloaded = request("file") { p, k -> SelrofenAPI.createRequestIntent(p, SelrofenAPIRequests.FileDownloadRequest.newBuilder()
            .setConvoID(chat).setMessageID(files().single().id.toString()).build(), k, "file") }
        val file = downloaded.messageUpdateResponse.message.fileMessage
        assertEquals("notes.txt", file.fileName)
        assertEquals(SelrofenAPIObjects.SelrofenMessage.FileMessage.FileState.AVAILABLE, file.state)
        assertTrue(file.uri.isNotEmpty())
    }

    @Test
    fun getAUsersAvatar() {
        // The job scheduler is shared by the whole class, so work queued by earlier tests is
        // dropped first.
        QueuedJobWork.clear()
        val other = app.otherDevice()
        // the other account's profile picture, uploaded as its My account screen sends it (setUserProfile)
        val picture = ByteArrayOutputStream().also {
            // A 16 by 16 image filled with blue, compressed to JPEG at quality 90.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // Lowercase hex of the SHA-256 digest, two digits per byte, so the byte 0x0a becomes "0a".
        val hash = java.security.MessageDigest.getInstance("SHA-256").digest(picture).joinToString("") { "%02x".format(it) }
        other.client.selrofenRestAPI.setUserProfile(SetUserProfileRequest(hash, picture)).blockingGet()
        chatWith(other)
        // the app reads the profile back (RefreshUserProfileService) in the work it queued
        val user = SelrofenUser.getUserWithServerIDHash(other.usernameHash)!!
        // Each check first runs the queued work, which is what fetches the profile, and then tests
        // whether the image bytes have arrived.
        idleUntil { QueuedJobWork.run(); user.userImageRaw?.isNotEmpty() == true }
        paired()
        val avatar = request("avatar") { p, k -> SelrofenAPI.createRequestIntent(p,
            SelrofenAPIRequests.GetUserAvatarRequest.newBuilder().setUserID(other.usernameHash).build(), k, "avatar") }
        assertEquals(other.usernameHash, avatar.getUserAvatarResponse.userID)
        val bytes = avatar.getUserAvatarResponse.userAvatar.toByteArray()
        // Reads the centre pixel, (8, 8) of 16 by 16.
        val pixel = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(8, 8)
        // JPEG is lossy, so the colour is checked against thresholds instead of being expected to
        // be exactly blue.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50)
    }

    @Test
    fun startACall() {
        val chat = chatWith(app.otherDevice())
        paired()
        val started = request("call") { p, k -> SelrofenAPI.createRequestIntent(p,
            SelrofenAPIRequests.CallRequest.newBuilder().setConvoID(chat).build(), k, "call") }
        assertTrue(started.hasSuccessResponse())
        // Takes started activities off the queue until a CallActivity turns up, skipping the
        // others; the sequence ends at null, and then first() throws.
        val call = generateSequence { shadowOf(context).nextStartedActivity }
            .first { it.component?.className == CallActivity::class.java.name }
        // The call screen is opened for the chat that was requested.
        assertEquals(chat, call.getStringExtra("vGroupID"))
    }
}
