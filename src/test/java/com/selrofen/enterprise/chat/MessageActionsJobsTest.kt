package com.selrofen.enterprise.chat

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.textBody
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import com.selrofen.registration.LoginDetails
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The conversation screen's message actions (issue 13) from the app's start: A signed in through the shared
 * fixture with its 1:1 conversation with B open; each action is taken from the message's long-press sheet.
 * B is a second account whose messages are sealed as the app seals them, and whose switchboard shows what A sent.
 */
@RunWith(RobolectricTestRunner::class)
class MessageActionsJobsTest {

    private val app = SignedInApp()
    private lateinit var other: OtherDevice
    private lateinit var vGroupID: String
    private val received = LinkedBlockingQueue<SwitchboardMessage>()

    @Before
    fun signIn() {
        app.signIn()
        other = app.otherDevice()
        other.connect(received)
    }

    @After
    fun stop() = app.stop()

    /** Opens A's conversation with B as the app does (startConvoCallback, then its intent). */
    private fun open(): ConversationFragment {
        val context = RuntimeEnvironment.getApplication()
        var id: String? = null
        ConversationActivity.startConvoCallback(context, SelrofenUser.createNewUserWithAlias(other.email)) { id = it }
        idleUntil { id != null }
        vGroupID = id!!
        val activity = Robolectric.buildActivity(ConversationActivity::class.java, ConversationActivity.intentFor(context, vGroupID)).setup().get()
        idle()
        return activity.supportFragmentManager.findFragmentByTag(ConversationFragment::class.simpleName) as ConversationFragment
    }

    private val me get() = SelrofenUser.createNewUserWithAlias(app.email)

    private fun ConversationFragment.texts() = messageAdapter.data.filterIsInstance<TextMessageModel>()

    private fun ConversationFragment.type(text: String) {
        requireView().findViewById<EditText>(R.id.messageInput).setText(text)
        requireView().findViewById<View>(R.id.sendButton).performClick()
        idle()
    }

    private fun ConversationFragment.sent(text: String): TextMessageModel {
        type(text)
        idleUntil(30_000) { texts().any { it.text.toString() == text && it.sendState == SendState.SENT } }
        return texts().first { it.text.toString() == text }
    }

    /** The next message of [type] B's switchboard gets for the conversation. */
    private fun receivedByB(type: SelrofenMsgType): SwitchboardMessage.DownloadMessage? {
        while (true) {
            val packet = received.poll(20, TimeUnit.SECONDS) ?: return null
            if (packet.hasDownloadMessage() && packet.downloadMessage.vgroupId == vGroupID
                && packet.downloadMessage.messageType == type.value) return packet.downloadMessage
        }
    }

    /** The row of [message] in the list, laid out. */
    private fun ConversationFragment.row(message: MessageModel): View {
        val list = requireView().findViewById<RecyclerView>(R.id.messageRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val position = messageAdapter.data.indexOfFirst { it is MessageModel && it.id == message.id }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Long-presses [message]'s row and returns the options sheet it opens. */
    private fun ConversationFragment.options(message: MessageModel): View {
        assertTrue(row(message).performLongClick())
        idle()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** Taps the view [matches] picks in [root] (or the clickable view holding it). */
    private fun tap(root: View, matches: (View) -> Boolean) {
        var target: View = views(root).first(matches)
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        idle()
    }

    private fun ConversationFragment.choose(message: MessageModel, option: Int) =
        tap(options(message)) { it is TextView && it.text.toString() == getString(option) }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun editASentMessage() {
        val screen = open()
        val message = screen.sent("meet at 5")
        screen.choose(message, R.string.button_edit_message)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.editLayout).visibility)
        assertEquals("meet at 5", screen.requireView().findViewById<EditText>(R.id.messageInput).text.toString())

        screen.type("meet at 6")
        assertNotNull(receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE))
        idleUntil(30_000) { screen.texts().singleOrNull()?.text?.toString() == "meet at 6" }
        assertTrue(screen.texts().single().isContentEdited)
        assertTrue(views(screen.row(message)).any { it is TextView && it.text.toString() == "meet at 6" })
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.editLayout).visibility)
    }

    @Test
    fun reactToAMessageAndSeeTheOtherAccountsReaction() {
        val screen = open()
        val own = screen.sent("lunch at noon?")
        assertEquals(0, other.sendTo(me, vGroupID, textBody("sounds good")))
        idleUntil(30_000) { screen.texts().any { it.text.toString() == "sounds good" } }
        // A opens B's message (taps its lock)
        screen.row(screen.texts().first { it.inbox }).findViewById<View>(R.id.lockedView).performClick()
        idleUntil(30_000) { screen.texts().first { it.inbox }.readState == ReadState.READ }

        // A taps the first quick reaction in the message's sheet; it is sent to B and shown on the message
        tap(screen.options(screen.texts().first { it.inbox })) { it.id == R.id.reactionTextView }
        val mine = App.appContext.sessionManager.activeSession!!.usernameHash
        idleUntil(30_000) { screen.texts().first { it.inbox }.reactions.any { mine in it.users.keys && !it.loading } }
        assertNotNull(receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE))

        // B reacts to A's message; A sees it
        assertEquals(0, other.sendTo(me, vGroupID, MessageBody.newBuilder().setReactionMessage(MessageBody.ReactionMessage
            .newBuilder().setMessageID(own.messageID).setIdentifier("\uD83D\uDC4D").setAdded(true)),
            SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE))
        idleUntil(30_000) { screen.texts().first { it.id == own.id }.reactions.any { other.usernameHash in it.users.keys } }
        assertTrue(views(screen.row(own)).any { it.id == R.id.reactionIconTextView && (it as TextView).text.toString() == "\uD83D\uDC4D" })
    }

    @Test
    fun recallASentMessage() {
        val screen = open()
        val message = screen.sent("sent too soon")
        screen.choose(message, R.string.button_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idleUntil(30_000) { screen.texts().isEmpty() }
        // B's devices get the recall
        assertNotNull(receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE))

        // B recalls a message it sent; it goes from A's screen
        assertEquals(0, other.sendTo(me, vGroupID, textBody("oops")))
        idleUntil(30_000) { screen.texts().any { it.text.toString() == "oops" } }
        val recall = MessageBody.Control.newBuilder().setDeleteMsgRequest(MessageBody.Control.DeleteMsgRequest.newBuilder()
            .setMsgID(screen.texts().single().messageID).setIsRecallMsg(true))
        assertEquals(0, other.sendTo(me, vGroupID, MessageBody.newBuilder().setControl(recall),
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE))
        idleUntil(30_000) { screen.texts().isEmpty() }
    }

    @Test
    fun resendAMessageThatFailedToSend() {
        val screen = open()
        // the connection is lost: the text fails to send
        App.appContext.switchboard.disconnect()
        idleUntil { !App.appContext.switchboard.isConnected() }
        screen.type("are you there")
        idleUntil(30_000) { screen.texts().any { it.sendState == SendState.FAILED } }

        // back online (the app logs in again), A resends it from its sheet; B gets it
        App.appContext.loginManager.login(LoginDetails()).subscribe()
        idleUntil { App.appContext.switchboard.isConnected() }
        screen.choose(screen.texts().single(), R.string.button_resend_message)
        idleUntil(30_000) { screen.texts().singleOrNull()?.sendState == SendState.SENT }
        assertEquals("are you there", screen.texts().single().text.toString())
        assertNotNull(receivedByB(SelrofenMsgType.SELROFEN_MSGTYPE_TXT))
    }
}
