package com.selrofen.enterprise.chat

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.banner
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.choose
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.options
import com.selrofen.enterprise.testing.png
import com.selrofen.enterprise.testing.row
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.sent
import com.selrofen.enterprise.testing.shownBelow
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.textBody
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.testing.type
import com.selrofen.enterprise.testing.views
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The conversation screen's message actions from the app's start: A signed in through the shared
 * fixture with its 1:1 conversation with B open; each action is taken from the message's long-press sheet.
 * B is a second account whose messages are sealed as the app seals them, and whose switchboard shows what A sent.
 */
@RunWith(RobolectricTestRunner::class)
class MessageActionsJobsTest {

    private val app = SignedInApp()
    private lateinit var other: OtherDevice
    private val received = LinkedBlockingQueue<SwitchboardMessage>()

    @Before
    fun signIn() {
        app.signIn()
        other = app.otherDevice()
        other.connect(received)
    }

    @After
    fun stop() = app.stop()

    private val me get() = SelrofenUser.createNewUserWithAlias(app.email)

    /** The next message of [type] B's switchboard gets for the conversation. */
    private fun ConversationFragment.receivedByB(type: SelrofenMsgType): SwitchboardMessage.DownloadMessage? {
        while (true) {
            val packet = received.poll(20, TimeUnit.SECONDS) ?: return null
            if (packet.hasDownloadMessage() && packet.downloadMessage.vgroupId == vGroupID
                && packet.downloadMessage.messageType == type.value) return packet.downloadMessage
        }
    }

    @Test
    fun editASentMessage() {
        val screen = openConversation(other)
        val message = screen.sent("meet at 5")
        screen.choose(message, R.string.button_edit_message)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.editLayout).visibility)
        assertEquals("meet at 5", screen.requireView().findViewById<EditText>(R.id.messageInput).text.toString())

        screen.type("meet at 6")
        assertNotNull(screen.receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE))
        idleUntil(30_000) { screen.texts().singleOrNull()?.text?.toString() == "meet at 6" }
        assertTrue(screen.texts().single().isContentEdited)
        assertTrue(views(screen.row(message)).any { it is TextView && it.text.toString() == "meet at 6" })
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.editLayout).visibility)
    }

    @Test
    fun reactToAMessageAndSeeTheOtherAccountsReaction() {
        val screen = openConversation(other)
        val own = screen.sent("lunch at noon?")
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("sounds good")))
        idleUntil(30_000) { screen.texts().any { it.text.toString() == "sounds good" } }
        // A opens B's message (taps its lock)
        screen.row(screen.texts().first { it.inbox }).findViewById<View>(R.id.lockedView).performClick()
        idleUntil(30_000) { screen.texts().first { it.inbox }.readState == ReadState.READ }

        // A taps the first quick reaction in the message's sheet; it is sent to B and shown on the message
        tap(screen.options(screen.texts().first { it.inbox })) { it.id == R.id.reactionTextView }
        val mine = App.appContext.sessionManager.activeSession!!.usernameHash
        idleUntil(30_000) { screen.texts().first { it.inbox }.reactions.any { mine in it.users.keys && !it.loading } }
        assertNotNull(screen.receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE))

        // B reacts to A's message; A sees it
        assertEquals(0, other.sendTo(me, screen.vGroupID, MessageBody.newBuilder().setReactionMessage(MessageBody.ReactionMessage
            .newBuilder().setMessageID(own.messageID).setIdentifier("\uD83D\uDC4D").setAdded(true)),
            SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE))
        idleUntil(30_000) { screen.texts().first { it.id == own.id }.reactions.any { other.usernameHash in it.users.keys } }
        assertTrue(views(screen.row(own)).any { it.id == R.id.reactionIconTextView && (it as TextView).text.toString() == "\uD83D\uDC4D" })
    }

    @Test
    fun recallASentMessage() {
        val screen = openConversation(other)
        val message = screen.sent("sent too soon")
        screen.choose(message, R.string.button_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idleUntil(30_000) { screen.texts().isEmpty() }
        // B's devices get the recall
        assertNotNull(screen.receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE))

        // B recalls a message it sent; it goes from A's screen
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("oops")))
        idleUntil(30_000) { screen.texts().any { it.text.toString() == "oops" } }
        val recall = MessageBody.Control.newBuilder().setDeleteMsgRequest(MessageBody.Control.DeleteMsgRequest.newBuilder()
            .setMsgID(screen.texts().single().messageID).setIsRecallMsg(true))
        assertEquals(0, other.sendTo(me, screen.vGroupID, MessageBody.newBuilder().setControl(recall),
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE))
        idleUntil(30_000) { screen.texts().isEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun resendAMessageThatFailedToSend() {
        val screen = openConversation(other)
        // A sends faster than the network allows: the server refuses the text past its send rate (not a network
        // failure, so the app does not retry it by itself)
        (1..11).forEach { screen.type("are you there $it") }
        idleUntil(30_000) { screen.texts().any { it.sendState == SendState.FAILED } }
        val failed = screen.texts().single { it.sendState == SendState.FAILED }
        assertEquals("are you there 11", failed.text.toString())
        // the connection drops and comes back: the server's logon names the last text it got, which stays sent
        app.server.setSwitchboardOffline(app.email, true)
        idleUntil { !App.appContext.switchboard.isConnected() }
        // meanwhile the "Connecting…" banner is a strip at the top: the messages and the composer stay shown below it
        val connecting = banner(screen.requireActivity(), screen.getString(R.string.header_connecting_banner))
        png(screen.requireActivity(), "connecting")
        listOf(R.id.messageRecyclerView, R.id.messageInput, R.id.sendButton)
            .forEach { assertTrue(shownBelow(screen.requireView().findViewById(it), connecting)) }
        app.server.setSwitchboardOffline(app.email, false)
        idleUntil(60_000) { App.appContext.switchboard.isConnected() }

        // later, A resends it from its sheet; B gets it
        Thread.sleep(10_000)
        idle()
        assertEquals(listOf(failed.id), screen.texts().filter { it.sendState == SendState.FAILED }.map { it.id })
        screen.choose(failed, R.string.button_resend_message)
        idleUntil(30_000) { screen.texts().all { it.sendState == SendState.SENT } }
        // B got all eleven
        repeat(11) { assertNotNull(screen.receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_TXT)) }
    }
}
