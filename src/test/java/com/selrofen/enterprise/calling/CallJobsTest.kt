package com.selrofen.enterprise.calling

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.selrofen.SelrofenUser
import com.quavaria.spin.api.popcorn.NetChannels
import com.quavaria.spin.api.popcorn.SpinPopcornNetwork
import com.quavaria.spin.api.popcorn.listeners.PopcornPacketListener
import com.quavaria.spin.api.popcorn.protocol.Protocol
import com.selrofen.calling.connection.CallStatus
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.createRoom
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.pickMember
import com.selrofen.enterprise.testing.picker
import com.selrofen.enterprise.testing.roomIdOf
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.proto.MessageProto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Calls, from the app's start: a 1:1 call placed from the conversation's toolbar call action (voice, then video) that the other
 * account joins, the own mute and unmute, and the end of the call with its summary in the chat; a call from
 * the other account, answered or declined from its incoming-call notification; a room call joined from the
 * conversation list's call button, a member added to it, who speaks, the host's mute; the device's audio
 * failing; a 1:1 call nobody answers, shown missed. The conversations are made as the app makes them (a 1:1
 * chat from its start callback, a room from the rooms tab's new-room button); the members added are in the
 * other account's network. -Dscreens=DIR writes PNGs of the call screens (add, speaker, notices, missed).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallJobsTest {

    private val app = SignedInApp()
    private lateinit var dashboard: Activity
    /** The conversation screen the test opened last. */
    private lateinit var conversation: Activity

    @After
    fun stop() = app.stop()

    @Test
    fun voiceCallFromAConversationIsAnsweredMutedAndEnded() {
        val other = signInInvitedByTheOtherAccount()
        val chat = privateChatWith(other)
        val call = startCallFrom()
        val manager = App.appContext.sessionManager.activeSession!!.callManager
        val state = manager.getActiveCall()!!.state

        // the other account answers: it joins the call room with the call's event id
        val peer = CallPeer(other.usernameHash)
        peer.join(manager.getActiveCallInfo()!!.hostAddress, state.eventID)
        idleUntil { manager.getActiveCall()?.state?.participants?.size == 2 }
        idleUntil { call.findViewById<TextView>(R.id.participantCountText).text.contains("2") }

        // mute and unmute, as the button bar does; the other side sees the state
        val audio = call.findViewById<View>(R.id.callButtonAudioEnable)
        idleUntil { manager.getActiveCall()!!.state.selfParticipant?.isAudioMuted == false }
        click(audio)
        idleUntil { manager.getActiveCall()!!.state.selfParticipant!!.isAudioMuted && audio.isSelected }
        idleUntil { peer.audioMuted[state.userID] == true }
        click(audio)
        idleUntil { !manager.getActiveCall()!!.state.selfParticipant!!.isAudioMuted && !audio.isSelected }
        idleUntil { peer.audioMuted[state.userID] == false }

        // end the call: the screen closes, the other side is ended and the summary lands in the chat
        click(call.findViewById<View>(R.id.callButtonEndCall))
        assertTrue(call.isFinishing)
        idleUntil { !manager.isOnCall() }
        idleUntil { peer.ended }
        idleUntil { callMessages(chat).any { it.hasSummary() } }
    }

    @Test
    fun videoIsTurnedOnAndOffInACall() {
        // the device has a front camera (Robolectric's camera: it opens and previews, it makes no frames)
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply {
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT, true)
        val other = signInInvitedByTheOtherAccount()
        privateChatWith(other)
        val call = startCallFrom()
        val manager = App.appContext.sessionManager.activeSession!!.callManager
        val state = manager.getActiveCall()!!.state
        val peer = CallPeer(other.usernameHash)
        peer.join(manager.getActiveCallInfo()!!.hostAddress, state.eventID)
        idleUntil { peer.videoMuted[state.userID] == true }

        // the video button starts the camera and the other side sees the video on; again stops it
        val video = call.findViewById<View>(R.id.callButtonVideoEnable)
        click(video)
        val self = { manager.getActiveCall()!!.state.selfParticipant!! }
        idleUntil { !self().isVideoMuted && !video.isSelected && self().videoStreamer.isPlaying() }
        idleUntil { peer.videoMuted[state.userID] == false }
        click(video)
        idleUntil { self().isVideoMuted && video.isSelected }
        idleUntil { peer.videoMuted[state.userID] == true }
    }

    @Test
    fun incomingCallIsAnsweredFromItsNotification() {
        val other = signInInvitedByTheOtherAccount()
        val chat = privateChatWith(other)
        val caller = callFrom(other, chat)
        val manager = App.appContext.sessionManager.activeSession!!.callManager

        // accept opens the call screen on the joined call; the caller sees this user join
        val call = answer()
        assertTrue(incomingCallNotifications().isEmpty())
        assertEquals(chat.vGroupID, manager.getActiveCallInfo()!!.vGroupID)
        idleUntil { manager.getActiveCall()!!.state.participants.size == 2 }
        idleUntil { call.findViewById<TextView>(R.id.participantCountText).text.contains("2") }
        idleUntil { caller.audioMuted.containsKey(manager.getActiveCall()!!.state.userID) }
    }

    @Test
    fun incomingCallIsDeclinedFromItsNotification() {
        val other = signInInvitedByTheOtherAccount()
        val chat = privateChatWith(other)
        val caller = callFrom(other, chat)
        val manager = App.appContext.sessionManager.activeSession!!.callManager

        // decline ends the ringing: no notification, no pending call, nothing joined
        deliver(incomingCallNotification().actions.first { it.title.toString() == text(R.string.notification_action_decline) }.actionIntent)
        assertTrue(incomingCallNotifications().isEmpty())
        assertFalse(manager.hasPendingCall())
        assertFalse(manager.isOnCall())
        SignedInApp.idle()
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(listOf(other.usernameHash), caller.audioMuted.keys.toList())
    }

    @Test
    fun roomCallIsJoinedFromTheListsCallButton() {
        val other = signInInvitedByTheOtherAccount()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val room = roomWith(other)
        val main = dashboard as com.selrofen.enterprise.dashboard.DashboardListActivity
        val caller = callFrom(other, room)
        val manager = App.appContext.sessionManager.activeSession!!.callManager

        // the room's row in the rooms tab offers the ongoing call; its button opens the call screen and joins
        val rooms = tab(main, R.id.tab_rooms)
        val list = rooms.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.roomList)
        var button: View? = null
        idleUntil {
            com.selrofen.enterprise.testing.frames()
            button = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.callButton) }.firstOrNull { it?.visibility == View.VISIBLE }
            button != null
        }
        click(button!!)
        val call = app.follow(main, 1)
        assertEquals(CallActivity::class.java, call.javaClass)
        idleUntil { manager.getActiveCall()?.state?.status == CallStatus.CONNECTED }
        assertEquals(room.vGroupID, manager.getActiveCallInfo()!!.vGroupID)
        idleUntil { manager.getActiveCall()!!.state.participants.size == 2 }
        idleUntil { caller.audioMuted.containsKey(manager.getActiveCall()!!.state.userID) }
    }

    @Test
    fun aMemberIsAddedToARunningRoomCall() {
        val other = signInInvitedByTheOtherAccount()
        val dave = colleagueOf(other)
        val room = roomWith(other)
        val caller = callFrom(other, room)
        val call = answer()
        val manager = manager()

        // the call's add button opens the room's info; the member picked there joins the room and is invited to
        // the call, and the others in the call are told
        val add = call.findViewById<View>(R.id.callButtonAddToCall)
        assertEquals(View.VISIBLE, add.visibility)
        screen(call, "add-to-call")
        click(add)
        val info = app.follow(call, 1)
        idleUntil { info.findViewById<View>(R.id.addMembersIcon)?.visibility == View.VISIBLE }
        click(info.findViewById<View>(R.id.addMembersIcon))
        SignedInApp.idle()
        pickMember(info, dave)
        picker(info).findViewById<View>(R.id.addMemberButton).performClick()
        idleUntil { App.appContext.convoRepository.get(room.vGroupID)!!.allUsers.size == 3 }
        idleUntil { caller.invited.contains(SelrofenUser.getUserWithServerIDHash(dave.usernameHash)!!.userAlias) }
        assertTrue(manager.getActiveCallInfo()!!.addedUsers.contains(dave.usernameHash))

        // the caller adds someone: this user is told who added whom
        caller.invite("erin@example.com")
        idleUntil { ShadowToast.getTextOfLatestToast() == call.getString(R.string.call_users_invited, nameOf(other.usernameHash), "erin@example.com") }
        screen(call, "users-invited")
    }

    @Test
    fun whoSpeaksIsShown() {
        val other = signInInvitedByTheOtherAccount()
        val carol = colleagueOf(other)
        val room = roomWith(other, carol)
        callFrom(other, room)
        val call = answer()
        val manager = manager()
        val third = CallPeer(carol.usernameHash)
        third.join(manager.getActiveCallInfo()!!.hostAddress, manager.getActiveCall()!!.state.eventID)
        idleUntil { manager.getActiveCall()!!.state.participants.size == 3 }

        // the host is the first speaker; when the third member speaks, the speaker view shows them
        val speaker = call.findViewById<TextView>(R.id.activeCallerNameText)
        idleUntil { speaker.visibility == View.VISIBLE && speaker.text == nameOf(other.usernameHash) }
        third.speak()
        idleUntil { speaker.text == nameOf(carol.usernameHash) }
        screen(call, "active-speaker")
    }

    @Test
    fun theHostMutingThisUserIsTold() {
        val other = signInInvitedByTheOtherAccount()
        val room = roomWith(other)
        val host = callFrom(other, room)
        val call = answer()
        val manager = manager()
        val self = { manager.getActiveCall()!!.state.selfParticipant }
        idleUntil { self()?.isAudioMuted == false }

        // the host (the caller) mutes this user: the microphone stops, the button shows it, the user is told
        host.mute(manager.getActiveCall()!!.state.userID)
        idleUntil { ShadowToast.getTextOfLatestToast() == text(R.string.call_audio_muted_by_host) }
        idleUntil { self()!!.isAudioMuted && call.findViewById<View>(R.id.callButtonAudioEnable).isSelected }
        screen(call, "muted-by-host")
    }

    @Test
    fun audioThatCannotPlayIsTold() {
        // the device's audio output fails to start
        org.robolectric.shadows.ShadowAudioTrack.enableIllegalStateOnPlay(true)
        val other = signInInvitedByTheOtherAccount()
        privateChatWith(other)
        // placed from the chat, so the call screen listens when the call's sound starts
        val call = startCallFrom()
        idleUntil { ShadowToast.showedToast(text(R.string.call_audio_player_error)) }
        screen(call, "audio-player-error")
    }

    @Test
    fun aCallNobodyAnswersShowsAsMissed() {
        val other = signInInvitedByTheOtherAccount()
        privateChatWith(other)
        val call = startCallFrom()

        // the other account does not answer within the ringing time: the screen shows the call missed
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31))
        idleUntil { call.findViewById<View>(R.id.missedCallButtonLayout).visibility == View.VISIBLE }
        assertEquals(text(R.string.call_message_missed), call.findViewById<TextView>(R.id.callStatusTitleText).text.toString())
        assertFalse(manager().isOnCall())
        screen(call, "missed")
    }

    /**
     * With -Dscreens=DIR, writes the call screen as the window lays it out to DIR/call-[name].png, the latest
     * toast drawn over its bottom as the system's toast window shows it.
     */
    private fun screen(activity: Activity, name: String) {
        val dir = System.getProperty("screens")?.takeIf { it.isNotEmpty() } ?: return
        com.selrofen.enterprise.testing.frames()
        val root = activity.window.decorView
        val bitmap = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        root.draw(canvas)
        ShadowToast.getTextOfLatestToast()?.let { message ->
            val res = activity.resources
            val toast = android.view.LayoutInflater.from(activity).inflate(res.getIdentifier("transient_notification", "layout", "android"), null)
            toast.findViewById<TextView>(android.R.id.message).text = message
            toast.measure(View.MeasureSpec.makeMeasureSpec(root.width * 4 / 5, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            toast.layout(0, 0, toast.measuredWidth, toast.measuredHeight)
            canvas.translate((root.width - toast.measuredWidth) / 2f, root.height * 0.8f - toast.measuredHeight)
            toast.draw(canvas)
        }
        java.io.File(dir, "call-$name.png").outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun manager() = App.appContext.sessionManager.activeSession!!.callManager

    private fun nameOf(userHash: String) = SelrofenUser.getUserWithServerIDHash(userHash)!!.primaryName

    /** Answers the ringing call from its notification, as the user does; returns the call screen, connected. */
    private fun answer(): Activity {
        deliver(incomingCallNotification().actions.first { it.title.toString() == text(R.string.notification_action_answer) }.actionIntent)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CallActivity::class.java.name, started.component?.className)
        val call = Robolectric.buildActivity(CallActivity::class.java, started).setup().get()
        idleUntil { manager().getActiveCall()?.state?.status == CallStatus.CONNECTED }
        return call
    }

    /** Picks a bottom navigation tab of the main screen and returns its page (ViewPager2 tags pages "f" + position). */
    private fun tab(main: com.selrofen.enterprise.dashboard.DashboardListActivity, id: Int): androidx.fragment.app.Fragment {
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        val index = main.bottomNavController.enabledBottomNavItems.indexOfFirst { it.id == id }
        idleUntil { main.supportFragmentManager.findFragmentByTag("f$index")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("f$index")!!
    }

    /**
     * The other account calls into [convo] as the app's own start does: the server starts the call, the caller
     * joins its room and sends the call start message; returns the caller's call client once this user's
     * incoming-call notification shows.
     */
    private fun callFrom(other: com.selrofen.enterprise.testing.OtherDevice, convo: SelrofenConvoInterface): CallPeer {
        val self = SelrofenUser.getSelfUser()
        val started = other.client.selrofenRestAPI.startCallLegacy(
            com.selrofen.networking.model.StartCallRequest(listOf(self.serverIdHash), convo.vGroupID)).blockingGet()
        val peer = CallPeer(other.usernameHash)
        peer.key = com.lanbetro.selrofen.NPLCrypto.genKey()
        peer.join(started.state.host, started.state.eventID)
        val start = MessageProto.MessageBody.CallMessage.CallStart.newBuilder().setVersion(2)
            .setStatus(MessageProto.MessageBody.CallMessage.CallStatus.START).setEventID(started.state.eventID)
            .setMeetingKey(com.google.protobuf.ByteString.copyFrom(peer.key))
            .setHostIP(started.state.host).setVGroupID(convo.vGroupID).setIsFederated(false)
        started.state.tcpPort?.let { start.setTcpPort(it) }
        val body = MessageProto.MessageBody.newBuilder().setCallmessage(MessageProto.MessageBody.CallMessage.newBuilder().setStartInfo(start))
        assertEquals(0, other.sendTo(self, convo.vGroupID, body, com.lanbetro.selrofen.SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE, ttl = convo.ttl.toLong()))
        idleUntil { incomingCallNotifications().size == 1 }
        return peer
    }

    private fun incomingCallNotifications() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java))
            .activeNotifications.filter { it.tag == "IncomingCallNotification" }

    private fun incomingCallNotification(): android.app.Notification = incomingCallNotifications().single().notification

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Hands a notification action's broadcast to the receiver the manifest names for it, as the system does. */
    private fun deliver(action: android.app.PendingIntent) {
        val intent = shadowOf(action).savedIntent
        val receivers = RuntimeEnvironment.getApplication().packageManager.queryBroadcastReceivers(intent, 0)
        assertEquals(1, receivers.size)
        (Class.forName(receivers[0].activityInfo.name).getDeclaredConstructor().newInstance() as android.content.BroadcastReceiver)
            .onReceive(RuntimeEnvironment.getApplication(), intent)
        SignedInApp.idle()
    }

    /**
     * The other account invites this user's email to its network, then this user registers (joining that
     * network) and reaches the main screen; calls are made within a network.
     */
    private fun signInInvitedByTheOtherAccount(): com.selrofen.enterprise.testing.OtherDevice {
        app.start()
        val email = "user${System.nanoTime()}@example.com"
        app.email = email
        val other = app.otherDevice()
        other.client.selrofenRestAPI.inviteProUsers(com.selrofen.networking.model.InviteProUsersRequest(listOf(email))).blockingGet()
        dashboard = app.signIn(email)
        return other
    }

    /** Another account in [other]'s network: [other] invites its email, and it registers into that network. */
    private fun colleagueOf(other: com.selrofen.enterprise.testing.OtherDevice): com.selrofen.enterprise.testing.OtherDevice {
        val email = "colleague${System.nanoTime()}@example.com"
        other.client.selrofenRestAPI.inviteProUsers(com.selrofen.networking.model.InviteProUsersRequest(listOf(email))).blockingGet()
        return app.otherDevice(email)
    }

    /** Opens the 1:1 chat with [other] as the app starts it (its start callback, then the conversation screen). */
    private fun privateChatWith(other: com.selrofen.enterprise.testing.OtherDevice): SelrofenConvoInterface {
        conversation = openConversation(other).requireActivity()
        return App.appContext.convoRepository.cache.single { it.isPrivateChat }
    }

    /** Creates the room "Standup" with [others] from the rooms tab's new-room button; returns it once stored. */
    private fun roomWith(vararg others: com.selrofen.enterprise.testing.OtherDevice): SelrofenConvoInterface {
        conversation = app.createRoom(dashboard, "Standup", *others)
        val id = roomIdOf(conversation)
        idleUntil { App.appContext.convoRepository.get(id)?.allUsers?.size == others.size + 1 }
        return App.appContext.convoRepository.get(id)!!
    }

    /** From the chat's screen, taps the call action in its toolbar; returns the call screen, connected. */
    private fun startCallFrom(): Activity {
        // the device plays the ringtones (a minute long: a looping one that ends while the clock is run on spins)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // the user has let the app use the microphone and the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val toolbar = conversation.findViewById<Toolbar>(R.id.toolbar)
        var action: View? = null
        idleUntil {
            com.selrofen.enterprise.testing.frames()
            action = com.selrofen.enterprise.testing.views(toolbar)
                .firstOrNull { it is androidx.appcompat.view.menu.ActionMenuItemView && it.itemData.itemId == R.id.menu_chat_call }
            action != null
        }
        screen(conversation, "conversation-call-action")
        click(action!!)
        val call = app.follow(conversation, 1)
        assertEquals(CallActivity::class.java, call.javaClass)
        val manager = App.appContext.sessionManager.activeSession!!.callManager
        idleUntil { manager.getActiveCall()?.state?.status == CallStatus.CONNECTED }
        idleUntil { call.findViewById<View>(R.id.callStatusLayout).visibility != View.VISIBLE }
        return call
    }

    private fun callMessages(chat: SelrofenConvoInterface): List<MessageProto.MessageBody.CallMessage> =
        com.lanbetro.SelrofenCore.coreContext.messageRepository.getMessages(chat.vGroupID).toList().blockingGet()
            .mapNotNull { runCatching { MessageProto.MessageBody.parseFrom(it.messagePayload) }.getOrNull() }
            .filter { it.hasCallmessage() }.map { it.callmessage }

    /**
     * The other account's call client: joins the call room through the call media stand-in with the service
     * packets a call client sends, and keeps what the room reports (mute states, the users added, the end of the
     * call); it speaks into its microphone, mutes a user as the host, and tells the room whom it added.
     */
    private class CallPeer(private val userID: String) : PopcornPacketListener {
        val network = SpinPopcornNetwork()
        val audioMuted = java.util.concurrent.ConcurrentHashMap<String, Boolean>()
        val videoMuted = java.util.concurrent.ConcurrentHashMap<String, Boolean>()
        val invited = java.util.concurrent.CopyOnWriteArrayList<String>()
        @Volatile var ended = false
        /** The call's key (the meeting key of the call start message), which seals the added users' names. */
        var key: ByteArray? = null
        private lateinit var host: String

        fun join(host: String, eventID: String) {
            this.host = host
            network.addPacketListener(this)
            network.setUserId(userID)
            assertTrue(network.establishConnection(host, "", arrayOf<String>()))
            val request = Protocol.ConnectionRequest.newBuilder().setEventId(eventID).setUid(userID).setUserid(userID)
                .setEncryptedUserName(com.google.protobuf.ByteString.copyFromUtf8(userID)).setMeetingHost(false).build()
            send(Protocol.MessageType.CONNECTION_REQUEST, request.toByteArray())
        }

        /** 20 ms of a tone from the microphone (16-bit PCM). */
        fun speak() = assertTrue(network.pushAudioData(ByteArray(1920) { if (it % 2 == 1) 0x20 else 0 }))

        fun mute(userID: String) = send(Protocol.MessageType.HOST_COMMAND, Protocol.HostCommand.newBuilder()
            .setUserid(userID).setCommand(Protocol.HostCommandId.MUTE_AUDIO).build().toByteArray())

        fun invite(alias: String) = send(Protocol.MessageType.ADD_TO_CALL_NOTIFICATION, Protocol.AddToCallNotification.newBuilder()
            .setInviterUserId(userID).addEncryptedInviteeUserNames(com.google.protobuf.ByteString.copyFrom(
                com.lanbetro.selrofen.NPLCrypto.encodeContactData(alias.toByteArray(), key))).build().toByteArray())

        private fun send(type: Protocol.MessageType, packet: ByteArray) =
            assertTrue(network.sendPacket(host, NetChannels.SERVICE.value, type.number, packet))

        override fun onPacketReceived(address: String, packetID: Int, data: ByteArray?) {
            when (Protocol.MessageType.valueOf(packetID)) {
                Protocol.MessageType.USER_STATUS -> Protocol.UserList.parseFrom(data).sessionsList.forEach {
                    if (it.hasAudioMuted()) audioMuted[it.userid] = it.audioMuted
                    if (it.hasVideoMuted()) videoMuted[it.userid] = it.videoMuted
                }
                Protocol.MessageType.ADD_TO_CALL_NOTIFICATION -> Protocol.AddToCallNotification.parseFrom(data).encryptedInviteeUserNamesList
                    .forEach { invited.add(String(com.lanbetro.selrofen.NPLCrypto.decodeContactData(it.toByteArray(), key))) }
                Protocol.MessageType.END_CALL -> { ended = true; network.closeConnection(host) }
                else -> {}
            }
        }
    }
}
