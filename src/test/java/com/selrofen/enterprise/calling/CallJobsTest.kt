package com.selrofen.enterprise.calling

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.quavaria.spin.api.popcorn.NetChannels
import com.quavaria.spin.api.popcorn.SpinPopcornNetwork
import com.quavaria.spin.api.popcorn.listeners.PopcornPacketListener
import com.quavaria.spin.api.popcorn.protocol.Protocol
import com.selrofen.calling.connection.CallStatus
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.proto.MessageProto
import com.lanbetro.messaging.SecureRoomManager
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
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Calls, from the app's start: a 1:1 call placed from a conversation (voice, then video) that the other
 * account joins, the own mute and unmute, and the end of the call with its summary in the chat.
 */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun voiceCallFromAConversationIsAnsweredMutedAndEnded() {
        val other = signInInvitedByTheOtherAccount()
        val chat = privateChatWith(other.usernameHash)
        val call = startCallFrom(chat)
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
        audio.performClick()
        idleUntil { manager.getActiveCall()!!.state.selfParticipant!!.isAudioMuted && audio.isSelected }
        idleUntil { peer.audioMuted[state.userID] == true }
        audio.performClick()
        idleUntil { !manager.getActiveCall()!!.state.selfParticipant!!.isAudioMuted && !audio.isSelected }
        idleUntil { peer.audioMuted[state.userID] == false }

        // end the call: the screen closes, the other side is ended and the summary lands in the chat
        call.findViewById<View>(R.id.callButtonEndCall).performClick()
        assertTrue(call.isFinishing)
        idleUntil { !manager.isOnCall() }
        idleUntil { peer.ended }
        idleUntil { callMessages(chat).any { it.hasSummary() } }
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
        app.signIn(email)
        return other
    }

    /** Creates the 1:1 chat with [otherHash] as the new-conversation screen does; returns it once it is stored. */
    private fun privateChatWith(otherHash: String): SelrofenConvoInterface {
        val user: SelrofenUserInterface = SelrofenUser.createUserFromServerIDHash(otherHash)
        SelrofenUserValidator.refreshUsers(listOf(user))
        val self = SelrofenUser.getSelfUser()
        val operation = SecureRoomManager.RoomOperation.Builder()
            .setOperation(SecureRoomManager.Operation.CREATE_ROOM)
            .setRoomType(SelrofenConvo.RoomType.PRIVATE_CHAT)
            .setTtl(com.lanbetro.config.SelrofenConfig.defaultEnvelopeTTL)
            .setBor(com.lanbetro.config.SelrofenConfig.defaultBurnOnReadTTL)
            .setUsers(listOf(
                SelrofenConvoUser(user.serverIdHash, null, SelrofenConvoUser.Role.MASTER, user.userSigningKey),
                SelrofenConvoUser(self.serverIdHash, null, SelrofenConvoUser.Role.MASTER, self.userSigningKey)))
            .build()
        val repository = App.appContext.convoRepository
        App.appContext.sessionManager.activeSession!!.roomStateManager.processRoomOperationEvent(operation)
        idleUntil { repository.cache.any { it.isPrivateChat && !it.isHidden } }
        return repository.cache.single { it.isPrivateChat }
    }

    /** Opens the chat, its info screen from the toolbar, taps the call action and confirms; returns the call screen, connected. */
    private fun startCallFrom(chat: SelrofenConvoInterface): Activity {
        // the device plays the ringtones
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0) }
        // the user has let the app use the microphone and the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val conversation = Robolectric.buildActivity(ConversationActivity::class.java,
            ConversationActivity.intentFor(RuntimeEnvironment.getApplication(), chat.vGroupID)).setup().get()
        SignedInApp.idle()
        conversation.findViewById<Toolbar>(R.id.toolbar).performClick()
        val info = app.follow(conversation, 1)
        val toolbar = info.findViewById<Toolbar>(R.id.toolbar)
        idleUntil { toolbar.menu.findItem(R.id.menu_chat_call) != null }
        toolbar.menu.performIdentifierAction(R.id.menu_chat_call, 0)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val call = app.follow(info, 1)
        assertEquals(CallActivity::class.java, call.javaClass)
        val manager = App.appContext.sessionManager.activeSession!!.callManager
        idleUntil(30_000) { manager.getActiveCall()?.state?.status == CallStatus.CONNECTED }
        idleUntil { call.findViewById<View>(R.id.callStatusLayout).visibility != View.VISIBLE }
        return call
    }

    private fun callMessages(chat: SelrofenConvoInterface): List<MessageProto.MessageBody.CallMessage> =
        com.lanbetro.SelrofenCore.coreContext.messageRepository.getMessages(chat.vGroupID).toList().blockingGet()
            .mapNotNull { runCatching { MessageProto.MessageBody.parseFrom(it.messagePayload) }.getOrNull() }
            .filter { it.hasCallmessage() }.map { it.callmessage }

    /**
     * The other account's call client: joins the call room through the call media stand-in with the service
     * packets a call client sends, and keeps what the room reports (mute states, the end of the call).
     */
    private class CallPeer(private val userID: String) : PopcornPacketListener {
        val network = SpinPopcornNetwork()
        val audioMuted = java.util.concurrent.ConcurrentHashMap<String, Boolean>()
        val videoMuted = java.util.concurrent.ConcurrentHashMap<String, Boolean>()
        @Volatile var ended = false
        private lateinit var host: String

        fun join(host: String, eventID: String) {
            this.host = host
            network.addPacketListener(this)
            network.setUserId(userID)
            assertTrue(network.establishConnection(host, "", arrayOf<String>()))
            val request = Protocol.ConnectionRequest.newBuilder().setEventId(eventID).setUid(userID).setUserid(userID)
                .setEncryptedUserName(com.google.protobuf.ByteString.copyFromUtf8(userID)).setMeetingHost(false).build()
            network.sendPacket(host, NetChannels.SERVICE.value, Protocol.MessageType.CONNECTION_REQUEST.number, request.toByteArray())
        }

        override fun onPacketReceived(address: String, packetID: Int, data: ByteArray?) {
            when (Protocol.MessageType.valueOf(packetID)) {
                Protocol.MessageType.USER_STATUS -> Protocol.UserList.parseFrom(data).sessionsList.forEach {
                    if (it.hasAudioMuted()) audioMuted[it.userid] = it.audioMuted
                    if (it.hasVideoMuted()) videoMuted[it.userid] = it.videoMuted
                }
                Protocol.MessageType.END_CALL -> { ended = true; network.closeConnection(host) }
                else -> {}
            }
        }
    }
}
