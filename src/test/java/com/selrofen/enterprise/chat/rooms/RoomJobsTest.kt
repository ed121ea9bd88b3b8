package com.selrofen.enterprise.chat.rooms

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.convo.create.CreateConversationActivity
import com.selrofen.enterprise.convo.rooms.SecureRoomInfoActivity
import com.selrofen.enterprise.convo.privatechat.PrivateChatInfoActivity
import com.selrofen.enterprise.verification.VerificationActivity
import com.selrofen.enterprise.verification.VerificationScanQRActivity
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkDialog
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.createRoom
import com.selrofen.enterprise.testing.frames
import com.selrofen.enterprise.testing.openCreateRoom
import com.selrofen.enterprise.testing.pickMember
import com.selrofen.enterprise.testing.picker
import com.selrofen.enterprise.testing.roomIdOf
import com.selrofen.enterprise.testing.rows
import com.selrofen.enterprise.testing.shown
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.texts
import com.selrofen.enterprise.testing.waitForConversation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Room jobs from the app's start: the signed-in app's dashboard, its rooms tab's new-room button, the create
 * screens, then the room's info screen as the conversation opens it; other accounts are on the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun createRoomWithTwoMembersAndATitle() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val carol = app.otherDevice()
        val create = app.openCreateRoom(dashboard)

        // A blank title keeps the create button hidden: the code trims it and sends no blank name.
        val title = create.findViewById<EditText>(R.id.roomTitleEditText)
        title.setText("   ")
        idle()
        assertFalse(create.findViewById<View>(R.id.createRoomButton).isShown)
        title.setText("Launch plans")
        create.findViewById<EditText>(R.id.roomDescriptionEditText).setText("Where we plan")
        idle()
        click(create.findViewById(R.id.createRoomButton))

        pickMember(create, bob)
        pickMember(create, carol)
        click(picker(create).findViewById(R.id.addMemberButton))

        // The room is made and uploaded; its conversation opens.
        val convo = app.waitForConversation(create)
        val room = App.appContext.convoRepository.get(convo.intent.getStringExtra("vGroupID") ?: roomIdOf(convo))!!
        assertEquals("Launch plans", room.name)
        assertEquals("Where we plan", room.description)
        assertTrue(room.isSecureRoom)
        assertEquals(setOf(bob.usernameHash, carol.usernameHash, selfHash()),
            room.allUsers.map { it.serverIDHash }.toSet())
    }

    @Test
    fun roomInfoMembersHistoryTitleAndDelete() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val carol = app.otherDevice()
        val dave = app.otherDevice()
        val convo = app.createRoom(dashboard, "Team", bob, carol)
        val id = roomIdOf(convo)
        val rooms = App.appContext.convoRepository

        // The conversation's title bar opens the room's info: three members, one moderator (self).
        convo.findViewById<View>(R.id.toolbar).performClick()
        val info = app.follow(convo, 1)
        assertTrue(info is SecureRoomInfoActivity)
        idleUntil { texts(info.window.decorView).contains("Team") }

        // The room's history opens over the info screen; back returns to it.
        click(info.findViewById(R.id.roomHistoryLayout))
        idleUntil { shown(info).any { it is RoomHistoryFragment } }
        info.onBackPressed()
        idle()

        // Add a member through the picker.
        click(info.findViewById(R.id.addMembersIcon))
        pickMember(info, dave)
        click(picker(info).findViewById(R.id.addMemberButton))
        idleUntil { rooms.get(id)!!.allUsers.size == 4 }

        // Edit mode: a new title, description and expiration, then save.
        idleUntil { info.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_edit)?.isVisible == true }
        info.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_edit, 0)
        idle()
        info.findViewById<EditText>(R.id.roomTitleEditText).setText("Team two")
        info.findViewById<EditText>(R.id.roomDescriptionEditText).setText("Second try")
        idle()
        click(info.findViewById(R.id.saveRoomInfoButton))
        idleUntil { rooms.get(id)!!.name == "Team two" }
        assertEquals("Second try", rooms.get(id)!!.description)

        // Delete the room (self is its moderator): it is gone from this device.
        click(info.findViewById(R.id.deleteRoomButton))
        confirmDialog()
        idleUntil { rooms.get(id) == null }
    }

    @Test
    fun promoteAModeratorThenLeaveTheRoom() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()
        val carol = app.otherDevice()
        // eleven in all: the room's info offers all its members on a screen of their own, with a search
        val others = Array(8) { app.otherDevice() }
        val convo = app.createRoom(dashboard, "Handover", bob, carol, *others)
        val id = roomIdOf(convo)
        val rooms = App.appContext.convoRepository
        convo.findViewById<View>(R.id.toolbar).performClick()
        val info = app.follow(convo, 1)
        idleUntil { texts(info.window.decorView).contains("Handover") }

        // The only moderator can't leave; bob and carol are made moderators through the moderator picker.
        assertFalse(info.findViewById<View>(R.id.leaveRoomButton).isShown)
        // the moderators row shows in edit mode
        idleUntil { info.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_edit)?.isVisible == true }
        info.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_edit, 0)
        idle()
        click(info.findViewById(R.id.addModeratorsIcon))
        // The member the list shows third picked, then the first one's name typed into the search, which hides him;
        // his chip closed: he is picked no more. The search is then cleared.
        val screen = picker(info)
        val list = screen.findViewById<ViewGroup>(R.id.membersList)
        val listed = { n: Int -> (listOf(bob, carol) + others).first { m -> texts(rows(list)[n]).any { it.contains(m.email, true) } } }
        idleUntil { rows(list).size > 2 }
        val (first, third) = listed(0) to listed(2)
        click(rows(list)[2].findViewById(R.id.contactRow))
        val search = screen.findViewById<EditText>(R.id.searchMembersInput)
        search.setText(first.email)
        idleUntil { texts(list).none { it.contains(third.email, true) } }
        val chips = screen.findViewById<ViewGroup>(R.id.selectedMembersLayout)
        click(rows(chips).first { chip -> texts(chip).any { it.contains(third.email, true) } }.findViewById(R.id.close_button))
        assertTrue(texts(chips).none { it.contains(third.email, true) })
        assertFalse(screen.findViewById<View>(R.id.addMemberButton).isShown)
        search.setText("")
        idle()
        pickMember(info, bob)
        pickMember(info, carol)
        click(picker(info).findViewById(R.id.addMemberButton))
        idleUntil { listOf(bob, carol).all { rooms.get(id)!!.getUser(it.usernameHash)?.isMaster == true } }

        // All members, searched for carol: another moderator stays, so she can be removed from the room.
        // (the user taps its row once the info screen shows it again)
        idleUntil { frames(); info.findViewById<View>(R.id.viewAllMembersLayout).let { it.isShown && it.height > 0 } }
        click(info.findViewById(R.id.viewAllMembersLayout))
        val all = { shown(info).filterIsInstance<SecureRoomMembersListFragment>().last().requireView() }
        val toolbar = all().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // Delete mode (the toolbar's delete): the user's own row (it has no check box) and another member's row tapped,
        // then the action bar's Delete: that member is removed, and the user is still in the room.
        tap(toolbar) { it.id == R.id.menu_delete }
        val dave = others.last()
        tap(all()) { it is TextView && it.text.toString().equals(app.email, true) }
        tap(all()) { it is TextView && it.text.toString().equals(dave.email, true) }
        tap(info.window.decorView) { it.id == R.id.context_menu_delete }
        // (the list shows the change once the room has taken it)
        idleUntil { texts(all()).none { it.contains(dave.email, true) } || rooms.get(id) == null }
        assertNotNull("the user is still in the room", rooms.get(id)?.getUser(selfHash()))
        assertNull(rooms.get(id)!!.getUser(dave.usernameHash))
        tap(toolbar) { it.id == R.id.menu_search }
        (toolbar.menu.findItem(R.id.menu_search).actionView as androidx.appcompat.widget.SearchView).setQuery(carol.email, false)
        idleUntil { texts(all()).any { it.contains(carol.email, true) } && texts(all()).none { it.contains(bob.email, true) } }
        val row = all().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.membersList).getChildAt(0)
        assertTrue(row.performLongClick())
        idle()
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, info.getString(R.string.room_member_bottom_sheet_remove_from_room))
        idleUntil { rooms.get(id)!!.getUser(carol.usernameHash) == null }
        info.onBackPressed()
        idle()

        // Now leaving is offered; confirmed, the room is gone from this device.
        idleUntil { info.findViewById<View>(R.id.leaveRoomButton).isShown }
        click(info.findViewById(R.id.leaveRoomButton))
        confirmDialog()
        idleUntil { rooms.get(id) == null }
    }

    @Test
    fun privateChatInfoVerifyByFingerprint() {
        val dashboard = app.signIn()
        val bob = app.otherDevice()

        // A 1:1 chat from the direct messages tab's new-chat button, then its info from the title bar.
        idleUntil { dashboard.findViewById<View>(R.id.fab)?.isShown == true }
        (dashboard as com.selrofen.enterprise.dashboard.DashboardListActivity).selectTab(1)
        idle()
        // the tab pages are ViewPager2 pages, tagged "f" + position
        val dms = dashboard.supportFragmentManager.findFragmentByTag("f1")!!.requireView()
        click(dms.findViewById(R.id.fab))
        val create = app.follow(dashboard, 1)
        assertTrue(create is CreateConversationActivity)
        pickMember(create, bob)
        val convo = app.waitForConversation(create)
        convo.findViewById<View>(R.id.toolbar).performClick()
        val info = app.follow(convo, 1)
        assertTrue(info is PrivateChatInfoActivity)
        idleUntil { texts(info.window.decorView).any { it.contains(bob.email, true) } }

        // Verification: the fingerprint shows; the QR scan screen opens; the manual path marks bob verified.
        info.findViewById<View>(R.id.securityVerificationLayout).performClick()
        val verify = app.follow(info, 1)
        assertTrue(verify is VerificationActivity)
        idleUntil { verify.findViewById<android.widget.ImageView>(R.id.qrCode)?.drawable != null }
        assertTrue(text(verify, R.id.verificationCode).isNotBlank())
        // Its first tip: the coachmark's bubble sits against its arrow.
        var coach: View? = null
        idleUntil { frames(); coach = shown(verify).filterIsInstance<SelrofenCoachmarkDialog>().firstOrNull()?.view; coach?.findViewById<View>(R.id.arrowImageView)?.rotation?.let { it != 0f } == true }
        val arrow = coach!!.findViewById<View>(R.id.arrowImageView)
        val bubble = coach!!.findViewById<View>(R.id.messageBubble)
        assertTrue("bubble ${bubble.top}..${bubble.bottom}, arrow ${arrow.top}..${arrow.bottom}", bubble.bottom == arrow.top || bubble.top == arrow.bottom)
        verify.findViewById<View>(R.id.qrCodeLayout).performClick()
        idle()
        val scan = org.robolectric.Shadows.shadowOf(verify).nextStartedActivity
        assertEquals(VerificationScanQRActivity::class.java.name, scan.component?.className)
        org.robolectric.Robolectric.buildActivity(VerificationScanQRActivity::class.java, scan).setup()
        idle()
        verify.findViewById<View>(R.id.verifyButton).performClick()
        // the screen closes once the verification is sent, bob marked verified (the app's user as it stands: reloading it
        // from the database here would race the app's own save of the new status)
        idleUntil { verify.isFinishing }
        assertTrue(com.lanbetro.selrofen.SelrofenUser.getUserWithServerIDHash(bob.usernameHash)!!.isVerified)
    }

    // ---- steps through the screens ----

    private fun text(screen: Activity, id: Int): String = screen.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** Taps the positive button of the dialog in front. */
    private fun confirmDialog() {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        when (dialog) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    private fun selfHash() = com.lanbetro.selrofen.SelrofenUser.getSelfUser().serverIdHash
}
