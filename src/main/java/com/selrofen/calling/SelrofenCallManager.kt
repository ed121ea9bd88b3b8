package com.selrofen.calling

import com.google.protobuf.InvalidProtocolBufferException
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.calling.participant.Participant
import com.selrofen.proto.MessageProto

interface SelrofenCallManager : CallManager {

    data class CallDialogEvent(val showCallRatingDialog: Boolean, val showMeetingEndedToast: Boolean)

    data class CallEndEvent(val eventID: String, val callError: CallError, val endedByHost: Boolean, val userIsHost: Boolean)

    /**
     * Calling version, can override in Callmanager implementation to change
     * Used to know if active calls existing with another Calling version exist
     */
    fun getCallingVersion(): Int {
        /**
         * The base value is 2; an implementation overriding this changes the version compared
         * against calls started under another version.
         */
        return 2
    }

    fun hasPendingCall(): Boolean

    fun setActiveCallEventListener(listener: SelrofenCallEventListener?)

    fun getActiveCallInfo(): ActiveCallInfo?

    fun getPendingCallInfo(): PendingCallInfo?

    /**
     * Updates active call state for all convos
     */
    fun updateConvoCallStates()

    /**
     * Updates call state for the given convo
     */
    fun refreshConvoCallState(convo: SelrofenConvoInterface, forceOnlyConvoMessages: Boolean = false): Boolean

    /**
     * Returns a user object for an active call participant
     */
    fun getCallUser(participant: Participant): SelrofenUserInterface?


    fun processIncomingCallMessage(convo: SelrofenConvoInterface, message: SelrofenMessageInterface,
                                   callMessage: MessageProto.MessageBody.CallMessage)

    fun processOutgoingCallMessage(success: Boolean, convo: SelrofenConvoInterface, message: SelrofenMessageInterface,
                                   callMessage: MessageProto.MessageBody.CallMessage)

    /**
     * @return List of active call messages for the convo
     * @param forceOnlyConvoMessages Set to true if only messages for this convo should be returned
     */
    fun getActiveCallMessages(vGroupID: String, forceOnlyConvoMessages: Boolean = false): List<SelrofenMessageInterface>?

    /**
     * @return Newest call message for the convo
     * @param includeInvites If set to true, include invites for other users in group that aren't for this user.
     */
    fun getNewestActiveCallMessage(vGroupID: String, includeInvites: Boolean = false): SelrofenMessageInterface?

    /**
     * @return Tuple of strings, first value is the host address, second value is the IPv6 host address
     */
    fun getManualHostValues(): Pair<String?, String?>

    /**
     * Set the manual host values, first value is the host address, second value is the IPv6 host address
     */
    fun setManualHostValues(hostAddress: String?, hostV6Address: String?)

    // ---------------------------------------
    // App Control
    // ---------------------------------------

    fun joinExistingCall(vGroupID: String, eventID: String, useTCPCalling: Boolean, audioOnly: Boolean, startWithAudio: Boolean, startWithVideo: Boolean): CallError
    fun ignorePendingCall(): CallError
    fun rejectPendingCall(): CallError
    /**
     * Failures come back as a CallError rather than being thrown.
     */
    fun startNewCall(vGroupID: String, participants: List<String>, useTCPCalling: Boolean, audioOnly: Boolean, startWithAudio: Boolean, startWithVideo: Boolean): CallError
    /**
     * Only this invite method declares the protobuf parse exception; the connected-call variant
     * declares none.
     */
    @Throws(InvalidProtocolBufferException::class)
    fun inviteUsersToConversationCall(userIDHashes: List<String>, vGroupID: String)
    fun inviteUsersToConnectedCall(userIDHashes: List<String>)
    /**
     * The media flags match those of startNewCall and joinExistingCall.
     */
    fun answerPendingCall(useTCPCalling: Boolean, audioOnly: Boolean, startWithAudio: Boolean, startWithVideo: Boolean): CallError
    fun disconnectFromActiveCall(quickDisconnect: Boolean)
    /**
     * The no-argument form always uses a quick disconnect.
     */
    fun disconnectFromActiveCall() {
        disconnectFromActiveCall(true)
    }

}
