package com.selrofen.enterprise.convo.helpers

import android.content.Context
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.proto.MessageProto
import com.selrofen.util.Optional
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Decides whether a call in one conversation can start, join an existing call, or must be refused,
 * reporting the outcome through the attached listener.
 */
class CallStartHelper(
    private val context: Context,
    private val vGroupID: String,
    private val conversationRepository: ConvoRepository,
) {

    companion object {
        /**
         * Compared against the difference of two appClock readings, so its unit follows that
         * clock.
         */
        private const val RECHECK_CALL_STATUS = 60L   // let idle call status be valid for this long
    }

    interface Listener {
        // calling
        fun routeToNewCallScreen(convo: SelrofenConvoInterface)
        fun routeToOngoingCallScreen(vGroupId: String, eventId: String)
        fun showJoinActiveCallDialog(vGroupId: String, eventId: String)
        fun showCallAlertDialog(title: String, message: String)
        fun showSelrofenUpgradeDialog()
        fun showCallProgressDialog(message: String? = null)
        fun hideCallProgressDialog()
    }

    private var listener: Listener? = null
    private var activeUIBag: CompositeDisposable = CompositeDisposable()
    /**
     * Zero means never checked, so the next refresh always runs as long as the clock reading
     * exceeds the window.
     */
    private var lastCallStatusCheck: Long = 0
    private var refreshedCallMessagesCallback: ((Boolean) -> Unit)? = null
    /**
     * Guards against starting a second refresh while one is still running.
     */
    private var refreshingCallMessages = false

    fun attachListener(targetListener: Listener) {
        // Attaching a different listener while subscriptions are live first tears down the old
        // ones and its pending refresh state.
        if (!activeUIBag.isDisposed && listener != targetListener) {
            // We were invoked inappropriately and previously listening. detach.
            detachListener()
        }

        this.listener = targetListener
        // A fresh bag is needed because a disposed CompositeDisposable drops anything added to it
        // later.
        activeUIBag = CompositeDisposable()

        refreshConversationCallState()
    }

    fun detachListener() {
        activeUIBag.dispose()
        listener = null
        // Resetting the check time forces a fresh refresh on the next attach.
        lastCallStatusCheck = 0
        refreshedCallMessagesCallback = null
        refreshingCallMessages = false
    }

    private fun refreshConversationCallState() {
        // Refreshes run only when none is in flight and the last successful one is older than the
        // window.
        val lastCheck = App.appContext.appClock.currentTime - lastCallStatusCheck
        if (!refreshingCallMessages && lastCheck > RECHECK_CALL_STATUS) {
            refreshingCallMessages = true
            Single.just(vGroupID)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    val convo = conversationRepository[vGroupID]
                    var refreshedStatus = false
                    if (convo != null) {
                        refreshedStatus = App.appContext.sessionManager.activeSession?.callManager
                            ?.refreshConvoCallState(convo)
                            ?: false
                    }
                    refreshedStatus
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose {
                    // Disposal mid-refresh must clear the flag and callback, or later calls would
                    // wait forever on a refresh that never reports.
                    refreshingCallMessages = false
                    refreshedCallMessagesCallback = null
                }
                .subscribe({ refreshedStatus ->
                    // now processed, clean up and continue ..
                    refreshingCallMessages = false
                    // A waiting initiateCall resumes here; false means no refreshed state, so no
                    // new call starts.
                    refreshedCallMessagesCallback?.invoke(refreshedStatus)
                    refreshedCallMessagesCallback = null

                    // Only a successful refresh records the time; a failed one is retried on the
                    // next request.
                    if (refreshedStatus) {
                        lastCallStatusCheck = App.appContext.appClock.currentTime
                    }
                }, {
                    // On error the in-flight flag is cleared and a waiting call attempt is told the
                    // refresh did not succeed.
                    Timber.e(it)
                    refreshingCallMessages = false
                    refreshedCallMessagesCallback?.invoke(false)
                    refreshedCallMessagesCallback = null
                })
                .disposeBy(disposer = activeUIBag)
        }
    }

    fun initiateCall() {
        Timber.i("Attempting to initiate a call")

        // Without the conversation or an active session's call manager there is nothing to call,
        // so it returns silently.
        val convo = conversationRepository[this.vGroupID] ?: return
        val manager = App.appContext.sessionManager.activeSession?.callManager ?: return

        // ensure calling is even supported ..
        if (!manager.isCallingSupported()) {
            Timber.e("Unable to route to call because calling is not supported on this device")
            showCallingUnsupportedDialog()
            return
        }

        // if we have an active call, we either need to route user to that or otherwise tell them they are on a call ..
        if (manager.isOnCall()) {
            val incallVGroupId = manager.getActiveCallInfo()?.vGroupID
            val incallEventId = manager.getActiveCallInfo()?.eventID

            // Only a call in this same conversation with both ids present can be rejoined;
            // anything else is refused.
            if (!incallVGroupId.isNullOrBlank() && !incallEventId.isNullOrBlank() && incallVGroupId == vGroupID) {
                Timber.i("Routing user back to ongoing call for same convo")
                listener?.routeToOngoingCallScreen(incallVGroupId, incallEventId)
            } else {
                // sorry, we either dont have call information, or call was started from another convo
                Timber.e("Unable to route to call because user is on another call or we missing call information")
                showSelrofenCallInProgressDialog()
            }

            return
        }

        // if we are on a cellular call, we cant proceed with Selrofen at this time ..
        if (manager.isOnTelephonyCall()) {
            Timber.e("Unable to route to call because user is on a telephone call")
            showPhoneCallInProgressDialog()
            return
        }

        // Selrofen cant start a new call while we have another VOIP app in an active call ..
        if (manager.isOnExternalVoipCall()) {
            Timber.e("Unable to route to call because another VOIP call is in progress")
            showVoipCallInProgressDialog()
            return
        }

        // make sure we honor any per room policies for features to start a call
        val supportedPerRoom = when(convo.roomType) {
            SelrofenConvo.RoomType.PRIVATE_CHAT -> SelrofenConfig.canStart1To1Call()
            SelrofenConvo.RoomType.GROUP_CONVERSATION -> SelrofenConfig.canStartGroupCall()
            SelrofenConvo.RoomType.SECURE_ROOM -> SelrofenConfig.canStartRoomCall()
            else -> true
        }

        // don't allow the user to start a call if it isn't available ..
        if (!SelrofenConfig.canStartCall() || !supportedPerRoom) {
            // Messenger builds prompt an upgrade; other builds explain the feature is disabled.
            if (BuildUtils.isMessengerBuild()) {
                listener?.showSelrofenUpgradeDialog()
            } else {
                showCannotStartCallsDialog()
            }
            return
        }

        // validate and get up to date call status ..
        refreshConversationCallState()

        // check everything is nice and up to date before presenting any call state/start controls ..
        if (refreshingCallMessages) {
            // still processing current batch of call messages, wait for this ..
            showRefreshingCallStatusDialog()
            // The refresh reports its result on the main thread, so this callback runs there too.
            refreshedCallMessagesCallback = { result: Boolean ->
                listener?.hideCallProgressDialog()
                if (result) {   // refreshed and able to start new call
                    startNewCall()
                }
            }
            return
        }

        // now that we are up to date on call state, we can initate a call start
        startNewCall()
    }

    fun getNewestCall(): SelrofenMessageInterface? {
        val convo = conversationRepository[this.vGroupID] ?: return null
        // Skips the lookup when the conversation reports no ongoing call.
        if (!convo.hasOngoingCall()) return null

        val manager = App.appContext.sessionManager.activeSession?.callManager

        // The flag is true for every room type except private chats.
        return manager?.getNewestActiveCallMessage(convo.vGroupID, !convo.isPrivateChat)
    }

    private fun startNewCall() {
        Observable.just(this.vGroupID)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                Timber.i("Filtering for ongoing call messages")
                // Wrapped in Optional because RxJava streams cannot carry null when there is no
                // call.
                val mostRecentCall = getNewestCall(); Optional(mostRecentCall)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ messageOptional ->
                val message = messageOptional.value

                // Re-read after the background step in case the conversation was removed
                // meanwhile.
                conversationRepository[vGroupID]?.let { convo ->
                    if (message == null) {
                        Timber.i("Filtered call messages are empty, starting new call")
                        listener?.routeToNewCallScreen(convo)
                    } else {
                        Timber.i("Prompting to join most recent call")
                        try {
                            // The join dialog needs the call's event id from the stored payload; a
                            // payload that fails to parse is reported and no dialog is shown.
                            val body = MessageProto.MessageBody.parseFrom(message.messagePayload)
                            val eventId = body.callmessage.startInfo.eventID
                            listener?.showJoinActiveCallDialog(this.vGroupID, eventId)
                        } catch (ex: Exception) {
                            SelrofenBugReporter.report(ex)
                        }
                    }
                }
            }, { error ->
                Timber.e(error)
                SelrofenBugReporter.report(error, severity = Severity.ERROR)
            })
            .disposeBy(disposer = activeUIBag)
    }

    // Provide alerts when calls can't be started
    private fun showPhoneCallInProgressDialog() {
        listener?.showCallAlertDialog(
            context.getString(R.string.dialog_title_notice),
            context.getString(R.string.call_message_tele_call_already_in_progress)
        )
    }

    private fun showCallingUnsupportedDialog() {
        listener?.showCallAlertDialog(
            context.getString(R.string.dialog_title_notice),
            context.getString(R.string.call_message_unsupported)
        )
    }

    private fun showSelrofenCallInProgressDialog() {
        val appName = context.getString(R.string.app_name)

        listener?.showCallAlertDialog(
            context.getString(R.string.dialog_title_notice),
            context.getString(R.string.call_message_selrofen_call_already_in_progress, appName)
        )
    }

    private fun showVoipCallInProgressDialog() {
        listener?.showCallAlertDialog(
            context.getString(R.string.dialog_title_notice),
            context.getString(R.string.call_message_voip_call_already_in_progress)
        )
    }

    private fun showCannotStartCallsDialog() {
        listener?.showCallAlertDialog(
            context.getString(R.string.permissions_feature_disabled_title),
            context.getString(R.string.permissions_feature_disabled_message)
        )
    }

    private fun showRefreshingCallStatusDialog() {
        listener?.showCallProgressDialog(context.getString(R.string.call_message_refreshing_status))
    }

}
