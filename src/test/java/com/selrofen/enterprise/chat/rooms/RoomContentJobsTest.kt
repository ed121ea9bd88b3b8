package com.selrofen.enterprise.chat.rooms

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ConversationFragment
import com.selrofen.enterprise.chat.reaction.MessageReactionListActivity
import com.selrofen.enterprise.messages.files.FileUploadConfirmationActivity
import com.selrofen.enterprise.messages.model.ControlMessageModel
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.attach
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.conversationOf
import com.selrofen.enterprise.testing.createRoom
import com.selrofen.enterprise.testing.options
import com.selrofen.enterprise.testing.pick
import com.selrofen.enterprise.testing.roomIdOf
import com.selrofen.enterprise.testing.row
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.sent
import com.selrofen.enterprise.testing.shown
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.testing.views
import com.selrofen.proto.MessageProto.MessageBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * What a room holds besides its members, from the app's start: the signed-in app creates a room with a
 * second account through its dashboard, then reaches each screen from the room's conversation or its info screen.
 */
@RunWith(RobolectricTestRunner::class)
class RoomContentJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun reactionsListShowsWhoReacted() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val (convo, screen) = room(dashboard, "Reactions", bob)
        val message = screen.sent("react to me")

        // Self reacts with the first quick reaction of the message's options; bob reacts as his app does.
        screen.options(message)
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it.id == R.id.reactionTextView }.let { it.parent as View }.performClick()
        idle()
        // bob reacts once the user's own reaction is shown on the message (both change the same message)
        idleUntil(30_000) { screen.text(message).reactions.flatMap { it.users.keys }.isNotEmpty() }
        val reaction = MessageBody.ReactionMessage.newBuilder().setMessageID(message.messageID).setIdentifier("\uD83D\uDC4D").setAdded(true)
        assertEquals(0, bob.sendTo(me(), roomIdOf(convo), MessageBody.newBuilder().setReactionMessage(reaction),
            SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE))
        idleUntil(30_000) { screen.text(message).reactions.flatMap { it.users.keys }.toSet().size == 2 }

        // The options now offer the reactions list: it names both.
        screen.options(screen.text(message))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.button_reactions))
        val list = app.follow(convo, 1)
        assertTrue(list is MessageReactionListActivity)
        idleUntil { texts(list.window.decorView).let { t -> t.any { it.contains(bob.email, true) } && t.any { it.contains(app.email, true) } } }
    }

    @Test
    fun roomTimersSetInRoomInfoApplyToNewMessages() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val (convo, screen) = room(dashboard, "Timers", bob)
        val id = roomIdOf(convo)
        val info = info(convo)

        // Edit mode: a custom message timer of 2 minutes (TimerType.TTL) and burn on read of 3 seconds (TimerType.BOR).
        val toolbar = info.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        idleUntil { toolbar.menu.findItem(R.id.menu_edit)?.isVisible == true }
        toolbar.menu.performIdentifierAction(R.id.menu_edit, 0)
        idle()
        // A custom message timer of 20 digits, more than any timer can be: the dialog names the allowed range and OK
        // leaves it open; the user cancels it.
        val tooLong = customTimerDialog(info, R.id.expirationEditLayout)
        tooLong.findViewById<EditText>(com.selrofen.pro.R.id.text_input).setText("12345678901234567890")
        idle()
        click(tooLong.findViewById(R.id.buttonPositive))
        assertTrue(tooLong.isShown)
        assertEquals(info.getString(R.string.error_message_timer_limitation, info.getString(R.string.error_message_timer_ttl),
            CoreUtils.formatTTLForLabel(info, 60, true), CoreUtils.formatTTLForLabel(info, SelrofenConfig.getMaxEnvelopeTTL(), true)),
            tooLong.findViewById<TextInputLayout>(com.selrofen.pro.R.id.text_input_layout).error.toString())
        click(tooLong.findViewById(R.id.buttonNegative))
        customTimer(info, R.id.expirationEditLayout, unit = 1, value = "2")
        customTimer(info, R.id.borEditLayout, unit = 0, value = "3")
        click(info.findViewById(R.id.saveRoomInfoButton))
        val rooms = com.selrofen.enterprise.App.appContext.convoRepository
        idleUntil(30_000) { rooms.get(id)!!.ttl == 120L && rooms.get(id)!!.burnOnRead == 3L }

        // Back in the conversation, a new message takes the room's timers: it burns 3 seconds after it is sent and read.
        info.finish()
        idle()
        val message = screen.sent("gone soon")
        assertEquals(3L, com.selrofen.enterprise.App.appContext.messageRepository.getMessage(message.id).blockingGet().value!!.burnOnReadTTL)
        idleUntil(30_000) { screen.texts().none { it.messageID == message.messageID } }
    }

    @Test
    fun saveAFileThenSeeItInSavedItems() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val (convo, screen) = room(dashboard, "Saved", bob)
        val sent = screen.sentFile(convo, "minutes.txt", "saved body")
        // bob's app sends it back (its upload and key) named "minutes": this app names a picked file without a dot "minutes.bin".
        val forwarded = MessageBody.parseFrom(com.selrofen.enterprise.App.appContext.messageRepository.getMessage(sent.id).blockingGet().value!!.messagePayload).file
            .let { it.toBuilder().setFileMetadata(it.fileMetadata.toBuilder().setName("minutes")) }
        assertEquals(0, bob.sendTo(me(), roomIdOf(convo), MessageBody.newBuilder().setFile(forwarded), SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE))
        idleUntil(30_000) { screen.messageAdapter.data.any { it is FileMessageModel && it.inbox } }

        // The moderator saves it to the room from the message's options.
        screen.options(screen.messageAdapter.data.filterIsInstance<FileMessageModel>().first { it.inbox })
        tap(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.button_save_file_room))
        val vault = com.selrofen.enterprise.App.appContext.fileVaultManager
        // a read while the app itself downloads the vault is refused (already downloading): the test looks again
        val vaulted = { runCatching { vault.getFileVault(roomIdOf(convo)).blockingGet().fileVault?.filesList?.map { it.fileMetadata.name } }.getOrNull() }
        idleUntil(30_000) { vaulted() == listOf("minutes") }

        // Room info -> saved items lists it.
        val info = info(convo)
        click(info.findViewById(R.id.savedItemsLayout))
        val saved = { shown(info).filterIsInstance<SavedItemsFragment>() }
        idleUntil(30_000) { saved().any { texts(it.requireView()).contains("minutes") } }

        // Renamed "draft" from its row's options: a name without a dot has no extension to keep.
        tap(saved().single().requireView()) { it.id == com.selrofen.pro.R.id.optionsButton }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, info.getString(R.string.saved_items_rename_file))
        val rename = ShadowDialog.getLatestDialog().window!!.decorView
        rename.findViewById<EditText>(com.selrofen.pro.R.id.text_input).setText("draft")
        tap(rename, info.getString(R.string.dialog_button_rename))
        idleUntil(30_000) { vaulted() == listOf("draft") }
        idleUntil(30_000) { saved().any { texts(it.requireView()).contains("draft") } }
    }

    @Test
    fun fileDirectoryOpensASavedFileThenUploadsSortsAndMoves() {
        // The network's admin turns file management on; the app takes it from the login answer.
        app.server.setPermissions("""{"fileManagementEnabled": true}""")
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val (convo, screen) = room(dashboard, "Files", bob)
        screen.options(screen.sentFile(convo, "plan.txt", "directory body"))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.button_save_file_room))

        // The save shows as a room change in the conversation; a tap on it opens the room's file directory.
        val saved = { screen.messageAdapter.data.filterIsInstance<ControlMessageModel>()
            .firstOrNull { MessageBody.Control.Settings.Identifier.FILEVAULT in it.controlProto.update.changesList } }
        idleUntil(30_000) { saved() != null }
        screen.row(saved()!!).findViewById<View>(R.id.messageContent).performClick()
        val directory = app.follow(convo, 1)
        assertTrue(directory is FileDirectoryActivity)
        val fileRow = { views(directory.window.decorView).firstOrNull { it is TextView && it.text.toString() == "plan.txt" } }
        idleUntil(30_000) { fileRow() != null }

        // A tap opens it in another app (a viewer on the device).
        val viewer = android.content.ComponentName("com.example.viewer", "com.example.viewer.ViewActivity")
        shadowOf(directory.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(directory.packageManager).addIntentFilterForActivity(viewer, android.content.IntentFilter(android.content.Intent.ACTION_VIEW)
            .apply { addCategory(android.content.Intent.CATEGORY_DEFAULT); addDataType("*/*") })
        val started = { shadowOf(directory).peekNextStartedActivity() ?: shadowOf(directory.application).peekNextStartedActivity() }
        idleUntil(30_000) {
            if (started()?.action != android.content.Intent.ACTION_VIEW) rowOf(fileRow()!!).findViewById<View>(R.id.item_info_layout).performClick()
            started()?.action == android.content.Intent.ACTION_VIEW
        }
        assertEquals("directory body", directory.contentResolver.openInputStream(shadowOf(directory).nextStartedActivity.data!!)!!.use { it.reader().readText() })

        // Back in the top folder, a file uploaded with its upload button.
        directory.onBackPressed()
        // the files' names as the list shows them, top to bottom
        val rows = { activity: Activity -> views(activity.window.decorView).filter { it is TextView && it.isShown && it.text.endsWith(".txt") }
            .sortedBy { IntArray(2).apply(it::getLocationOnScreen)[1] }.map { (it as TextView).text.toString() } }
        val uploaded = { activity: Activity, names: List<String> -> rows(activity).sorted() == names && activity.findViewById<View>(R.id.uploadFab).isShown }
        upload(directory, "notes.txt", "short")
        idleUntil(30_000) { uploaded(directory, listOf("notes.txt")) }

        // The network's admin turns files off for now: the server refuses the next upload; the app offers to try again.
        app.server.setPermissions("""{"fileManagementEnabled": true, "filesEnabled": false}""")
        upload(directory, "agenda.txt", "the longer agenda")
        val failed = { ShadowDialog.getShownDialogs().lastOrNull { it.ownerActivity === directory && it.isShowing }?.window?.decorView }
        idleUntil(30_000) { failed()?.let { texts(it).contains(directory.getString(R.string.upload_failed_title)) } == true }
        // Files are on again: "Try again" opens the room's files, where the upload is made again.
        app.server.setPermissions("""{"fileManagementEnabled": true}""")
        tap(failed()!!, directory.getString(R.string.dialog_button_try_again))
        val files = app.follow(directory, 1)
        idleUntil(30_000) { uploaded(files, listOf("agenda.txt", "notes.txt")) }

        // Sorted by size, largest first (the order stays descending): agenda.txt comes first.
        // (the room's change the server sends back for the retried upload closes the sort options open by then: the
        // user opens them again)
        idleUntil {
            runCatching {
                click(files.findViewById(R.id.sorting_layout))
                tap(ShadowDialog.getLatestDialog().window!!.decorView, files.getString(R.string.directory_sort_category_size))
            }.isSuccess
        }
        idleUntil { rows(files) == listOf("agenda.txt", "notes.txt") }

        // (the user looks at the screen a moment before each next step, as after coming back, so the room's changes the
        // server sends back and the screen's own refresh land first)
        fun look() = System.currentTimeMillis().let { start -> idleUntil { System.currentTimeMillis() - start > 2_000 } }
        look()
        // A new folder, and agenda.txt moved into it: its options' Move, then the folder's row on the move screen. The
        // user leaves the app and comes back to the move screen, which still shows the folder (no error), and moves it.
        click(files.findViewById(R.id.uploadFab))
        click(files.findViewById(R.id.addFolderFab))
        val name = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        name.findViewById<EditText>(R.id.text_input)!!.setText("Minutes")
        click(name.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        idleUntil(30_000) { texts(files.window.decorView).contains("Minutes") }
        look()
        // (the room's change the server sends back closes a menu open by then: the user opens it again)
        idleUntil {
            runCatching {
                tap(rowOf(views(files.window.decorView).first { it is TextView && it.text.toString() == "agenda.txt" })) { it.id == R.id.options_button }
                tap(shadowOf(files.application).latestPopupWindow.contentView, files.getString(R.string.option_move))
            }.isSuccess
        }
        val move = { shown(files).filterIsInstance<FileDirectoryMoveFragment>().single().requireView() }
        idleUntil { texts(move()).contains("Minutes") }
        tap(move(), "Minutes")
        app.toBackground(files)
        app.toForeground(files)
        look()
        val error = { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(files.getString(R.string.file_directory_generic_error_title)) } }
        assertFalse(error())
        click(move().findViewById(R.id.moveFab))
        idleUntil(30_000) { shown(files).none { it is FileDirectoryMoveFragment } && rows(files) == listOf("agenda.txt") }
        assertFalse(error())
    }

    // ---- steps through the screens ----

    /** Attaches [name] holding [body] through the composer's attach button and the upload confirmation; returns it once sent. */
    private fun ConversationFragment.sentFile(convo: Activity, name: String, body: String): FileMessageModel {
        attach(java.io.File(convo.cacheDir, name).apply { writeText(body) })
        idleUntil(30_000) { messageAdapter.data.any { it is FileMessageModel && it.sendState == SendState.SENT } }
        return messageAdapter.data.filterIsInstance<FileMessageModel>().first { it.sendState == SendState.SENT }
    }

    /** Uploads [name] holding [body] to the folder [files] shows, through its upload button's file option. */
    private fun upload(files: Activity, name: String, body: String) {
        click(files.findViewById(R.id.uploadFab))
        click(files.findViewById(R.id.addFileFab))
        pick(files, java.io.File(files.cacheDir, name).apply { writeText(body) })
    }

    /** The list row holding [view]. */
    private fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)

    /** The room's info, opened from the conversation's title bar. */
    private fun info(convo: Activity): Activity {
        convo.findViewById<View>(R.id.toolbar).performClick()
        val info = app.follow(convo, 1)
        assertTrue(info is com.selrofen.enterprise.convo.rooms.SecureRoomInfoActivity)
        idleUntil { info.findViewById<View>(R.id.roomHistoryLayout) != null }
        return info
    }

    /** Taps the timer row [row] of the room info's edit mode, then its custom option; returns the custom timer dialog's window. */
    private fun customTimerDialog(info: Activity, row: Int): View {
        click(info.findViewById(row))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, info.getString(R.string.message_timer_custom))
        val dialog = (info as FragmentActivity).supportFragmentManager.findFragmentByTag("ExpirationDialog") as androidx.fragment.app.DialogFragment
        return dialog.dialog!!.window!!.decorView
    }

    /** Opens the custom timer dialog of the timer row [row], then enters [value] in the unit [unit] (0 seconds, 1 minutes). */
    private fun customTimer(info: Activity, row: Int, unit: Int, value: String) {
        val window = customTimerDialog(info, row)
        window.findViewById<android.widget.Spinner>(R.id.unit_spinner).setSelection(unit)
        window.findViewById<EditText>(com.selrofen.pro.R.id.text_input).setText(value)
        idle()
        click(window.findViewById(R.id.buttonPositive))
    }

    /** Creates a room with [members] through the dashboard's new-room button; returns its open conversation and screen. */
    private fun room(dashboard: Activity, name: String, vararg members: OtherDevice) = app.createRoom(dashboard, name, *members).let { it to conversationOf(it) }

    private fun me() = SelrofenUser.createNewUserWithAlias(app.email)

    private fun ConversationFragment.text(message: TextMessageModel) = texts().first { it.messageID == message.messageID }
}
