package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.convo.privatechat.PrivateChatInfoActivity
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.addDevice
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.openDrawerItem
import com.selrofen.enterprise.testing.up
import com.selrofen.enterprise.testing.rows
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.sent
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.textBody
import com.selrofen.enterprise.testing.texts
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.fragment.app.DialogFragment
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CountDownLatch

/**
 * Blocked users, adding a device by its typed key and bug reports, as the signed-in user meets them: a user blocked
 * from the 1:1 chat info is listed in Privacy's blocked users and unblocked there; a new device of the account is
 * approved from the main screen's prompt and its code typed in, and the reads it syncs mark this app's chats read; a
 * problem the app reports (the development build's reporter writes it to the app's log) is sent from the support
 * screen's log management.
 */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun userBlockedFromChatInfoIsUnblockedInBlockedUsers() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()

        // The 1:1 chat with bob, its info from the title bar; block, confirmed.
        val convo = openConversation(bob).requireActivity()
        convo.findViewById<View>(R.id.toolbar).performClick()
        val info = app.follow(convo, 1)
        assertTrue(info is PrivateChatInfoActivity)
        val user = SelrofenUser.getUserWithServerIDHash(bob.usernameHash)
        idleUntil { info.findViewById<View>(R.id.blockUserButton)?.isShown == true }
        info.findViewById<View>(R.id.blockUserButton).performClick()
        confirm()
        idleUntil { user.refreshFromDB(); user.isBlocked }

        // Settings > Privacy > Blocked users lists bob; tapping him and confirming unblocks him.
        val privacy = app.openDrawerItem(dashboard, R.string.settings_title_privacy_safety)
        val fragment = (privacy as FragmentActivity).supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat
        tap(fragment.listView, "Blocked users")
        val blocked = app.follow(privacy, 1)
        assertTrue(blocked is BlockedUsersActivity)
        assertEquals("Blocked users", (blocked as AppCompatActivity).supportActionBar!!.title)
        val list = blocked.findViewById<RecyclerView>(R.id.blockedUsersList)
        idleUntil { list.adapter?.itemCount == 1 }
        com.selrofen.enterprise.testing.frames()
        assertTrue(list.height > 0)
        click(list.findViewHolderForAdapterPosition(0)!!.itemView)
        confirm()
        idleUntil { list.adapter?.itemCount == 0 && blocked.findViewById<View>(R.id.emptyMessage).visibility == View.VISIBLE }
        user.refreshFromDB()
        assertFalse(user.isBlocked)
        // Its back arrow returns to the privacy settings.
        up(blocked)
        assertTrue(blocked.isFinishing)
    }

    @Test
    fun newDeviceIsApprovedByItsTypedKey() {
        val dashboard = app.signIn()
        // A new device of the account (an install of its own) waits for the account's keys; this app approves it from
        // the main screen's prompt, with the key the new device shows typed in and its fingerprint confirmed.
        val newDevice = app.addDevice(dashboard) { sync ->
            // First the user cancels the upload while the network still holds it, and confirms: its dialog goes, and
            // the code screen is back to send it again.
            val io = Schedulers.io()
            val network = CountDownLatch(1)
            RxJavaPlugins.setIoSchedulerHandler {
                Schedulers.from { run -> io.scheduleDirect { network.await(); run.run() } }
            }
            click(sync.findViewById(R.id.submitButton))
            RxJavaPlugins.setIoSchedulerHandler(null)
            val uploading = sync.supportFragmentManager.findFragmentByTag("UploadingBackupDialog") as DialogFragment
            click(uploading.requireView().findViewById(R.id.backButton))
            click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
            network.countDown()
            assertNull(sync.supportFragmentManager.findFragmentByTag("UploadingBackupDialog"))
        }

        // With the keys it got, the new device added itself: the server holds it as a device of the account.
        assertNull(newDevice.error)
        assertEquals(0, newDevice.added)
        assertEquals(2, app.server.deviceCount(app.email))
        assertEquals(app.email, app.server.accountOfDevice(newDevice.appID))

        // The new device reads carol's message: its read sync names bob's chat at an older read than it told before
        // (answered with this app's own), then carol's chat, which this app then holds read.
        val carol = app.otherDevice()
        val (bobChat, carolChat) = listOf(app.otherDevice(), carol).map { other ->
            var id: String? = null
            ConversationActivity.startConvoCallback(dashboard, SelrofenUser.createNewUserWithAlias(other.email)) { id = it }
            idleUntil { id != null }
            id!!
        }
        val chat = { id: String -> SelrofenConvo.getSelrofenConvoWithVGroupID(id) }
        assertEquals(0, carol.sendTo(SelrofenUser.createNewUserWithAlias(app.email), carolChat, textBody("read elsewhere"), ttl = chat(carolChat).ttl))
        idleUntil { chat(carolChat).unreadMessageCount == 1 }
        val switchboard = newDevice.connect(LinkedBlockingQueue())
        val now = System.currentTimeMillis() / 1000
        fun readSync(vararg reads: Pair<String, Long>) = switchboard.write(SwitchboardMessage.newBuilder().setDeviceSync(
            SwitchboardMessage.DeviceSync.newBuilder().addAllVgroup(reads.map { (id, secs) ->
                SwitchboardMessage.Vgroup.newBuilder().setVgroupId(id).setReadTime(now).setSecs(secs).build() })).build()) {}
        readSync(bobChat to now)
        readSync(bobChat to now - 60, carolChat to now + 1)
        idleUntil { chat(carolChat).unreadMessageCount == 0 && chat(carolChat).lastUserVisibleMessage!!.isRead }
    }

    @Test
    fun aProblemTheAppReportsIsSentFromSupport() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val screen = openConversation(bob)
        val mine = screen.sent("mine to edit")
        // bob's app sends an edit of A's message, which only its sender may edit: the app drops it and reports it
        val edit = MessageBody.EditContent.newBuilder().setMessageID(mine.messageID).setText(MessageBody.Text.newBuilder().setText("bob's words"))
        assertEquals(0, bob.sendTo(SelrofenUser.createNewUserWithAlias(app.email), screen.vGroupID,
            MessageBody.newBuilder().setEditContent(edit).setIsContentEdited(true), SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE))
        val report = "java.lang.Exception: Edit Message is not from original sender"
        idleUntil { File(dashboard.filesDir, "logs").listFiles().orEmpty().any { it.readText().contains(report) } }
        assertEquals("mine to edit", screen.texts().single { it.id == mine.id }.text.toString())

        // Settings > Support > Manage logs: the log's share sends the report
        val support = app.openDrawerItem(dashboard, R.string.settings_title_support)
        val fragment = (support as FragmentActivity).supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat
        tap(fragment.listView, "Manage logs")
        val logs = app.follow(support, 1)
        val row = rows(logs.findViewById<android.view.ViewGroup>(R.id.logsList)).single()
        click(row.findViewById(R.id.shareButton))
        val chooser = shadowOf(logs).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(logs.contentResolver.openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.reader().readText() }.contains(report))
        // The screen is titled, and its back arrow returns to support.
        assertEquals("Manage logs", (logs as AppCompatActivity).supportActionBar!!.title)
        up(logs)
        assertTrue(logs.isFinishing)
    }

    private fun confirm() {
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }
}
