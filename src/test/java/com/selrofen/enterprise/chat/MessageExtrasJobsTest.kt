package com.selrofen.enterprise.chat

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.LocationMessageModel
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.conversationOf
import com.selrofen.enterprise.testing.open
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.row
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.textBody
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.testing.views
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The conversation screen's extra jobs, from the app's start: A signed in through the shared fixture
 * with its 1:1 conversation with B open (as the app opens one), B a second account on the same server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MessageExtrasJobsTest {

    private val app = SignedInApp()
    private lateinit var other: OtherDevice

    @After
    fun stop() = app.stop()

    /** Taps the attachment button and the option at [index] of the dialog it opens. */
    private fun ConversationFragment.attach(index: Int) {
        click(requireView().findViewById(R.id.addButton) ?: requireView().findViewById<View>(R.id.attachmentButton))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, index, index.toLong()) }
        idle()
    }

    @Test
    fun quickResponsePutsTheChosenReplyInTheInputToSend() {
        // the admin's quick responses reach the app with its login
        app.server.setQuickResponses(listOf("On my way", "Call me later"))
        app.signIn()
        other = app.otherDevice()
        val received = LinkedBlockingQueue<SwitchboardMessage>()
        other.connect(received)
        val screen = openConversation(other)
        val activity = screen.requireActivity()
        // the user leaves the app from the conversation and comes back to it
        app.toBackground(activity)
        app.toForeground(activity)
        screen.attach(2)
        val started = shadowOf(activity).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(QuickResponsesActivity::class.java, started.intent).setup()
        val picker = controller.get()
        idle()
        val list = picker.findViewById<RecyclerView>(R.id.quickResponsesList)
        val shown = { com.selrofen.enterprise.testing.rows(list).map { it.findViewById<TextView>(R.id.quickResponseText).text.toString() } }
        assertEquals(listOf("On my way", "Call me later"), shown())
        // the user switches away from the list and back to it: each response is listed once
        controller.pause().stop().restart().resume()
        idle()
        assertEquals(listOf("On my way", "Call me later"), shown())
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // the list closed: with the conversation in front again, the device stops and ends it
        app.endActivities { it.isFinishing }
        assertEquals("Call me later", screen.requireView().findViewById<EditText>(R.id.messageInput).text.toString())
        screen.requireView().findViewById<View>(R.id.sendButton).performClick()
        // the conversation in front kept its connection: the reply is sent, not left retrying, and B's device gets it
        val reply = { screen.texts().firstOrNull { it.text.toString() == "Call me later" }?.sendState }
        runCatching { idleUntil { reply() == SendState.SENT } }
        assertEquals(SendState.SENT, reply())
        var message: SwitchboardMessage?
        do message = received.poll(20, TimeUnit.SECONDS)
        while (message != null && !(message.hasDownloadMessage() && message.downloadMessage.vgroupId == screen.vGroupID))
        assertEquals("Call me later", other.open(SelrofenUser.createNewUserWithAlias(app.email), message!!.downloadMessage).text.text)
    }

    @Test
    fun tappingABotMessageButtonSendsItsAnswer() {
        app.signIn()
        other = app.otherDevice()
        app.server.setBot(other.email, true)
        val screen = openConversation(other)
        val me = SelrofenUser.createNewUserWithAlias(app.email)
        val button = MessageBody.Text.ButtonMsg.Button.newBuilder()
            .setMsgButton(MessageBody.Text.ButtonMsg.ButtonMessage.newBuilder().setText("Yes").setMessage("yes, please"))
        val body = textBody("Shall I book the room?")
        body.textBuilder.setButtons(MessageBody.Text.ButtonMsg.newBuilder().addButton(button))
        assertEquals(0, other.sendTo(me, screen.vGroupID, body))
        val chip = {
            screen.texts().firstOrNull { it.text.toString() == "Shall I book the room?" }
                ?.let { views(screen.row(it)).firstOrNull { v -> v is Chip && v.text.toString() == "Yes" && v.isShown } }
        }
        idleUntil { chip() != null }
        chip()!!.performClick()
        idleUntil { screen.texts().any { !it.inbox && it.text.toString() == "yes, please" && it.sendState == SendState.SENT } }

        // A table: its button opens the table's sheet; the phone turned while it shows, the device re-creates the
        // screen (the sheet closed), and a row's button in the table opened again sends that row's answer.
        val table = textBody("Which room?")
        table.textBuilder.setTableMeta(MessageBody.Text.TableMeta.newBuilder().setName("Rooms")
            .addItems(MessageBody.Text.TableItem.newBuilder().setFirstColumnValue("Blue").setResponse("the blue room")))
        assertEquals(0, other.sendTo(me, screen.vGroupID, table))
        val tableChip = { s: ConversationFragment ->
            s.texts().firstOrNull { it.text.toString() == "Which room?" }
                ?.let { views(s.row(it)).firstOrNull { v -> v is Chip && v.text.toString() == "Rooms" && v.isShown } }
        }
        idleUntil { tableChip(screen) != null }
        click(tableChip(screen)!!)
        val convo = screen.requireActivity()
        convo.recreate()
        idle()
        val turned = conversationOf(ReflectionHelpers.getField<ActivityController<*>>(shadowOf(convo), "controller").get())
        assertNull(turned.childFragmentManager.findFragmentByTag("BotTableBottomSheetDialog"))
        idleUntil { tableChip(turned) != null }
        click(tableChip(turned)!!)
        val sheet = turned.childFragmentManager.findFragmentByTag("BotTableBottomSheetDialog")!!
        click(views(sheet.requireView()).first { it.id == R.id.actionButton })
        idleUntil { turned.texts().any { !it.inbox && it.text.toString() == "the blue room" && it.sendState == SendState.SENT } }
    }

    @Test
    fun shareTheDeviceLocation() {
        app.signIn()
        other = app.otherDevice()
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.8584; longitude = 2.2945; time = System.currentTimeMillis()
        })
        val screen = openConversation(other)
        screen.attach(1)
        idleUntil {
            screen.messageAdapter.data.any { it is LocationMessageModel && it.sendState == SendState.SENT }
        }
        val sent = screen.messageAdapter.data.filterIsInstance<LocationMessageModel>().single()
        assertEquals(48.8584, sent.location.latitude, 1e-6)
        assertEquals(2.2945, sent.location.longitude, 1e-6)
        // a one-time location: its row shows no live location's stop button
        assertFalse(screen.row(sent).findViewById<View>(R.id.liveLocationStopButton).isShown)
    }
}
