package com.selrofen.enterprise.chat

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.files.FileUploadConfirmationActivity
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.VoiceMemoModel
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.QueuedJobWork
import com.selrofen.enterprise.testing.addDevice
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.frames
import com.selrofen.enterprise.testing.row
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.png
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.files.FileState
import com.selrofen.proto.ContactBackupProto.ContactBackup
import com.selrofen.proto.MessageProto.MessageBody
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The composer's voice memos and attachments, from the app's start: A signed in through the shared
 * fixture with its 1:1 conversation with B open, B a second account on the same server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// one job scheduler for the whole class: JobIntentService keeps the first test's scheduler for later ones
@Config(shadows = [QueuedJobWork::class])
class ConversationExtrasJobsTest {

    private val app = SignedInApp()
    private lateinit var other: OtherDevice

    @After
    fun stop() = app.stop()

    /** Taps the attachment button and the dialog's "attach a file" option. */
    private fun ConversationFragment.attachAFile() {
        (requireView().findViewById(R.id.addButton) ?: requireView().findViewById<View>(R.id.attachmentButton)).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        idle()
    }

    @Test(timeout = 300_000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun recordPlayBackDeleteAndSendAVoiceMemoThatComesBackAsOne() {
        app.signIn()
        other = app.otherDevice()
        val screen = openConversation(other)
        val activity = screen.requireActivity()
        val root = screen.requireView()
        val context = RuntimeEnvironment.getApplication()
        // the user allows the microphone
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val memo = File(context.cacheDir, VoiceMemoRecorder.FILE_NAME)
        fun record(seconds: Long, screenName: String? = null) {
            root.findViewById<View>(R.id.voice_record_button).performClick()
            assertEquals(View.VISIBLE, root.findViewById<View>(R.id.recording_indicator).visibility)
            memo.writeBytes(ByteArray(4096) { it.toByte() }) // what the device's recorder writes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            screenName?.let { png(activity, it) }
            root.findViewById<View>(R.id.voice_record_button).performClick()
            idle()
            assertEquals(View.GONE, root.findViewById<View>(R.id.recording_indicator).visibility)
        }

        // record, play back (the device's player knows the file), delete
        record(2, "recording")
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.playback_button).visibility)
        assertEquals("00:02", root.findViewById<TextView>(R.id.audio_duration_text).text.toString())
        png(activity, "memo")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(memo)), ShadowMediaPlayer.MediaInfo(2000, 0))
        root.findViewById<View>(R.id.playback_button).performClick()
        assertTrue(screen.voiceMemo.isPlaying)
        // its progress moves as it plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(root.findViewById<ProgressBar>(R.id.audio_progress).progress >= 900)
        root.findViewById<View>(R.id.delete_button).performClick()
        assertFalse(memo.exists())
        assertFalse(screen.voiceMemo.isPlaying)
        assertEquals(View.GONE, root.findViewById<View>(R.id.playback_button).visibility)

        // record again and send: it goes out through the attachment selector as a voice memo, with its length
        record(3)
        root.findViewById<View>(R.id.sendButton).performClick()
        idle()
        val confirm = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FileUploadConfirmationActivity::class.java.name, confirm.intent.component?.className)
        val confirmation = Robolectric.buildActivity(FileUploadConfirmationActivity::class.java, confirm.intent).setup().get()
        idleUntil { confirmation.isFinishing }
        shadowOf(activity).receiveResult(confirm.intent, shadowOf(confirmation).resultCode, shadowOf(confirmation).resultIntent)
        idleUntil { screen.messageAdapter.data.any { it is VoiceMemoModel && it.sendState == SendState.SENT } }
        val sent = screen.messageAdapter.data.filterIsInstance<VoiceMemoModel>().single()
        assertEquals(3000L, sent.metaData.audioDuration)
        assertEquals(View.GONE, root.findViewById<View>(R.id.playback_button).visibility)

        // B sends it back (its upload and key, as B's app forwards it): A's list shows it as a voice memo
        val file = MessageBody.parseFrom(App.appContext.messageRepository.getMessage(sent.id).blockingGet().value!!.messagePayload).file
        assertEquals(0, other.sendTo(SelrofenUser.createNewUserWithAlias(app.email), screen.vGroupID, MessageBody.newBuilder().setFile(file), SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE))
        idleUntil { screen.messageAdapter.data.any { it is VoiceMemoModel && it.inbox } }
        val received = screen.messageAdapter.data.filterIsInstance<VoiceMemoModel>().first { it.inbox }
        assertEquals(3000L, received.metaData.audioDuration)
        // A taps it: it is downloaded, decrypted and played, its ring moving
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(ContextUtils.getDecryptedFile(context, received.metaData))),
            ShadowMediaPlayer.MediaInfo(3000, 0))
        // (the user taps it once its row is ready: no download or decryption of it running)
        idleUntil { App.appContext.fileManager.getFileState(received.metaData.guid) in listOf(FileState.Decrypted, FileState.Encrypted, FileState.NeedsDownload) }
        click(screen.row(received).findViewById(R.id.playback_layout))
        idleUntil { frames(); screen.row(received).findViewById<ProgressBar>(R.id.circular_progress_bar).progress > 0 }
        png(activity, "memo-playing")
    }

    @Test
    fun aFileIsAttachedThroughTheSelectorAndRefusedWhenTheNetworkDisablesFiles() {
        // the network's admin turns files off
        app.server.setPermissions("""{"filesEnabled": false}""")
        app.signIn()
        other = app.otherDevice()
        val screen = openConversation(other)
        val activity = screen.requireActivity()
        screen.attachAFile()
        // no picker opens
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertTrue(started.none { it.action == android.content.Intent.ACTION_GET_CONTENT || it.action == android.content.Intent.ACTION_CHOOSER })
        val refusal = ShadowDialog.getLatestDialog()
        assertTrue(com.selrofen.enterprise.testing.texts(refusal.window!!.decorView)
            .contains(screen.getString(R.string.permissions_feature_disabled_title)))
    }

    @Test(timeout = 300_000)
    fun aFileForAChatBelowTheNetworksSecurityLevelIsConfirmedAfterItsWarning() {
        // the network's admin turns security levels on: its rooms are "Secret", a user without a level "Unclassified"
        app.server.setPermissions("""{"guardEnabled": true, "securityLevelId": 5}""")
        app.server.setSecurityLevels("""[{"id": 0, "level": 0, "label": "Unclassified", "bgColor": "#757575", "textColor": "#FFFFFF"},
            {"id": 5, "level": 2, "label": "Secret", "bgColor": "#C62828", "textColor": "#FFFFFF"}]""")
        app.signIn()
        other = app.otherDevice()
        val screen = openConversation(other)
        val activity = screen.requireActivity()
        // the chat's block over the composer names B's level; the user acknowledges it
        idleUntil { screen.requireView().findViewById<View>(R.id.disableGuardButton)?.isShown == true }
        screen.requireView().findViewById<View>(R.id.disableGuardButton).performClick()
        idle()
        screen.attachAFile()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "plan.txt").apply { writeText("plan") }
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picked)))
        idle()
        // the warning names the lowest level; the confirm screen opens only once the user continues
        fun confirmScreens() = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .filter { it.intent.component?.className == FileUploadConfirmationActivity::class.java.name }.toList()
        assertTrue(confirmScreens().isEmpty())
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(com.selrofen.enterprise.testing.texts(warning.window!!.decorView).contains("Unclassified"))
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(android.net.Uri.fromFile(picked), confirmScreens().single().intent.data)
    }

    @Test(timeout = 300_000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aChatWithAContactDeletedOnTheAccountsOtherDeviceShowsTheInactiveUserBanner() {
        QueuedJobWork.clear()
        val dashboard = app.signIn()
        other = app.otherDevice()
        val kept = app.otherDevice()
        val device = app.addDevice(dashboard)
        assertEquals(0, device.added)
        // on the account's other device the user deletes B and keeps C: that device backs up the contact list with B inactive
        assertEquals(0, device.backUpContacts(ContactBackup.newBuilder().setVersion(System.currentTimeMillis())
            .addContacts(ContactBackup.Contact.newBuilder().setId(other.email).setIdHash(other.usernameHash).setInactive(true))
            .addContacts(ContactBackup.Contact.newBuilder().setId(kept.email).setIdHash(kept.usernameHash))
            .build()))
        // the server tells this device, which downloads the backup, its first, and refreshes the statuses of the users kept
        idleUntil { QueuedJobWork.run(); SelrofenUser.getUserWithAlias(other.email)?.isHidden == true
            && (SelrofenUser.getUserWithAlias(kept.email)?.lastRefreshTime ?: 0) > 0 }

        val screen = openConversation(other)
        val texts = { com.selrofen.enterprise.testing.texts(screen.requireActivity().window.decorView) }
        idleUntil { texts().contains(screen.getString(R.string.user_management_header_inactive_users)) }
        png(screen.requireActivity(), "inactive")
        assertFalse(texts().contains(screen.getString(R.string.button_verify)))
        assertFalse(texts().contains(screen.getString(R.string.button_approve)))
    }
}
