/*
 * Lists the hidden (inactive) and unverified members of one conversation and lets the user act on
 * each row. onCreate resolves the conversation from an intent extra, and onResume subscribes to
 * the event bus and rebuilds the rows through updateAdapter, closing the screen when nothing is
 * listed. A click either calls the status manager, opens the verification screen, or starts a
 * verification-message flow. That flow records pendingActionUser and pendingActionVGroupID,
 * creates a private chat if needed and waits for onItemAdded, fetches keys on an IO thread, then
 * sends a postpone message. Upload and secure-room events from the bus clear that pending state or
 * report errors, then rebuild the list on the UI thread.
 */
package com.selrofen.enterprise.status

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.Repository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.base.helpers.DividerItemDecoration
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.verification.VerificationActivity
import com.selrofen.enterprise.customviews.AdvancedRecyclerView
import com.selrofen.status.UserStatusManager
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * This activity displays a screen to allow a moderator to approve/disapprove a user status change
 * or remove inactive or unverified users
 */
class UserStatusManagementActivity : ValidSessionActivity(), UserStatusClickListener, Repository.RepositoryEventListener<SelrofenConvoInterface> {
    companion object {
        /**
         * Intent key holding the vGroupID read in onCreate; without it chatConvo stays null,
         * updateAdapter lists nothing and onResume finishes the activity.
         */
        const val EXTRA_VGROUP_ID = "vgroupID"
    }

    /**
     * Set only in onCreate from the repository lookup; every list rebuild and the secure-room
     * event filter read it.
     */
    private var chatConvo: SelrofenConvoInterface? = null

    private val convoRepository by lazy { App.appContext.convoRepository }
    /**
     * Lazy, so the active session is first read on the first status action; the !! throws if no
     * session is active at that moment.
     */
    private val statusManager by lazy { App.appContext.sessionManager.activeSession!!.userStatusManager }
    /**
     * Pending state for the verification-message flow, set together in onRejectButtonClicked and
     * cleared together by a matching upload event or onVerificationMessageFailed; a null user
     * makes the upload and repository handlers ignore events.
     */
    private var pendingActionUser: SelrofenUserInterface? = null
    private var pendingActionVGroupID: String? = null
    internal val adapter: UserStatusAdapter by lazy { UserStatusAdapter(this) }

    // region Activity Life Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_status_management)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val statusList = findViewById<AdvancedRecyclerView>(R.id.statusList)
        statusList.adapter = adapter
        statusList.layoutManager = SmoothScrollLinearLayoutManager(statusList.context, false)
        statusList.addItemDecoration(DividerItemDecoration(ViewUtil.getDrawable(statusList.context, R.drawable.list_divider)))
        val vGroupID = intent?.getStringExtra(EXTRA_VGROUP_ID)
        if (vGroupID != null) {
            chatConvo = convoRepository[vGroupID]
        }
    }

    override fun onResume() {
        super.onResume()
        // Bus subscription spans onResume to onPause, so the event handlers below only run while
        // the screen is in the foreground.
        App.subscribe(this)
        updateAdapter()
        // Runs after the rebuild, so a conversation with no hidden and no unverified members
        // closes the screen as soon as it resumes.
        if (adapter.itemCount == 0) finish()
    }

    override fun onPause() {
        super.onPause()
        App.unsubscribe(this)
    }

    override fun onStart() {
        super.onStart()
        // Adapter start and stop are paired with onStart and onStop.
        adapter.start()
    }

    override fun onStop() {
        super.onStop()
        adapter.stop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // endregion

    // region Adapter handling

    internal fun updateAdapter() {
        // Clears before the null check, so a missing conversation leaves an empty list rather than
        // stale rows.
        adapter.clear()
        val convo = chatConvo ?: return

        // Hidden users exclude the self user, while the unverified filter below does not, and a
        // hidden user with no transitive key is listed in both sections.
        val hiddenUsers = convo.allUsers.filter {
            !it.user.isSelf && it.user.isHidden
        }
        if (hiddenUsers.isNotEmpty()) {
            // Elevated controls need both master status and a secure room, whereas unverified rows
            // only need isMaster; for example a master in a non-secure room sees no controls on
            // hidden rows but does on unverified ones.
            val showElevatedButtons = convo.selfUser.isMaster && convo.isSecureRoom
            // Configure Header
            if (showElevatedButtons) {
                // Each add appends at itemCount, so the hidden section's header and rows come
                // before the unverified section.
                adapter.add(UserStatusHeaderModel(getString(R.string.user_management_header_inactive_users), getString(R.string.user_management_subtitle_inactive_users_moderator, getString(R.string.selrofen_app_name))), adapter.itemCount)
            } else {
                // You are not a moderator. Restrict your actions
                adapter.add(UserStatusHeaderModel(getString(R.string.user_management_header_inactive_users), getString(R.string.user_management_subtitle_inactive_users_non_moderator, getString(R.string.selrofen_app_name))), adapter.itemCount)
            }
            // Add all of the hidden users
            for (convoUser in hiddenUsers) {
                val wUser = SelrofenUser.getUserWithServerIDHash(convoUser.serverIDHash)
                // Status is null and isInactive is true, which sends this row to the inactive
                // branch of onRejectButtonClicked.
                val userStatusModel = UserStatusModel(
                        username = wUser.primaryName,
                        alias = wUser.userAlias,
                        serverIDHash = wUser.serverIdHash,
                        status = null,
                        isInactive = true,
                        showMasterControls = showElevatedButtons
                )
                adapter.add(userStatusModel, adapter.itemCount)
            }
        }

        // A null transitiveKey is what marks a member as unverified here.
        val unverifiedUsers = convo.allUsers.filter { it.transitiveKey == null }
        if (unverifiedUsers.isNotEmpty()) {
            if (convo.selfUser.isMaster) {
                adapter.add(UserStatusHeaderModel(getString(R.string.user_management_header_unverified_users), getString(R.string.user_management_subtitle_unverified_users_mod)), adapter.itemCount)
            } else {
                adapter.add(UserStatusHeaderModel(getString(R.string.user_management_header_unverified_users), getString(R.string.user_management_subtitle_unverified_users_non_mod)), adapter.itemCount)
            }

            for (convoUser in unverifiedUsers) {
                val wUser = SelrofenUser.getUserWithServerIDHash(convoUser.serverIDHash)
                // isInactive is not passed, so it takes the model's default, and with a null
                // status these rows normally reach the unverified branch of onRejectButtonClicked.
                val userStatusModel = UserStatusModel(
                        username = wUser.primaryName,
                        alias = wUser.userAlias,
                        serverIDHash = wUser.serverIdHash,
                        status = null,
                        showMasterControls = convo.selfUser.isMaster
                )
                adapter.add(userStatusModel, adapter.itemCount)
            }
        }
    }

    // endregion

    // region UserStatusClickListener methods

    override fun onConfirmButtonClicked(userStatus: UserStatusModel) {
        // A non-null status means a pending change to accept; the callback rebuilds the list and
        // closes the screen once it is empty.
        if (userStatus.status != null) {
            showProgressDialog()
            statusManager.acceptUserChange(userStatus.status) {
                dismissProgressDialog()
                updateAdapter()
                if (adapter.itemCount == 0) finish()
            }
        } else {
            // Rows without a status open the verification screen for that user, passing the row's
            // hash under the "userHash" key.
            val intent = Intent(this@UserStatusManagementActivity, VerificationActivity::class.java)
            intent.putExtra("userHash", userStatus.serverIDHash)
            startActivity(intent)
        }
    }

    override fun onRejectButtonClicked(userStatus: UserStatusModel) {
        if (userStatus.status != null) {
            // If the user status is not null it means that the moderator is making
            // a request to either demote (Moderator -> user) or promote (user -> moderator)
            // this user.
            val removeClickListener = DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showProgressDialog()
                    statusManager.rejectUserChange(userStatus.status) {
                        dismissProgressDialog()
                        updateAdapter()
                        if (adapter.itemCount == 0) finish()
                    }
                }
            }
            showAlertDialog(
                    getString(R.string.dialog_title_remove_user),
                    getString(R.string.dialog_message_remove_user_from_rooms),
                    false,
                    getString(R.string.dialog_button_remove),
                    removeClickListener,
                    getString(R.string.dialog_button_cancel),
                    removeClickListener
            )
        } else if (userStatus.isInactive) {
            // Removing a user for being inactive
            val removeClickListener = DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showProgressDialog()
                    // Passes the user hash with an empty callback, so the progress dialog and list
                    // refresh are left to onSecureRoomManagerEvent for this conversation.
                    statusManager.rejectUserChange(userStatus.serverIDHash) {}
                }
            }
            showAlertDialog(
                    getString(R.string.dialog_title_remove_user),
                    getString(R.string.dialog_message_remove_user_from_rooms),
                    false,
                    getString(R.string.dialog_button_remove),
                    removeClickListener,
                    getString(R.string.dialog_button_cancel),
                    removeClickListener
            )
        } else {
            // Otherwise the user is not inactive but unverified. Send them a
            // verification message through a private chat
            showProgressDialog()
            // Both pending fields are set before any chat creation, because onItemAdded and the
            // upload handler match against them.
            val wUser = SelrofenUser.getUserWithServerIDHash(userStatus.serverIDHash)
            pendingActionUser = wUser
            // The cast assumes the user lookup returns a SelrofenUser; any other implementation
            // throws here.
            pendingActionVGroupID = SelrofenConvo.getVGroupIDForUser(wUser as SelrofenUser, SelrofenConvo.RoomType.PRIVATE_CHAT)
            // Only create the VSR if we need to, if we already have one open, then we can
            // just send the message
            val convoRepository = App.appContext.convoRepository
            // The listener is registered before the new conversation is added so that onItemAdded
            // sees it; an existing private chat lets the message be sent at once.
            if (!convoRepository.contains(pendingActionVGroupID)) {
                convoRepository.addEventListener(this)
                val newConvo = SelrofenConvo.createOneToOneConvo(pendingActionUser)
                convoRepository.add(newConvo)
            } else {
                sendVerificationMessage()
            }
        }
    }

    // Handling shared events

    @Subscribe
    fun onUploadMessageServiceEvent(event: UploadMessageService.Event) {
        // Three filters in turn: a pending action must exist, the outbox must belong to the
        // pending private chat, and the state must be UPLOAD.
        if (pendingActionUser == null) {
            Timber.w("Ignoring Upload event because we don't need it")
            return
        }
        // A null outbox yields null, which never matches a set pending vGroupID.
        if (pendingActionVGroupID != event.outbox?.vGroupId) {
            Timber.w("Ignoring Upload event for mismatched vGroupID")
            return
        }
        if (event.state != UploadState.UPLOAD) {
            Timber.w("Ignoring Upload event for non-UPLOAD state")
            return
        }
        // This is the upload for the pending action, so the pending action
        // user can now be cleared
        pendingActionUser = null
        pendingActionVGroupID = null

        // Dialog and adapter work are posted to the UI thread, since the bus may deliver on
        // another thread.
        runOnUiThread {
            dismissProgressDialog()
            if (!event.success) {
                showVerificationUploadError()
            }
            updateAdapter()
            if (adapter.itemCount == 0) finish()
        }
    }

    @Subscribe
    fun onSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        // Only room operations on the listed conversation are handled; events for other rooms are
        // ignored.
        if (event.roomOperation.vGroupID != chatConvo?.vGroupID) return

        runOnUiThread {
            dismissProgressDialog()
            if (!event.success) {
                // The error dialog's only button just dismisses it, and the list is still rebuilt
                // afterwards.
                val buttonClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                showAlertDialog(
                        getString(R.string.dialog_title_error),
                        getString(R.string.error_removing_user),
                        true,
                        getString(R.string.dialog_button_ok),
                        buttonClickListener
                )
            }
            updateAdapter()
            if (adapter.itemCount == 0) finish()
        }
    }

    /**
     * Repository refreshes need no action on this screen.
     */
    override fun onRefresh() {
    }

    override fun onItemAdded(convo: SelrofenConvoInterface) {
        // Check to make sure we have a pending action upon this convo add
        if (pendingActionUser != null && pendingActionVGroupID == convo.vGroupID) {
            // Once onItemAdded gets a new convo for the specified parameter, we won't need to listen
            // to the event anymore
            App.appContext.convoRepository.removeEventListener(this)
            sendVerificationMessage()
        }
    }

    override fun onItemRemoved(convo: SelrofenConvoInterface) {
    }

    override fun onItemUpdated(convo: SelrofenConvoInterface) {}
    // endregion

    /**
     * Fetches the keys of the pending action user in the background and, on success,
     * sends that user a postpone verification message.
     */
    private fun sendVerificationMessage() {
        // The flow needs a pending user; the !! throws if the pending state was cleared before
        // this point.
        val subscription = Single.just(pendingActionUser!!)
                .subscribeOn(Schedulers.io())
                .map { user: SelrofenUserInterface -> SelrofenEnterpriseUtil.fetchUserKeys(listOf(user)) }.subscribe({ result: SelrofenUserValidator.UserValidatorResult ->
                    if (result.isSuccess) {
                        // On success the pending state stays set, so the later UPLOAD event for
                        // this private chat dismisses the progress dialog.
                        VideoVerificationMessage.sendPostponeMessage(applicationContext, pendingActionUser!!)
                    } else {
                        onVerificationMessageFailed()
                    }
                },
                        { e: Throwable? ->
                            Timber.e(e)
                            onVerificationMessageFailed()
                        }
                )
        // The subscription is added to activeUIBag.
        activeUIBag.add(subscription)
    }

    private fun onVerificationMessageFailed() {
        runOnUiThread {
            // Clearing the pending state makes later upload events for this chat be ignored.
            pendingActionUser = null
            pendingActionVGroupID = null
            dismissProgressDialog()
            showVerificationUploadError()
        }
    }

    private fun showVerificationUploadError() {
        // The OK button only dismisses the dialog.
        val buttonClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        showAlertDialog(
                getString(R.string.dialog_title_error),
                getString(R.string.error_verification_upload),
                true,
                getString(R.string.dialog_button_ok),
                buttonClickListener
        )
    }
}
