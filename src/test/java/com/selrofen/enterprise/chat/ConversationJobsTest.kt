package com.selrofen.enterprise.chat

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The conversation screen's message jobs (issue 13), from the app's start: A signed in through the shared fixture,
 * B a second account on the same server stand-in; A opens the 1:1 conversation with B the way the app starts one
 * (ConversationActivity.startConvoCallback, then its intent).
 */
@RunWith(RobolectricTestRunner::class)
class ConversationJobsTest {

    private val app = SignedInApp()
    private lateinit var other: com.selrofen.enterprise.testing.OtherDevice

    @Before
    fun signIn() {
        app.signIn()
        other = app.otherDevice()
    }

    @After
    fun stop() = app.stop()

    /** Opens the conversation with B as the app does: its 1:1 convo is created, then its screen started. */
    private fun openConversation(): ConversationFragment = open().second

    private fun open(): Pair<ConversationActivity, ConversationFragment> {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val user = SelrofenUser.createNewUserWithAlias(other.email)
        var vGroupID: String? = null
        ConversationActivity.startConvoCallback(context, user) { vGroupID = it }
        idleUntil { vGroupID != null }
        val activity = Robolectric.buildActivity(ConversationActivity::class.java,
            ConversationActivity.intentFor(context, vGroupID!!)).setup().get()
        idle()
        return activity to activity.supportFragmentManager.findFragmentByTag(ConversationFragment::class.simpleName) as ConversationFragment
    }

    private fun ConversationFragment.sent(text: String): TextMessageModel {
        type(text)
        idleUntil { texts().any { it.text.toString() == text && it.sendState == SendState.SENT } }
        return texts().first { it.text.toString() == text }
    }

    /** Long-presses [message]'s row in the list and taps [option] in the options sheet it opens. */
    private fun ConversationFragment.choose(message: TextMessageModel, option: Int) {
        val list = requireView().findViewById<RecyclerView>(R.id.messageRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val position = messageAdapter.data.indexOfFirst { it is TextMessageModel && it.messageID == message.messageID }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertTrue(row.performLongClick())
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        val label = getString(option)
        val item = views(sheet.window!!.decorView).first { it is TextView && it.text.toString() == label }
        var target: View = item
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        idle()
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun ConversationFragment.texts() =
        messageAdapter.data.filterIsInstance<TextMessageModel>()

    private fun ConversationFragment.type(text: String) {
        requireView().findViewById<EditText>(R.id.messageInput).setText(text)
        requireView().findViewById<View>(R.id.sendButton).performClick()
        idle()
    }

    @Test
    fun sendTextIsShownAndSentAndEmptyTextIsNotSent() {
        val screen = openConversation()
        screen.type("   ")
        Thread.sleep(500); idle()
        assertTrue(screen.texts().isEmpty())

        screen.type("**hello** B")
        idleUntil { screen.texts().any { it.text.toString().contains("hello") && it.sendState == SendState.SENT } }
        assertEquals("", screen.requireView().findViewById<EditText>(R.id.messageInput).text.toString())
        assertEquals(1, screen.texts().size)
    }

    @Test
    fun openConversationAndReadItsMessages() {
        val (activity, screen) = open()
        screen.sent("first")
        screen.sent("second")
        activity.finish()
        idle()
        // opened again: the history is read from the database, newest first
        val again = openConversation()
        idleUntil { again.texts().size == 2 }
        assertEquals(listOf("second", "first"), again.texts().map { it.text.toString() })
    }

    @Test
    fun replyToAMessage() {
        val screen = openConversation()
        val first = screen.sent("question")
        screen.choose(first, R.string.button_reply_to_message)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.replyLayout).visibility)
        val reply = screen.sent("answer")
        assertEquals(first.messageID, reply.replyData?.messageID)
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.replyLayout).visibility)
    }

    @Test
    fun copyStarAndDeleteAMessage() {
        val screen = openConversation()
        val message = screen.sent("keep me")
        screen.choose(message, R.string.button_copy_message)
        val clipboard = screen.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("keep me", clipboard.primaryClip!!.getItemAt(0).text.toString())

        screen.choose(message, R.string.button_star_message)
        idleUntil { screen.texts().single().isStarred }

        screen.choose(screen.texts().single(), R.string.button_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idleUntil { screen.texts().isEmpty() }
    }
}
