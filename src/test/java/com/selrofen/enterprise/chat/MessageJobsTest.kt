package com.selrofen.enterprise.chat

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.protobuf.ByteString
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.ExportFileActivity
import com.selrofen.enterprise.messages.info.MessageInfoActivity
import com.selrofen.enterprise.messages.model.FailState
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.attach
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.row
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.sent
import com.selrofen.enterprise.testing.started
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.textBody
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.testing.views
import com.selrofen.files.SelrofenFileEncryptor
import com.selrofen.networking.SelrofenFileProxyAPI
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto.MessageBody
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Message jobs between two accounts, from the app's start: A signed in through the shared fixture
 * with its 1:1 conversation with B open, B a second account whose messages are sealed as the app seals them.
 */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {

    private val app = SignedInApp()
    private lateinit var other: OtherDevice

    @Before
    fun signIn() {
        app.signIn()
        other = app.otherDevice()
    }

    @After
    fun stop() = app.stop()

    private val me get() = SelrofenUser.createNewUserWithAlias(app.email)

    private fun ConversationFragment.receive(text: String, ttl: Long = 0, bor: Long = 0): TextMessageModel {
        assertEquals(0, other.sendTo(me, vGroupID, textBody(text), ttl = ttl, bor = bor))
        idleUntil { texts().any { it.text.toString() == text } }
        return texts().first { it.text.toString() == text }
    }

    /** The send state icon of [message]'s row, as the screen draws it. */
    private fun ConversationFragment.stateIcon(message: MessageModel): Bitmap {
        val icon = row(message).findViewById<ImageView>(R.id.messageSentStateImage)
        assertTrue(icon.isShown && icon.width > 0 && icon.height > 0)
        return Bitmap.createBitmap(icon.width, icon.height, Bitmap.Config.ARGB_8888).also { icon.draw(Canvas(it)) }
    }

    @Test
    fun attachAndSendAFileThenOpenAndExportItWhenReceived() {
        val screen = openConversation(other)
        val activity = screen.requireActivity()
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("file body") }
        screen.attach(picked)
        idleUntil { screen.messageAdapter.data.any { it is FileMessageModel && it.sendState == SendState.SENT } }

        // B sends the same file back (its upload and key, as B's app forwards it); A opens it, then exports it
        val sent = screen.messageAdapter.data.filterIsInstance<FileMessageModel>().single()
        val file = MessageBody.parseFrom(App.appContext.messageRepository.getMessage(sent.id).blockingGet().value!!.messagePayload).file
        assertEquals(0, other.sendTo(me, screen.vGroupID, MessageBody.newBuilder().setFile(file), SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE))
        idleUntil { screen.messageAdapter.data.any { it is FileMessageModel && it.inbox } }
        val received = screen.messageAdapter.data.filterIsInstance<FileMessageModel>().first { it.inbox }
        val content = { screen.row(received).findViewById<View>(R.id.messageContent) }
        // a tap downloads it, the next decrypts it, then one opens it in another app (a viewer on the device) through SecureFileProvider
        val viewer = android.content.ComponentName("com.example.viewer", "com.example.viewer.ViewActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(activity.packageManager).addIntentFilterForActivity(viewer, android.content.IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("*/*") })
        idleUntil { content().performClick(); shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("file body", RuntimeEnvironment.getApplication().contentResolver.openInputStream(view.data!!)!!.reader().readText())

        assertTrue(content().performLongClick())
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        val export = started<ExportFileActivity>(activity)
        val target = File(RuntimeEnvironment.getApplication().cacheDir, "exported.txt")
        val create = shadowOf(export).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        shadowOf(export).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        idleUntil { export.isFinishing }
        assertArrayEquals(picked.readBytes(), target.readBytes())

        // B sends a text with two links; B's app uploaded their preview images (4 and 8 pixels wide) as one
        // encrypted file, as its RichLinkParser does. Each preview shows its own link's title and image.
        val urls = listOf("https://one.example/a", "https://two.example/b")
        val images = LinkProto.LinkImageData.newBuilder()
        val links = urls.mapIndexed { i, url ->
            val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(4 + 4 * i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            images.addDataItem(LinkProto.LinkImageDataItem.newBuilder().setImageUrl("$url.png").setOgImage(ByteString.copyFrom(png.toByteArray())))
            LinkProto.Link.newBuilder().setUrl(url).setPageTitle("page $i").setImageUrl("$url.png").build()
        }
        val encryptor = SelrofenFileEncryptor()
        val key = encryptor.generateDecryptionKey()
        val sealed = File(picked.parentFile, "links.sealed")
        assertTrue(encryptor.encryptFile(File(picked.parentFile, "links").apply { writeBytes(images.build().toByteArray()) }, sealed, key))
        val upload = SelrofenFileProxyAPI.create().apply {
            initializeProxy(other.client, other.client.httpClient, other.client.config.server.baseURL, other.client.config.networkCipher, null)
        }.uploadFile(other.usernameHash, other.appID, "", 0, sealed, "links", screen.vGroupID).blockingGet()
        val meta = LinkProto.LinkImageMeta.newBuilder().setGuid(upload.guid).setKey(ByteString.copyFrom(key))
            .setFileHash(encryptor.hashFile(sealed)).setDomain(upload.domain)
        val text = MessageBody.Text.newBuilder().setText("see ${urls[0]} and ${urls[1]}").addAllLinks(links).setLinkImageMeta(meta)
        assertEquals(0, other.sendTo(me, screen.vGroupID, MessageBody.newBuilder().setText(text)))
        idleUntil { screen.texts().any { it.links.size == 2 } }
        val previews = { screen.row(screen.texts().first { it.links.size == 2 }).findViewById<ViewGroup>(R.id.linksLayout).children.toList() }
        val width = { v: View -> (v.findViewById<ImageView>(R.id.linkImage).drawable as? BitmapDrawable)?.bitmap?.width }
        idleUntil { previews().size == 2 && previews().all { width(it) != null } }
        assertEquals(listOf("page 0" to 4, "page 1" to 8), previews().map { it.findViewById<TextView>(R.id.linkTitle).text.toString() to width(it) })
    }

    @Test
    fun expiringAndBurnOnReadMessagesDisappearAfterTheirTime() {
        val screen = openConversation(other)
        screen.receive("expiring", ttl = 2)
        val burning = screen.receive("burn on read", bor = 10)
        // A and B write on, more than the list shows; A scrolls back up to the burning message, the last row in view
        screen.sent("hello")
        screen.sent("are you there?")
        (1..8).forEach { n -> screen.receive((1..6).joinToString("\n") { "line $n.$it" }) }
        // its time starts when A opens it (taps its lock), and its countdown moves on each second
        screen.row(burning).findViewById<View>(R.id.lockedView).performClick()
        val countdown = { screen.row(burning).findViewById<TextView>(R.id.messageExpirationText).text.toString() }
        idleUntil { !screen.row(burning).findViewById<View>(R.id.lockedView).isShown }
        val shown = countdown()
        idleUntil { countdown() != shown }
        idleUntil { screen.texts().none { it.text.toString() == "expiring" || it.text.toString() == "burn on read" } }
    }

    @Test
    fun aMessageWithNoExpirationSentWhileTheAppIsAwayIsShownWhenTheUserComesBack() {
        val screen = openConversation(other)
        val activity = screen.requireActivity()
        val switchboard = App.appContext.switchboard
        // A leaves the app from the conversation, which closes its switchboard connection; B writes meanwhile, with no expiration
        app.toBackground(activity)
        idleUntil { !switchboard.isConnected() }
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("while you were away"), ttl = 0, bor = 0))
        // a few seconds pass on the app's clock before A comes back to the conversation; then B writes again
        val clock = App.appContext.appClock
        val sent = clock.currentTime
        idleUntil { clock.currentTime >= sent + 3 }
        app.toForeground(activity)
        idleUntil { switchboard.isSynced }
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("are you back?")))
        idleUntil { screen.texts().any { it.text.toString() == "are you back?" } }
        // both are shown, the newest first as the list holds them
        assertEquals(listOf("are you back?", "while you were away"), screen.texts().map { it.text.toString() })
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp") // a screen tall enough for all rows of the info screen
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sent and read icons are told apart as drawn
    fun messageInfoShowsTheReadReceiptAndErrorDetails() {
        val screen = openConversation(other)
        val activity = screen.requireActivity()
        screen.requireView().findViewById<android.widget.EditText>(R.id.messageInput).setText("read me")
        click(screen.requireView().findViewById(R.id.sendButton))
        idleUntil { screen.texts().any { it.sendState == SendState.SENT } }
        val mine = screen.texts().single()
        val sentIcon = screen.stateIcon(mine)
        // B reads it: its app sends a read receipt for the messages up to then
        val receipt = MessageBody.ReadReceiptStatusMessage.newBuilder()
            .setReadReceiptStatus(MessageBody.ReadReceiptStatusMessage.ReadReceiptStatus.READ)
            .setReadReceiptTimestamp(System.currentTimeMillis() / 1000).setMessageTimestampSecs(System.currentTimeMillis() / 1000 + 1)
        assertEquals(0, other.sendTo(me, screen.vGroupID, MessageBody.newBuilder().setReadReceiptStatusMessage(receipt),
            SelrofenMsgType.SELROFEN_MSGTYPE_READ_RECEIPT_MESSAGE))
        idleUntil { screen.texts().single().readReceiptStatus?.name == "READ" }
        // the row shows it read, with an icon unlike the sent one
        assertFalse(sentIcon.sameAs(screen.stateIcon(mine)))

        assertTrue(screen.row(mine).performLongClick())
        idle()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.button_message_info))
        val info = started<MessageInfoActivity>(activity)
        idleUntil { views(info.window.decorView).any { it is TextView && it.text.toString() == info.getString(R.string.read_receipt_message_info_read) } }

        // a message A cannot open (sealed for none of its keys) shows its error; its details tell why
        assertEquals(0, other.sendTo(me, screen.vGroupID, textBody("not for A"), sealedFor = SelrofenUser.createNewUserWithAlias(other.email)))
        idleUntil { screen.messageAdapter.data.filterIsInstance<MessageModel>().any { it.failState == FailState.DecryptionError } }
        val broken = screen.messageAdapter.data.filterIsInstance<MessageModel>().first { it.failState == FailState.DecryptionError }
        assertTrue(views(screen.row(broken)).any { it is TextView && it.text.toString() == screen.getString(R.string.msg_message_failed_tap_for_info) })
        click(screen.row(broken).findViewById(R.id.errorLayout))
        val details = started<MessageInfoActivity>(activity)
        idleUntil { views(details.window.decorView).any { it is TextView && it.text.isNotEmpty() && it.id == R.id.errorTitleText } }
        val shown = views(details.window.decorView).filterIsInstance<TextView>()
        assertEquals(details.getString(R.string.message_info_title_cant_read_message), shown.single { it.id == R.id.errorTitleText }.text.toString())
        assertEquals(details.getString(R.string.message_info_description_ask_sender_to_resend), shown.single { it.id == R.id.errorDescriptionText }.text.toString())
    }
}
