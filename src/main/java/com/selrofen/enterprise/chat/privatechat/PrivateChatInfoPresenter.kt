/*
 * Drives a one-to-one chat info screen: it loads the conversation for vGroupID from the
 * repository, takes its single other user, and pushes that user's details and the message timers
 * to the View. Call order matters. setupSelrofenConvo must run first, because nearly every other
 * method dereferences selrofenConvo or convoUser with !!. onStart subscribes to the event bus and
 * the profile refresh stream, and onStop releases both. User actions such as block, star and
 * custom name change the user, save it, post a contact backup and refresh the view, while timer
 * changes stamp and store the conversation and then upload a conversation backup.
 */
package com.selrofen.enterprise.chat.privatechat

import android.content.Context
import android.text.TextUtils

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.networking.requests.SetConvoBackupService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.App
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.convo.helpers.CallStartHelper
import com.selrofen.enterprise.util.EXPIRATION_CUSTOM
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.session.SessionManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

import timber.log.Timber

import org.greenrobot.eventbus.Subscribe

/**
 * A Presenter for PrivateChatInfoFragment
 * Houses some logic that interacts with Selrofen
 */
class PrivateChatInfoPresenter(private val convoRepository: ConvoRepository,
                               private val sessionManager: SessionManager,
                               private val view: PrivateChatInfoPresenter.View,
                               private val context: Context,
                               private val vGroupID: String) {

    /**
     * Cached conversation, replaced in onResume and whenever a downloaded message belongs to this
     * group.
     */
    private var selrofenConvo: SelrofenConvoInterface? = null
    private var _convoUser: SelrofenUserInterface? = null
    /**
     * Built once, but its listener is attached only between onStart and onStop.
     */
    private val callStartHelper = CallStartHelper(context, vGroupID, convoRepository)
    /**
     * Replaced in each onStart because a disposed CompositeDisposable immediately disposes
     * anything added to it later.
     */
    private var bag = CompositeDisposable()

    //LifeCycle
    fun setupSelrofenConvo() {
        // A missing convo closes the screen; setConvoUser relies on selrofenConvo being non-null.
        selrofenConvo = convoRepository.get(vGroupID)
        if (selrofenConvo == null) {
            view.finish()
        } else {
            setConvoUser()
        }
    }

    private fun setConvoUser() {
        // Throws if called before setupSelrofenConvo has found a conversation. An empty alias
        // closes the screen before any view refresh happens.
        _convoUser = selrofenConvo!!.oneToOneUser.user
        if (TextUtils.isEmpty(convoUser!!.userAlias)) {
            view.finish()
            return
        }

        // The view is filled in this order: user info, then the adjusted timers, then the delete
        // button.
        view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
        view.refreshTTLInfo(currentExpiration, currentBor)
        view.setupDeleteButton()
    }

    fun onStart() {
        App.subscribe(this)
        callStartHelper.attachListener(view as CallStartHelper.Listener)

        // A fresh bag is needed here because onStop disposed the previous one.
        bag = CompositeDisposable()
        bag.add(RefreshUserProfileService.userProfileEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only profile events whose value equals this user's serverIdHash are handled,
                    // and others are ignored. This needs convoUser to be set already, so onStart
                    // must follow setupSelrofenConvo.
                    if (it == convoUser!!.serverIdHash) {
                        // Force pull user from db
                        convoUser!!.refreshFromDB()
                        view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
                    }
                }, Timber::e))
    }

    fun onStop() {
        // Subscriptions are dropped before the listener is detached, so no refresh reaches the
        // view after the helper lets go of it.
        bag.dispose()
        callStartHelper.detachListener()
        App.unsubscribe(this)
    }

    fun onResume() {
        // Reloads the convo because it may have changed while paused. selrofenConvo must already be
        // set by setupSelrofenConvo; if it is null, nothing is reloaded.
        selrofenConvo = convoRepository.get(selrofenConvo?.vGroupID ?: return)
        // If the repository no longer holds the conversation, the screen closes. Otherwise user
        // info is refreshed only when a user exists, but the timers are always refreshed.
        if (selrofenConvo != null) {
            _convoUser = selrofenConvo!!.oneToOneUser.user
            if (convoUser != null) {
                view.refreshUserInfo(convoUser!!, sessionManager.isGuestMode())
            }

            view.refreshTTLInfo(currentExpiration, currentBor)
        } else {
            view.finish()
        }
    }

    // User Menu
    val convoUser: SelrofenUserInterface?
        get() = _convoUser

    fun onUserMuted(muted: Boolean) {
        Timber.d("Setting user as muted: $muted")
        // Does nothing when there is no user.
        convoUser?.let { it.setMuted(muted) }
    }

    fun onReportButtonClicked() {
        view.showReportSheet(convoUser!!)
    }

    fun onBlockButtonClicked() {
        view.showBlockUserDialog(convoUser!!.isBlocked)
    }

    fun onEmailClicked() {
        view.showEmailApp(convoUser!!)
    }

    fun onPhoneNumberClicked() {
        view.showDialScreen(convoUser!!)
    }

    fun toggleBlockUser() {
        // Unstar user when blocked
        if (convoUser!!.isStarred) {
            convoUser!!.isStarred = false
        }

        // Toggle the blocked state; bot users are never left blocked
        convoUser!!.isBlocked = if (convoUser!!.isBlocked || convoUser!!.isBot) false else true
        convoUser!!.save()

        // The backup is posted only when an active session and contact manager exist; otherwise it
        // is skipped without any signal.
        SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()

        // Update view
        view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
    }

    fun onFavoriteIconClicked() {
        // Can't be a Favorite when Blocked
        if (convoUser!!.isBlocked) {
            // This is the mirror of toggleBlockUser. A blocked, unstarred user ends up unblocked
            // and starred after this method.
            convoUser!!.isBlocked = false
        }

        convoUser!!.isStarred = !convoUser!!.isStarred
        convoUser!!.save()

        // Send backup with updated Favorites list
        SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()

        // Update view
        view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
    }

    fun onSecurityVerificationButtonClicked() {
        view.launchVerification(convoUser)
    }

    //VIEW
    //-- TTL / BOR Section --
    // Update convo and post a backup
    private fun updateConvo() {
        // Update timestamp
        val currentTime = App.appContext.appClock.currentTime
        // The timestamp is set before add, so the stored conversation carries it, and the backup
        // upload runs only after the store.
        selrofenConvo!!.setLastUpdateTimestamp(currentTime)
        convoRepository.add(selrofenConvo!!)

        SetConvoBackupService.uploadConvoBackup(context)
    }

    /**
     * This just checks if the custom name matches some of the other convo names
     * Custom names are not allowed to be the same as some of the aliases
     * @param customName the new name to the set as the custom name
     */
    fun setCustomName(customName: String) {
        when {
            // The comparisons are exact and case-sensitive. For example, with the alias "Ann",
            // entering "Ann" stores null, so the default name shows, while "ann" is kept.
            TextUtils.isEmpty(customName)                   -> convoUser!!.customName = null
            customName == convoUser!!.userName -> convoUser!!.customName = null
            customName == convoUser!!.userAlias -> convoUser!!.customName = null
            else                                            -> convoUser!!.customName = customName
        }
        convoUser!!.save()
        SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()

        // Update view
        view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
    }

    val currentExpiration: Long
        get() {
            // Both getters pass the raw conversation value together with the matching config
            // maximum to getAdjustedTTL, so config changes alter what the view shows.
            return CoreUtils.getAdjustedTTL(selrofenConvo!!.ttl, SelrofenConfig.maxEnvelopeTTL)
        }

    val currentBor: Long
        get() {
            return CoreUtils.getAdjustedTTL(selrofenConvo!!.burnOnRead, SelrofenConfig.maxBurnOnReadTTL)
        }

    /**
     * Called when the user taps on expiration row
     * @param selectedTTL seconds
     */
    fun ttlMessageTimerSelected(selectedTTL: Long) {
        // The EXPIRATION_CUSTOM sentinel opens a dialog instead of being stored as a duration.
        if (selectedTTL == EXPIRATION_CUSTOM) {
            view.showCustomTTLDialog()
            return
        }

        if (selectedTTL == selrofenConvo!!.ttl) {
            return
        }

        // When burn-on-read is set, the TTL must be strictly larger. With a BOR of 300, a TTL of
        // 300 is rejected and 600 is accepted. A BOR of 0 allows any TTL.
        if (selrofenConvo!!.burnOnRead > 0 && selectedTTL <= selrofenConvo!!.burnOnRead) {
            view.showInvalidTTLDialog()
        } else {
            updateConvoTTL(selectedTTL)
        }
    }

    /**
     * Called when the user taps on disappearing after read row
     * @param selectedBOR seconds
     */
    fun borMessageTimerSelected(selectedBOR: Long) {
        if (selectedBOR == EXPIRATION_CUSTOM) {
            view.showCustomBORDialog()
            return
        }

        if (selectedBOR == selrofenConvo!!.burnOnRead) {
            return
        }

        // Burn-on-read must be shorter than the TTL, but 0 is always accepted and a TTL of 0
        // imposes no limit. With a TTL of 3600, a BOR of 3600 is rejected and 1800 is accepted.
        if (selrofenConvo!!.ttl > 0 && selectedBOR != 0L && selectedBOR >= selrofenConvo!!.ttl) {
            view.showInvalidBORDialog()
        } else {
            updateConvoBOR(selectedBOR)
        }
    }

    fun updateConvoBOR(selectedBOR: Long) {
        // Applies the value with no range check. The view is refreshed from the adjusted getters
        // before the conversation is stamped and stored.
        selrofenConvo!!.burnOnRead = selectedBOR
        view.refreshTTLInfo(currentExpiration, currentBor)
        updateConvo()
    }

    fun updateConvoTTL(selectedTTL: Long) {
        selrofenConvo!!.ttl = selectedTTL
        view.refreshTTLInfo(currentExpiration, currentBor)
        updateConvo()
    }

    fun getMinimumBORValue(): Long {
        // The result is 1 when a default burn-on-read is configured, and otherwise 0.
        return if (SelrofenConfig.defaultBurnOnReadTTL != 0L) 1L else 0L
    }

    fun getMaximumBORValue(): Long {
        val conversationTTL = selrofenConvo!!.ttl
        val adminMaxBOR = SelrofenConfig.maxBurnOnReadTTL
        // With a TTL of 86400 and an admin maximum of 3600, the result is 3600. With an admin
        // maximum of 0, the conversation TTL of 86400 is returned.
        return if (adminMaxBOR != 0L) Math.min(conversationTTL, adminMaxBOR) else conversationTTL
    }

    fun getMinimumTTLValue(): Long {
        val conversationBOR = selrofenConvo!!.burnOnRead
        // At least one minute
        return Math.max(60L, conversationBOR)
    }

    fun getMaximumTTLValue(): Long {
        val conversationBOR = selrofenConvo!!.burnOnRead
        val adminMaxTTL = SelrofenConfig.maxEnvelopeTTL

        // A BOR of 0 gives the admin maximum. A BOR of 7200 with an admin maximum of 3600 gives
        // 7200.
        return if (conversationBOR != 0L) Math.max(conversationBOR, adminMaxTTL) else adminMaxTTL
    }

    fun askToDeletePrivateChat() {
        view.askToDeletePrivateChat(selrofenConvo!!.vGroupID)
    }

    fun onProfileDialogDismissed(hasChanged: Boolean) {
        if (hasChanged) {
            view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
            view.updateToolbarInfo(convoUser)
        }
    }

    @Subscribe
    fun onConvoMessageReceived(event: MessageDownloadManager.Event) {
        // Only successful downloads that carry a message for this group cause a reload. If the
        // reload finds no conversation, the screen closes; otherwise the timers are redrawn.
        if (event.success && event.message != null && event.message.vGroupId == selrofenConvo?.vGroupID) {
            selrofenConvo = convoRepository.get(selrofenConvo!!.vGroupID)
            if (selrofenConvo == null) {
                view.finish()
                return
            }
            view.refreshTTLInfo(currentExpiration, currentBor)
        }
    }

    @Subscribe
    fun onSecureRoomServiceEvent(event: SecureRoomManager.Event) {
        // Progress is dismissed for every room event, successful or not. Only a successful
        // DELETE_ROOM leaves for the dashboard.
        view.dismissProgress()
        if (event.success) {
            if (event.roomOperation.operation == SecureRoomManager.Operation.DELETE_ROOM) {
                SelrofenEnterpriseUtil.privateChatDeletedMessageAndGoToDashboard(context)
            }
        }
    }

    @Subscribe
    fun onAppConfigChanged(event: SelrofenConfig.Event) {
        // Timers are refreshed here too, because the adjusted getters read their maxima from
        // SelrofenConfig.
        if (event.success) {
            view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
            view.updateToolbarInfo(convoUser)
            view.refreshTTLInfo(currentExpiration, currentBor)
        }
    }

    @Subscribe
    fun onContactBackupEvent(event: SelrofenContactMan.ContactBackupEvent) {
        Timber.d("Received Contact backup event")
        // Refreshes whatever the event contains, since the backup may have changed this user's
        // stored fields.
        view.refreshUserInfo(convoUser, sessionManager.isGuestMode())
        view.updateToolbarInfo(convoUser)
    }

    fun onToolbarStateChanged(expanded: Boolean) {
        Timber.d("Toolbar changed state: Expanded = $expanded")
        view.updateToolbarInfo(convoUser)
    }

    fun initiateCall() {
        Timber.d("Trying to start a call from private chat info fragment")
        callStartHelper.initiateCall()
    }

    /**
     * Extending CallStartHelper.Listener is what makes the cast in onStart valid.
     */
    interface View : CallStartHelper.Listener, BaseView {
        fun finish()

        fun refreshUserInfo(convoUser: SelrofenUserInterface?, isGuestMode: Boolean)

        fun showReportSheet(user: SelrofenUserInterface)

        fun showDialScreen(user: SelrofenUserInterface)

        fun showEmailApp(user: SelrofenUserInterface)

        fun showBlockUserDialog(isBlocked: Boolean)

        fun launchVerification(convoUser: SelrofenUserInterface?)

        fun showCustomTTLDialog()

        fun showCustomBORDialog()

        fun setupDeleteButton()

        fun showInvalidTTLDialog()

        fun showInvalidBORDialog()

        fun updateToolbarInfo(convoUser: SelrofenUserInterface?)

        fun refreshTTLInfo(ttl: Long, bor: Long)

        fun askToDeletePrivateChat(vGroupID: String)

        fun dismissProgress()
    }
}
