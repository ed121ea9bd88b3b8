package com.selrofen.enterprise.chat

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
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
import com.selrofen.enterprise.testing.choose
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.frames
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.row
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.sent
import com.selrofen.enterprise.testing.textBody
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.testing.type
import com.selrofen.markdown.spans.CodeBlockSpan
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The conversation screen's message jobs, from the app's start: A signed in through the shared fixture,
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

    @Test
    fun sendTextIsShownAndSentAndEmptyTextIsNotSent() {
        val screen = openConversation(other)
        screen.type("   ")
        Thread.sleep(500); idle()
        assertTrue(screen.texts().isEmpty())

        screen.type("**hello** B")
        idleUntil { screen.texts().any { it.text.toString().contains("hello") && it.sendState == SendState.SENT } }
        assertEquals("", screen.requireView().findViewById<EditText>(R.id.messageInput).text.toString())
        assertEquals(1, screen.texts().size)

        // B answers with markdown (version 2), a line then a code block: its row styles the code block alone
        val me = SelrofenUser.createNewUserWithAlias(app.email)
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("try this\n```val x = 1```").apply { textBuilder.markdownVersion = 2L }))
        idleUntil { screen.texts().size == 2 }
        val shown = screen.row(screen.texts().first { it.inbox }).findViewById<TextView>(com.selrofen.pro.R.id.messageText)
        idleUntil { frames(); shown.isShown }
        val text = shown.text as Spanned
        val code = text.getSpans(0, text.length, CodeBlockSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        assertEquals(listOf("val x = 1"), code.map { it.trim() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the link is tapped where the text lays it out
    fun openConversationAndReadItsMessages() {
        val screen = openConversation(other)
        screen.sent("first")
        screen.sent("second")
        // B writes a run of messages (the network takes ten a device in ten seconds), taller together than the list;
        // the user scrolls back up to the first, and B's newest arrives out of view:
        // the Down button shows, covering none of the rows, and takes the list to the newest
        val me = SelrofenUser.createNewUserWithAlias(app.email)
        val run = (1..8).map { n -> (1..6).joinToString("\n") { "line $n.$it" } }
        run.forEach { assertEquals(0, other.sendTo(me, screen.vGroupID, textBody(it))) }
        idleUntil { screen.texts().size == 10 }
        val messages = screen.requireView().findViewById<RecyclerView>(R.id.messageRecyclerView)
        screen.row(screen.texts().last())
        // the list marks read what was in view once scrolling pauses for half a second, by its place in the list:
        // the user looks at the first a while before B's newest takes the place the newest seen had
        Thread.sleep(2000)
        idle()
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("third")))
        idleUntil { screen.texts().size == 11 }
        val down = screen.requireView().findViewById<View>(R.id.scrollDownFloatingButton)
        idleUntil { frames(); down.isShown }
        val button = Rect().also { down.getGlobalVisibleRect(it) }
        (0 until messages.childCount).map { messages.getChildAt(it) }.forEach { row ->
            assertFalse(Rect.intersects(button, Rect().also { row.getGlobalVisibleRect(it) }))
        }
        // it stays while the newest is out of view (one in view is read within a second, and the button goes)
        Thread.sleep(1000)
        frames()
        assertTrue(down.isShown)
        click(down)
        val newest = screen.messageAdapter.data.indexOfFirst { it is TextMessageModel && it.text.toString() == "third" }
        idleUntil { frames(); messages.findViewHolderForAdapterPosition(newest)?.itemView?.isShown == true }
        // the newest is read where it shows, and the button goes
        idleUntil { frames(); !down.isShown }
        screen.requireActivity().finish()
        idle()
        // opened again: the history is read from the database, newest first
        val again = openConversation(other)
        idleUntil { again.texts().size == 11 }
        assertEquals(listOf("third") + run.reversed() + listOf("second", "first"), again.texts().map { it.text.toString() })
        // the list takes the screen above the composer, and its rows show the messages there
        val list = again.requireView().findViewById<View>(R.id.messageRecyclerView)
        val composer = IntArray(2).also { again.requireView().findViewById<View>(R.id.messageInput).getLocationInWindow(it) }[1]
        assertTrue(list.height > 0)
        again.texts().forEach { message ->
            val row = again.row(message)
            val top = IntArray(2).also { row.getLocationInWindow(it) }[1]
            assertTrue(row.isShown && row.height > 0 && top + row.height <= composer)
        }
        // B's markdown link on a second line, further right than the first line reaches: a tap on it opens it
        assertEquals(0, other.sendTo(me, again.vGroupID, textBody("ok\nthe plan is in [the notes](https://example.com/notes)")
            .apply { textBuilder.markdownVersion = 2 }))
        idleUntil { again.texts().size == 12 }
        val text = again.row(again.texts().first()).findViewById<TextView>(R.id.messageText)
        val link = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().let { span -> it.getSpanStart(span) to it.getSpanEnd(span) } }
        val line = text.layout.getLineForOffset(link.first)
        val x = text.totalPaddingLeft + (text.layout.getPrimaryHorizontal(link.first) + text.layout.getPrimaryHorizontal(link.second)) / 2
        assertTrue(line == 1 && x > text.totalPaddingLeft + text.layout.getLineMax(0))
        val y = text.totalPaddingTop + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { text.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
        idle()
        assertTrue(generateSequence { shadowOf(again.requireActivity()).nextStartedActivity }.any { it.data == Uri.parse("https://example.com/notes") })
    }

    @Test
    fun replyToAMessage() {
        val screen = openConversation(other)
        val first = screen.sent("question")
        screen.choose(first, R.string.button_reply_to_message)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.replyLayout).visibility)
        // B writes meanwhile, more than the list shows, so the question goes out of view
        val me = SelrofenUser.createNewUserWithAlias(app.email)
        (1..8).forEach { n -> assertEquals(0, other.sendTo(me, screen.vGroupID, textBody((1..6).joinToString("\n") { "line $n.$it" }))) }
        idleUntil { screen.texts().size == 9 }
        val reply = screen.sent("answer")
        assertEquals(first.messageID, reply.replyData?.messageID)
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.replyLayout).visibility)
        // a tap on the reply's quote takes the list to the question, bordered as found for a moment, then as any other
        val border = { screen.row(first).findViewById<View>(R.id.messageContainer).background.constantState }
        val found = screen.requireContext().getDrawable(R.drawable.msg_stroked_border_searched_user)!!.constantState
        click(screen.row(reply).findViewById(R.id.replyMessageLayout))
        idleUntil { border() == found }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(found, border())
    }

    @Test
    fun copyStarAndDeleteAMessage() {
        val screen = openConversation(other)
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
