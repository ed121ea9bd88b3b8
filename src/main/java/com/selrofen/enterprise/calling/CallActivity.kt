/*
 * Drives one call screen from an intent that carries a conversation ID and, for joining, an event
 * ID. onCreate resolves the conversation and call manager and wires the buttons, and once the
 * permission question is settled startOrJoinCall runs the manager's start or join on an IO thread.
 * On success, subscribeToCall streams call states through a mapper on a computation thread into
 * processCallUIUpdate on the main thread, alongside a one-second elapsed-time ticker. callBag
 * holds these subscriptions and is cleared when the subscribed call changes, fails, is missed or
 * the screen is destroyed. Manager callbacks can come from any thread, so they are moved to the UI
 * thread.
 */
package com.selrofen.enterprise.calling

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.util.CoreUtils
import com.selrofen.calling.CallError
import com.selrofen.calling.SelrofenCallEventListener
import com.selrofen.calling.SelrofenCallManager
import com.selrofen.calling.connection.Call
import com.selrofen.calling.connection.CallState
import com.selrofen.calling.connection.CallStatus
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.convo.rooms.SecureRoomInfoActivity
import com.selrofen.enterprise.customviews.TextDrawable
import com.selrofen.enterprise.databinding.LayoutCallActivityBinding
import com.selrofen.enterprise.databinding.LayoutCallButtonBarBinding
import com.selrofen.enterprise.util.visible
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * The call screen: starts a new call in a conversation or joins its ongoing call, then shows the
 * participants, the elapsed time and the mute, video and end controls while the call lasts.
 */
class CallActivity : ValidSessionActivity(), SelrofenCallEventListener, CallerListFragment.Callback {

    /**
     * Everything the screen shows for one call state: the conversation, the state itself and its
     * participants as sorted callers (self first).
     */
    data class CallUIUpdate(
        val convo: SelrofenConvoInterface,
        val state: CallState,
        val callers: List<Caller>
    )

    /**
     * Set in onCreate only after the conversation is found, so onStart and onStop check it before
     * touching views when onCreate ended early.
     */
    private lateinit var binding: LayoutCallActivityBinding
    private lateinit var buttonBar: LayoutCallButtonBarBinding
    private lateinit var convo: SelrofenConvoInterface
    /**
     * Stays null when onCreate ended early; every use goes through a null check, so later
     * callbacks then do nothing.
     */
    private var callManager: SelrofenCallManager? = null
    /**
     * Built on first use, registering CallerDiffUtil as the differ for Caller items handed to
     * setItems.
     */
    private val callerAdapter by lazy {
        CallerAdapter(this).apply { typeDiffer[Caller::class.java] = CallerDiffUtil() }
    }

    /**
     * Subscriptions to the current call; cleared when the call changes or the screen goes away.
     */
    private val callBag = CompositeDisposable()
    /**
     * The call whose streams callBag holds. It is compared by identity so that asking again for
     * the same call does nothing.
     */
    private var subscribedCall: Call? = null
    /**
     * The last update applied, kept so a caller list opened later starts filled.
     */
    private var lastUpdate: CallUIUpdate? = null
    /**
     * Guards startOrJoinCall against running twice, for example from onCreate and again from a
     * permission result; only the retry button resets it.
     */
    private var callStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, no active session or an unknown conversation each end the screen before
        // any view is inflated.
        val vGroupID = intent.getStringExtra(EXTRA_VGROUP_ID)
        val session = App.appContext.sessionManager.activeSession
        val foundConvo = vGroupID?.let { session?.convoRepository?.get(it) }
        if (session == null || foundConvo == null) {
            Timber.e("Cannot open the call screen for $vGroupID")
            finish()
            return
        }
        convo = foundConvo
        callManager = session.callManager

        binding = LayoutCallActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The button bar sits in a ViewStub; inflating it here yields the view its binding is
        // bound to.
        buttonBar = LayoutCallButtonBarBinding.bind(binding.callButtonBarStub.inflate())

        binding.audioOnlyTitle.text = convo.name
        binding.callerList.layoutManager = GridLayoutManager(this, 2)
        binding.callerList.adapter = callerAdapter

        // All three end buttons share endCall, which disconnects when on a call and closes the
        // screen; the close button only finishes the screen.
        buttonBar.callButtonEndCall.setOnClickListener { endCall() }
        binding.callStatusEndCallButton.setOnClickListener { endCall() }
        binding.callStatusCancelCallButton.setOnClickListener { endCall() }
        binding.closeButton.setOnClickListener { finish() }
        // Retry clears the guard so the start or join runs again after a failure or a missed call.
        binding.callStatusRetryCallButton.setOnClickListener {
            callStarted = false
            startOrJoinCall()
        }
        buttonBar.callButtonAudioEnable.setOnClickListener { toggleSelfAudio() }
        buttonBar.callButtonVideoEnable.setOnClickListener { toggleSelfVideo() }
        // A room's moderators add members on its info screen; its presenter invites them to the running call.
        buttonBar.callButtonAddToCall.visible = !convo.isPrivateChat &&
                convo.getUser(SelrofenUser.getSelfUser().serverIdHash)?.isMaster == true
        buttonBar.callButtonAddToCall.setOnClickListener {
            startActivity(Intent(this, SecureRoomInfoActivity::class.java).putExtra(EXTRA_VGROUP_ID, convo.vGroupID))
        }
        // The participant count and the more button both open the same caller list.
        binding.participantCountText.setOnClickListener { showCallerList() }
        buttonBar.callButtonMore.setOnClickListener { showCallerList() }

        // Shows the connecting status at once; later callbacks and state updates replace it.
        showStatus(getString(R.string.header_connecting_banner), null, isConnecting = true)
        // Registered before the call is started so its callbacks reach this screen; onDestroy
        // removes it.
        callManager?.setActiveCallEventListener(this)

        // The call starts straight away only when both permissions are already held; otherwise it
        // waits for the permission result.
        if (hasCallPermissions()) {
            startOrJoinCall()
        } else {
            ActivityCompat.requestPermissions(this, CALL_PERMISSIONS, REQUEST_CALL_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The call is started whatever was granted, including a denied camera.
        if (requestCode == REQUEST_CALL_PERMISSIONS) {
            // Without the microphone the call still connects; the audio init error is reported
            // through onAudioInitError.
            startOrJoinCall()
        }
    }

    override fun onStart() {
        super.onStart()
        // No binding means onCreate finished early, and the adapter is not started then.
        if (::binding.isInitialized) {
            callerAdapter.start()
        }
    }

    override fun onStop() {
        super.onStop()
        if (::binding.isInitialized) {
            callerAdapter.stop()
        }
    }

    override fun onDestroy() {
        // Clearing disposes the start request and the state and timer streams, so no update
        // reaches a destroyed view; dropping the listener stops manager callbacks for the same
        // reason.
        callBag.clear()
        callManager?.setActiveCallEventListener(null)
        super.onDestroy()
    }

    /**
     * True only when the microphone and the camera are both granted.
     */
    private fun hasCallPermissions() = CALL_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Joins the ongoing call when the intent names one (or this screen reopens an active call),
     * otherwise starts a new call with the other members of the conversation.
     */
    private fun startOrJoinCall() {
        val manager = callManager ?: return
        // The flag is set before the asynchronous work, so a second entry returns at once even
        // while the first is still running.
        if (callStarted) return
        callStarted = true

        val eventID = intent.getStringExtra(EXTRA_EVENT_ID)
        val activeInfo = manager.getActiveCallInfo()
        // If the manager is already on a call for this conversation, either as the call's own
        // group or as its host group, the screen attaches to that call instead of starting
        // another.
        if (manager.isOnCall() && activeInfo != null &&
                (activeInfo.vGroupID == convo.vGroupID || activeInfo.hostVGroupId == convo.vGroupID)) {
            Timber.i("Returning to the active call ${activeInfo.eventID}")
            // Nothing is subscribed when the manager reports no active call, and the connecting
            // status stays shown.
            manager.getActiveCall()?.let { subscribeToCall(it) }
            return
        }

        // Callees are the other members whose user is known, given as server ID hashes; members
        // without a user are skipped.
        val participants = convo.allUsers
                .mapNotNull { it.user }
                .filter { !it.isSelf }
                .map { it.serverIdHash }
        // An event ID means joining that call, and its absence means starting a new one with the
        // participants. The manager call runs on an IO thread, and its CallError is read on the
        // main thread.
        Single.fromCallable {
            if (eventID != null) {
                manager.joinExistingCall(convo.vGroupID, eventID, false, false, true, false)
            } else {
                manager.startNewCall(convo.vGroupID, participants, false, false, true, false)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ error ->
                    if (error != CallError.NO_ERROR) {
                        // Any result other than NO_ERROR ends in the failure status with retry.
                        onCallFailed(error)
                    } else {
                        // After NO_ERROR the manager holds the active call, which is then
                        // subscribed.
                        manager.getActiveCall()?.let { subscribeToCall(it) }
                    }
                }, { e ->
                    Timber.e(e)
                    // A thrown exception is logged and shown as an unknown error.
                    onCallFailed(CallError.UNKNOWN_ERROR)
                })
                .also { callBag.add(it) }
    }

    /**
     * Maps every state of the call to a UI update off the main thread, applies it on the main
     * thread, and ticks the elapsed time once a second after the call has started.
     */
    private fun subscribeToCall(call: Call) {
        // onCallConnected and onCallStateUpdated may ask again for the call already subscribed;
        // the identity check makes that a no-op.
        if (subscribedCall === call) return
        // Drops the previous call's streams, and with them the finished start request, before
        // subscribing anew.
        callBag.clear()
        subscribedCall = call

        // onBackpressureLatest keeps only the newest state while the mapper is busy, so a slow
        // mapping skips stale states instead of queueing them.
        callBag.add(call.stateUpdates
                .onBackpressureLatest()
                .observeOn(Schedulers.computation())
                .map(CallStateToUiStateMapper(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallUiUpdateProcessor(this), CallStateUpdateErrorHandler))

        // Ticks from 0 every second and reads call.state at each tick rather than the state
        // stream. States that HasStartedPredicate rejects are skipped, so the label stays
        // unchanged until the call has started.
        callBag.add(Flowable.interval(0, 1, TimeUnit.SECONDS)
                .map { call.state }
                .filter(HasStartedPredicate)
                .map(ElapsedTimeFormatter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ elapsed -> binding.activeCallerTextView.text = elapsed }, CallStateUpdateErrorHandler))
    }

    /**
     * Builds the callers of a state; runs off the main thread because looking up a participant's
     * user may read the database.
     */
    internal fun mapCallStateToUIState(state: CallState): CallUIUpdate {
        // Read once so every participant of this state uses the same manager reference.
        val manager = callManager
        val callers = state.participants.values.mapNotNull { participant ->
            val user = manager?.getCallUser(participant) ?: return@mapNotNull null
            Caller(
                    userID = participant.userID,
                    participant = participant,
                    user = user,
                    primaryName = user.primaryName ?: "",
                    userImage = user.userImage,
                    isAudioMuted = participant.isAudioMuted,
                    isVideoMuted = participant.isVideoMuted,
                    hasVideoFrame = participant.hasVideoFrame,
                    isOnHold = participant.isOnHold,
                    isActiveSpeaker = participant.isActiveSpeaker,
                    isScreenSharing = participant.isScreensharing,
                    uploadBandwidth = participant.uploadBandwidth,
                    downloadBandwidth = participant.downloadBandwidth,
                    isCongested = participant.isCongested
            )
        }.sortedWith(CallerComparator())
        // Callers are sorted by CallerComparator before being returned.
        return CallUIUpdate(convo, state, callers)
    }

    /**
     * Applies one update: the status panel while connecting, the participant grid, the count and
     * the state of the own mute buttons once connected.
     */
    internal fun processCallUIUpdate(update: CallUIUpdate) {
        // Stored before the status check, so even a disconnected state is what a newly opened
        // caller list receives.
        lastUpdate = update
        when (update.state.status) {
            CallStatus.CONNECTING, CallStatus.RECONNECTING ->
                showStatus(getString(R.string.header_connecting_banner), null, isConnecting = true)
            // Connected hides the status panel, as onCallConnected also does; whichever comes
            // first wins.
            CallStatus.CONNECTED -> binding.callStatusLayout.visible = false
            // A disconnected state leaves the grid, the buttons and the banners as they were.
            CallStatus.DISCONNECTED -> return
        }

        callerAdapter.setItems(update.callers)
        // Only other callers flagged as active speakers qualify, and LastActiveSpeakerComparator's
        // maximum among them is shown. With no such caller, null hides the large view.
        showActiveSpeaker(update.callers.filter { it.isActiveSpeaker && !it.user.isSelf }.maxWithOrNull(LastActiveSpeakerComparator()))
        // The count is the number of resolved callers, self included when the manager resolved the
        // own user.
        binding.participantCountText.text = getString(R.string.caller_list_participants_title_multiple, update.callers.size)

        val self = update.state.selfParticipant
        // Without a self participant both buttons show as muted and no spinner runs.
        buttonBar.callButtonAudioEnable.isSelected = self?.isAudioMuted ?: true
        buttonBar.callButtonVideoEnable.isSelected = self?.isVideoMuted ?: true
        buttonBar.audioButtonProgressSpinner.visible = self?.waitingForAudioMuteAction ?: false
        buttonBar.videoButtonProgressSpinner.visible = self?.waitingForVideoMuteAction ?: false

        // Only the first congested caller in sorted order is named. The self text is chosen when
        // that caller's ID equals the state's own user ID.
        val congested = update.callers.firstOrNull { it.isCongested }
        binding.poorConnectionBanner.visible = congested != null
        if (congested != null) {
            binding.congestionText.text = if (congested.userID == update.state.userID) {
                getString(R.string.call_status_poor_connection_self)
            } else {
                getString(R.string.call_status_poor_connection, congested.primaryName)
            }
        }

        (supportFragmentManager.findFragmentByTag(CALLER_LIST_TAG) as? CallerListFragment)
                ?.takeIf { it.isAdded && it.view != null }
                ?.updateCallerList(update)
    }

    /**
     * Shows the latest active speaker in the large view (the grid leaves its video to this view), or
     * hides the view while no one else speaks.
     */
    private fun showActiveSpeaker(speaker: Caller?) {
        // The container, name and image follow whether there is a speaker.
        listOf(binding.activeCallerContainer, binding.activeCallerNameText, binding.activeCallerImage)
                .forEach { it.visible = speaker != null }
        val video = binding.activeCallerVideoContainer
        // No speaker, or a speaker with video muted, empties and hides the video box.
        if (speaker == null || speaker.isVideoMuted) {
            video.removeAllViews()
            video.visible = false
        }
        if (speaker == null) {
            binding.activeCallerAudioMutedIcon.visible = false
            binding.activeCallerOnHoldLayout.visible = false
            binding.activeSpeakerCongestionContainer.visible = false
            return
        }
        binding.activeCallerNameText.text = speaker.primaryName
        val image = speaker.userImage
        // Without a picture, the initials of the name are drawn instead.
        if (image != null) {
            binding.activeCallerImage.setImageBitmap(image)
        } else {
            binding.activeCallerImage.setImageDrawable(TextDrawable(CoreUtils.getInitials(speaker.primaryName), binding.activeCallerImage))
        }
        binding.activeCallerAudioMutedIcon.visible = speaker.isAudioMuted
        binding.activeCallerOnHoldLayout.visible = speaker.isOnHold
        // The congestion marker is shown only over live video.
        binding.activeSpeakerCongestionContainer.visible = speaker.isCongested && !speaker.isVideoMuted
        if (!speaker.isVideoMuted) {
            val view = speaker.participant.videoView
            // A view can have only one parent, so the video view is detached from wherever it sits
            // before moving here. When it is already here it is left in place.
            if (view.parent !== video) {
                (view.parent as? ViewGroup)?.removeView(view)
                video.removeAllViews()
                video.addView(view)
            }
            video.visible = true
            // The picture stays visible over the video box until the participant has a video
            // frame.
            binding.activeCallerImage.visible = !speaker.hasVideoFrame
        }
    }

    /**
     * Connecting states offer cancel and failures offer retry. The end button is always hidden
     * here, and the missed-call buttons stay hidden until onCallMissed shows them.
     */
    private fun showStatus(title: String, message: String?, isConnecting: Boolean) {
        binding.missedCallButtonLayout.visible = false
        binding.callStatusLayout.visible = true
        binding.callStatusTitleText.text = title
        binding.callStatusMessageText.text = message
        binding.callStatusMessageText.visible = message != null
        binding.callStatusCancelCallButton.visible = isConnecting
        binding.callStatusEndCallButton.visible = false
        binding.callStatusRetryCallButton.visible = !isConnecting
    }

    /**
     * Reads the own mute flag and asks for the opposite; without an active call or a self
     * participant nothing happens.
     */
    private fun toggleSelfAudio() {
        val call = callManager?.getActiveCall() ?: return
        val self = call.state.selfParticipant ?: return
        if (self.isAudioMuted) call.startAudioStream() else call.stopAudioStream()
    }

    private fun toggleSelfVideo() {
        val call = callManager?.getActiveCall() ?: return
        val self = call.state.selfParticipant ?: return
        if (self.isVideoMuted) call.startVideoStream() else call.stopVideoStream()
    }

    /**
     * The disconnect runs on an IO thread only when the manager is on a call. It is not added to
     * callBag, so onDestroy's clear does not cancel it, and the screen finishes without waiting
     * for it.
     */
    private fun endCall() {
        callManager?.let { manager ->
            if (manager.isOnCall()) {
                Single.fromCallable { manager.disconnectFromActiveCall() }
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, { Timber.e(it) })
            }
        }
        finish()
    }

    /**
     * A second tap while the list is shown does nothing.
     */
    private fun showCallerList() {
        if (supportFragmentManager.findFragmentByTag(CALLER_LIST_TAG) != null) return
        val fragment = CallerListFragment()
        supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, CALLER_LIST_TAG)
                .addToBackStack(CALLER_LIST_TAG)
                .commit()
        // Runs the add at once so the fragment can take the last update right away; later updates
        // reach it through processCallUIUpdate once it has a view.
        supportFragmentManager.executePendingTransactions()
        lastUpdate?.let { fragment.updateCallerList(it) }
    }

    // ---------------------------------------
    // CallerListFragment.Callback
    // ---------------------------------------

    override fun onCallerListCloseClicked() {
        // Pops the list, and anything pushed above it, by its back stack name.
        supportFragmentManager.popBackStack(CALLER_LIST_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onCallerMuteClicked(userID: String, mute: Boolean) {
        val call = callManager?.getActiveCall() ?: return
        // For the own user the switch goes both ways on the own audio stream. For anyone else only
        // a mute is forwarded, as a force mute, so an unmute for another user does nothing.
        if (userID == call.state.userID) {
            if (mute) call.stopAudioStream() else call.startAudioStream()
        } else if (mute) {
            // "all" is the call's own broadcast target, so it is passed through unchanged.
            call.forceMuteAudio(if (userID == Call.PARTICIPANT_ID_ALL) Call.PARTICIPANT_ID_ALL else userID)
        }
    }

    // ---------------------------------------
    // SelrofenCallEventListener (may be called off the main thread)
    // ---------------------------------------

    override fun onCallConnecting() = runOnUiThread {
        // A connecting event shows the same status as the initial one, with cancel.
        showStatus(getString(R.string.header_connecting_banner), null, isConnecting = true)
    }

    override fun onCallConnected(state: CallState) = runOnUiThread {
        binding.callStatusLayout.visible = false
        // Subscribes if not yet subscribed; subscribeToCall skips the call it already holds.
        callManager?.getActiveCall()?.let { subscribeToCall(it) }
    }

    /**
     * A disconnect closes the screen whatever the error.
     */
    override fun onCallDisconnected(state: CallState, callError: CallError) = runOnUiThread {
        Timber.i("Call disconnected: $callError")
        finish()
    }

    /**
     * An ended call also closes the screen whatever the error.
     */
    override fun onCallEnded(state: CallState, callError: CallError) = runOnUiThread {
        Timber.i("Call ended: $callError")
        finish()
    }

    override fun onCallMissed(state: CallState) = runOnUiThread {
        // Stops the streams and forgets the call so that a later state update or retry can
        // subscribe again. The missed text then shows with retry and the missed-call buttons.
        callBag.clear()
        subscribedCall = null
        showStatus(getString(R.string.call_message_missed), null, isConnecting = false)
        binding.missedCallButtonLayout.visible = true
    }

    override fun onCallFailed(callError: CallError) = runOnUiThread {
        Timber.e("Call failed: $callError")
        callBag.clear()
        subscribedCall = null
        // Phone and VoIP calls already in progress and network errors get their own text; every
        // other error gets the generic one.
        val message = when (callError) {
            CallError.USER_ON_PHONE_CALL -> getString(R.string.call_message_tele_call_already_in_progress)
            CallError.USER_ON_VOIP_CALL -> getString(R.string.call_message_voip_call_already_in_progress)
            CallError.NETWORK_ERROR -> getString(R.string.error_meeting_already_ended_or_connectivity_issue)
            else -> getString(R.string.error_generic)
        }
        showStatus(getString(R.string.call_message_status_call_ended), message, isConnecting = false)
    }

    override fun onCallReconnecting(state: CallState) = runOnUiThread {
        showStatus(getString(R.string.header_connecting_banner), null, isConnecting = true)
    }

    override fun onCallStateUpdated(state: CallState) = runOnUiThread {
        // Subscribes only when nothing is subscribed and the state is not disconnected. It catches
        // a call that became active without going through startOrJoinCall's success path.
        if (subscribedCall == null && state.status != CallStatus.DISCONNECTED) {
            callManager?.getActiveCall()?.let { subscribeToCall(it) }
        }
    }

    /**
     * Invitees are listed in the toast joined with commas.
     */
    override fun onUsersInvited(inviter: String, invitees: List<String>) {
        Timber.i("$inviter invited ${invitees.size} users to the call")
        tell(getString(R.string.call_users_invited, inviter, invitees.joinToString(", ")))
    }

    /**
     * A host mute only shows a toast; the button state follows through the state stream.
     */
    override fun onAudioForceMutedByHost() = tell(getString(R.string.call_audio_muted_by_host))

    override fun onAudioInitError(ex: Exception) {
        Timber.e(ex, "Audio init failed")
        tell(getString(R.string.call_audio_init_error))
    }

    override fun onVideoForceMutedByHost() = tell(getString(R.string.call_video_muted_by_host))

    override fun onVideoInitError(ex: Exception) {
        Timber.e(ex, "Video init failed")
        tell(getString(R.string.call_video_init_error))
    }

    override fun onAudioPlayerError(ex: Exception) {
        Timber.e(ex, "Audio player failed")
        tell(getString(R.string.call_audio_player_error))
    }

    /**
     * Toasts may be requested from any thread, so they are posted to the UI thread.
     */
    private fun tell(message: String) = runOnUiThread {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Shows a generic error toast, then ends the call as if end were tapped.
     */
    override fun onAdminDisabledCalling() = runOnUiThread {
        Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show()
        endCall()
    }

    override fun onAdminDisabledVideo() = runOnUiThread {
        // Only hides the video button; it does not stop a running video stream.
        buttonBar.callButtonVideoEnable.visibility = View.GONE
    }

    companion object {
        private const val EXTRA_VGROUP_ID = "vGroupID"
        private const val EXTRA_EVENT_ID = "eventID"
        private const val CALLER_LIST_TAG = "CallerListFragment"
        /**
         * The request code that onRequestPermissionsResult matches before starting the call.
         */
        private const val REQUEST_CALL_PERMISSIONS = 7001
        /**
         * Both must be granted for the call to start directly from onCreate.
         */
        private val CALL_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

        /**
         * Opens the call screen on the ongoing call eventID of the conversation.
         */
        @JvmStatic
        fun intentForJoinCall(context: Context, vGroupID: String, eventID: String): Intent =
                Intent(context, CallActivity::class.java)
                        .putExtra(EXTRA_VGROUP_ID, vGroupID)
                        .putExtra(EXTRA_EVENT_ID, eventID)

        /**
         * Opens the call screen and starts a new call in the conversation.
         */
        @JvmStatic
        fun intentForNewCall(context: Context, vGroupID: String): Intent =
                Intent(context, CallActivity::class.java)
                        .putExtra(EXTRA_VGROUP_ID, vGroupID)
    }
}
