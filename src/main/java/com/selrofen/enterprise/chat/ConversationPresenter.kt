/*
 * Runs one conversation screen. It reads the conversation for vGroupID fresh from the conversation
 * repository on every check. It turns that conversation's members, timers, security levels and
 * network state into calls on a ConversationView, and it builds outgoing text, mention, file and
 * location messages for UploadMessageService. attachView wires the event bus, a repository
 * listener and several Rx streams, all disposed through activeUIBag, and detachView undoes the
 * bus, repository and user-activity registrations. Event-bus handlers first filter by vGroupID,
 * update banners and dialogs, then hand off to the MessageListPresenter handlers. Search mode,
 * held in mSearching, blocks paging, refreshes and list updates from downloads and uploads until
 * stopSearch or selectSearchedMessage clears it, and guest sessions may only act when the room has
 * group-license users.
 */
package com.selrofen.enterprise.chat

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri

import com.linkedin.android.spyglass.mentions.MentionSpan
import com.lanbetro.SelrofenCore
import com.lanbetro.config.VerificationMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.db.SelrofenSecurityLevel
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingActionUpdateEvent
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.networking.requests.SearchContactService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.repository.Repository
import com.lanbetro.selrofen.FileParams
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.lanbetro.selrofen.getUserUpdateHelper
import com.selrofen.activity.UserActivityListener
import com.selrofen.activity.UserActivityManager
import com.selrofen.activity.UserActivityType
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.mentions.UserMention
import com.selrofen.enterprise.convo.helpers.CallStartHelper
import com.selrofen.enterprise.emoji.Emoji
import com.selrofen.enterprise.helpers.ScreenshotManager
import com.selrofen.enterprise.messages.model.ControlMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.RoomHeaderModel
import com.selrofen.enterprise.messages.model.TableMeta
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.useractivityindicator.isUserActivityFeatureEnabled
import com.selrofen.enterprise.util.StringUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getCallEventId
import com.selrofen.enterprise.util.getControl
import com.selrofen.enterprise.util.getExpirationHint
import com.selrofen.enterprise.util.getMaxAllowedBurnOnRead
import com.selrofen.enterprise.util.getMaxAllowedExpiration
import com.selrofen.enterprise.util.getMessage
import com.selrofen.enterprise.util.getMinAllowedBurnOnRead
import com.selrofen.enterprise.util.getMinAllowedExpiration
import com.selrofen.enterprise.util.getRoomType
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.getShownNameInfo
import com.selrofen.enterprise.util.getText
import com.selrofen.enterprise.util.hasRoomGroupLicenseUsers
import com.selrofen.enterprise.util.isCrossBoundary
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.files.FileImportResult
import com.selrofen.files.FileManager
import com.selrofen.files.FileVaultManager
import com.selrofen.messaging.AudioMessageDeleteEvent
import com.selrofen.messaging.TranslationDeletionEvent
import com.selrofen.messaging.TranslationEvent
import com.selrofen.messaging.TranslationInterface
import com.selrofen.networking.NetworkStatus
import com.selrofen.networking.NetworkStatusMonitor
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.networking.switchboard.ConnectionStatus
import com.selrofen.networking.websockets.DeviceSyncEvent
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.MessageProto
import com.selrofen.proto.MessageProto.MessageBody.Text.MentionMsg
import com.selrofen.registration.LoginManager
import com.selrofen.repository.MessageRepository
import com.selrofen.search.SearchResult
import com.selrofen.session.SessionManager
import com.selrofen.status.UserStatusManager
import com.selrofen.util.FileType
import com.selrofen.util.Optional
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.logNetworkError

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * The conversation itself is never stored in a field; getConvo looks it up each time, so every
 * check sees the repository's current copy and must cope with null, which refreshConversation
 * handles by leaving the screen.
 */
class ConversationPresenter(vGroupID: String,
                            searchMessageID: String?,
                            activity: Activity,
                            appClock: SelrofenAppClock,
                            conversationRepository: ConvoRepository,
                            messageRepository: MessageRepository,
                            secureRoomManager: SecureRoomManager,
                            switchboard: SwitchboardConnection,
                            private val fileManager: FileManager,
                            private val screenshotManager: ScreenshotManager,
                            private val userStatusManager: UserStatusManager,
                            private val networkMonitor: NetworkStatusMonitor,
                            private val loginManager: LoginManager,
                            private val fileVaultManager: FileVaultManager,
                            val sessionManager: SessionManager,
                            private val userActivityManager: UserActivityManager,
                            private val translationInterface: TranslationInterface) :
        MessageListPresenter<ConversationPresenter.ConversationView>(searchMessageID, activity, appClock, conversationRepository,
                messageRepository, secureRoomManager, switchboard, sessionManager, translationInterface),UserActivityListener{

    /**
     * Everything the presenter can ask the screen to do. It extends CallStartHelper.Listener so
     * the same view can be handed to callStartHelper in attachView and receive its call callbacks.
     */
    interface ConversationView: MessageListView,CallStartHelper.Listener {
        fun refreshConversation()
        fun refreshConversationState(state: ConversationState,
                                     isGuestMode: Boolean)
        fun showEditMessageErrorDialog()
        fun closeSideBar()
        fun showAttachmentSelectDialog()
        fun showOverflowMarkdownSelectDialog()
        fun showOverflowTimerSelectDialog()
        fun showExpirationDialog(currentExpiration: Long, minExpiration: Long, maxExpiration: Long)
        fun showBurnOnReadDialog(currentBurnOnRead: Long, minBurnOnRead: Long, maxBurnOnRead: Long)
        fun showCallInProgressBanner(show: Boolean, eventID: String? = null)
        fun showOfflineStatusBanner(recoverable: Boolean)
        fun dismissNetworkStatusBanner()
        fun dismissUnverifiedBanner()
        fun dismissInactiveBanner()
        fun updateToolbarTitleIcon(containsExternalUsers:Boolean, name: String)
        fun updateToolbarSubtitle(convo: SelrofenConvoInterface?,
                                  hideExternalInfo: Boolean)
        fun refreshFloatingActionButtonState(unreadMentionMessageCount: Int, unreadMessageCount: Int, unacknowledgedMessageCount:Int)
        fun dismissSearch(messageID: String)
        fun startCoachMarks()
        fun showDelayedCoachMarks()
        fun showUnverifiedUserBanner(
            user: SelrofenUserInterface, convo: SelrofenConvoInterface)
        fun showUserStatusChangedBanner()
        fun showUserSpoofWarning(users: List<SelrofenUserInterface>)
        fun showInactiveUserBanner(
            user: SelrofenUserInterface, convo: SelrofenConvoInterface)
        fun showAddModeratorsBanner(show: Boolean)
        fun showSecurityRiskModeratorBanner(vgroupID: String, isInactiveBanner: Boolean)
        fun showSecurityRiskNonModeratorBanner(vgroupID: String, isInactiveBanner: Boolean)
        fun showGuardToolbar(lowestSecurityLevel: SelrofenSecurityLevel, convo: SelrofenConvoInterface, hideExternalInfo: Boolean)
        fun shareSelrofenGuestInvite(email: String)
        fun showShareLocation(enableLiveLocationShare: Boolean)
        fun showGuardChatBlock(id: Int, title: String, message: String, icon: Drawable? = null, updateDismissButtonString: String? = null)
        fun dismissGuardChatBlock(id: Int, fromButtonClick: Boolean = false)
        fun openConversation(vGroupID: String, initialText: String? = null)
        fun openConversationFileDirectory(vGroupID: String, destinationFolderPath:String? = null)
        fun addModerators(vGroupID: String, userIds: ArrayList<String>)
        fun showLimitedGuestAccessAlert()
        fun showLimitedGuestAccessUI()
        fun showNetworkErrorDialog()
        fun showRoomHistory(messageID: String)
        fun showTableBottomSheet(tableMeta: TableMeta)
        fun refreshOptionsMenu()
        fun exitScreen()
        fun showLegacyVerificationDialog()
        fun launchTranslationSettingsScreen()
        fun setLowestSecurityLevelLabel(lowestSecurityLevelLabel: String?)
        fun updateUserActivityIndicator(userActivity: Map<SelrofenUserInterface, UserActivityType>)
        fun showWebView(url: String)
    }

    /**
     * Immutable snapshot that refreshConversation builds and passes whole to
     * refreshConversationState. The defaults are empty strings, no room header, zero external
     * users and every timer control disabled.
     */
    data class ConversationState(val title: String = "", val messageHint: String = "",
                                 val draft: String = "", val enableExpiration: Boolean = false,
                                 val enableBurnOnRead: Boolean = false,
                                 val roomHeader: RoomHeaderModel? = null,
                                 val outOfNetworkUsersCount: Int = 0,
                                 val enableOverflowTimerButton: Boolean = false)

    /**
     * Overrides the base class property with the constructor value, so base-class code and the
     * vGroupID filters in this class compare against the same id.
     */
    override val vGroupID: String = vGroupID
    /**
     * True from startSearch until selectSearchedMessage or stopSearch. While it is set,
     * loadNextPage, refreshMessages and the list-updating parts of the download and upload
     * handlers return early, so search results are not mixed with the normal page of messages.
     */
    private var mSearching = false
    /**
     * Becomes true when the four-second timer started in refreshConversation fires (only when
     * Guard is off). After that, every refreshConversation updates the subtitle and coach mark
     * flags at once instead of waiting.
     */
    var toolbarDelayCompleted = false
    /**
     * Set when a successfully sent outbox message should trigger the reaction coach mark, just
     * before view?.startCoachMarks() is called.
     */
    var showOutboxReactionCoachmark = false
    /**
     * Set on every successful upload event, whether or not the coach mark preference allows
     * showing it now.
     */
    var showOutboxReactionCoachmarkPending = false
    var showTranslationCoachmark = false
    var showBotModCoachmark = false
    var showExternalMemberCoachmark = false
    /**
     * Checked by convoUpdateListener: when it is set and the reaction coach mark preference still
     * allows it, each conversation update asks the view for delayed coach marks.
     */
    var showItemAddedReactionCoachmark = false
    /**
     * Set when this device's own file-vault settings change comes back from the room manager, just
     * before coach marks start.
     */
    var showSettingCoachmark = false
    /**
     * The three acknowledge flags are set only by onDismissedGuardChatBlock and are never reset,
     * so once a block is dismissed it stays suppressed for the life of this presenter.
     */
    private var acknowledgeBotGuardBlock = false
    private var acknowledgeSecurityGuardBlock = false
    private var acknowledgeUserClassificationBlock = false
    private val callStartHelper = CallStartHelper(context, vGroupID, conversationRepository)
    /**
     * Consumed once by loadNextPage. If it is still true when the list is empty, the first load
     * jumps to the oldest unread message instead of loading the newest page.
     */
    private var shouldScrollToOldestUnread = false
    /**
     * Holds the pending request from a DM button until onSearchContactServiceEvent receives a
     * matching or failed contact search. Null means no DM button lookup is outstanding.
     */
    private var waitingConvoInfo: ConvoUserStart? = null
    /**
     * Maps each non-self member to what they are currently doing. It is a ConcurrentHashMap, and
     * the live map itself is handed to updateUserActivityIndicator after every change.
     */
    private var userActivities = ConcurrentHashMap<SelrofenUserInterface, UserActivityType>()
    /**
     * Unread count captured once at construction, before anything on the screen can clear it. It
     * is 0 when the conversation is missing.
     */
    val initialConvoUnreadMessageCount: Int
    /**
     * What a DM button asked for: the target user's hash and alias, an optional text to send into
     * this conversation once the lookup finishes, and an optional text to prefill in the new DM.
     * Blank strings are stored as null.
     */
    data class ConvoUserStart(
        val userServerId:String,
        val userAlias: String,
        val sendWhenReady:String? = null,
        val initialConvoText: String? = null)
    init {
        shouldScrollToOldestUnread = true
        Timber.i("Initializing ConversationPresenter")
        val convo = getConvo()
        initialConvoUnreadMessageCount = convo?.getUnreadMessageCount() ?: 0
        /**
         * Scrolling to the oldest unread only makes sense when something is unread. For example, 3
         * unread gives true and 0 (or a missing convo) gives false.
         */
        shouldScrollToOldestUnread = initialConvoUnreadMessageCount > 0
        /**
         * With Guard on, the bot and external-member coach mark flags come straight from
         * preferences here. With Guard off, refreshConversation sets them after its toolbar delay
         * instead.
         */
        if(SelrofenConfig.isGuardEnabled) {
            showBotModCoachmark = PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_bot_mods_coachmarks)
            showExternalMemberCoachmark = PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_external_member_coachmarks)
        }
    }

    /**
     * Registered in attachView and removed in detachView. Item updates are ignored unless they are
     * for this vGroupID, while a whole-repository refresh always refreshes the screen.
     */
    private val convoUpdateListener = object : Repository.RepositoryEventListener<SelrofenConvoInterface> {
        override fun onItemUpdated(item: SelrofenConvoInterface) {
            if(item.getVGroupID() == vGroupID) {
                Timber.i("Convo was updated in the repository")
                view?.refreshConversation()
                if (showItemAddedReactionCoachmark && PreferenceUtil.shouldShowReactionMessageCoachMarks(context)) {
                    view?.showDelayedCoachMarks()
                }
            }
        }

        override fun onItemAdded(item: SelrofenConvoInterface) {
        }

        override fun onItemRemoved(item: SelrofenConvoInterface) {
        }
        override fun onRefresh() {
            view?.refreshConversation()
        }
    }

    /**
     * Indexed lookup in the repository by this screen's vGroupID. It returns null once the
     * conversation has been removed, for example after leaving or deletion.
     */
    private fun getConvo(): SelrofenConvoInterface? {
        return conversationRepository[vGroupID]
    }


    /**
     * Sets up everything the screen needs while visible. Rx subscriptions go into activeUIBag,
     * while the event bus, repository listener and user-activity listener are undone explicitly in
     * detachView. The call-banner and guest UI checks at the end run whether or not a session is
     * active.
     */
    override fun attachView(view: ConversationView) {
        // The base attach runs first so that view is set before any listener fires or refresh
        // runs.
        super.attachView(view)
        callStartHelper.attachListener(view)
        // Bus, repository, status and key work all need a logged-in session. Without one, only the
        // switchboard, network and screenshot wiring below is set up.
        if(SelrofenSession.getActiveSession()!=null) {
            Timber.d("Attaching view and adding event listeners")
            try {
                // Any exception from registering on the bus is swallowed so the rest of the attach
                // still runs.
                App.subscribe(this)
            } catch (e: Exception) { }
            conversationRepository.addEventListener(convoUpdateListener)
            refreshConversation()
            // On re-attach with messages already loaded, they are only refreshed. An empty list
            // loads the first page, which may jump to the oldest unread (see loadNextPage).
            if (messages.isNotEmpty()) {
                Timber.i("Refreshing messages after attach")
                refreshMessages()
            } else {
                Timber.i("Loading page after attach")
                loadNextPage()
            }
            getConvo()?.let { convo ->
                val users = convo.getAllUsers().map { it.getUser() }
                // Check display names for mixed encodings.
                if (!convo.didValidateUsers()) {
                    Timber.i("Checking users for potentially spoofable names")
                    // Each member's user goes lazily through the two filters and only the
                    // survivors are collected, so mixedUsers holds only users who passed both.
                    val mixedUsers = users
                            .asSequence()
                            .filter(NotSelfFilter)
                            .filter(MultipleCharSetAliasFilter)
                            .toList()
                    // The analytics event is logged whenever such users are found, but the warning
                    // is shown only when the homograph config flag is on. The check repeats on
                    // each attach until onUserSpoofDialogBlock or onUserSpoofDialogCancel marks
                    // the conversation as validated.
                    if (mixedUsers.isNotEmpty()) {
                        Timber.i("Found users with problematic names")
                        Timber.d("Found users with problematic names: ${mixedUsers.joinToString(transform = SpoofDialogAlias)}")
                        val eventName = context.getString(R.string.countly_mixed_encoding_found)
                        SelrofenAnalytics.logEvent(eventName)
                        if (SelrofenConfig.isHomographWarningEnabled) {
                            view.showUserSpoofWarning(mixedUsers)
                        }
                    }
                }

                // On each status batch, a banner appears only for a moderator of a secure room
                // when the batch is non-empty. Key, inactive-user and Guard checks plus a message
                // refresh then run for every batch, including an empty one.
                userStatusManager.observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        Timber.i("Updated the status for ${it.size} users")
                        if (it.isNotEmpty()) {
                            getConvo()?.let {
                                if (it.getSelfUser().isMaster()) {
                                    if(it.isSecureRoom()) {
                                        this@ConversationPresenter.view?.showUserStatusChangedBanner()
                                    }
                                }
                            }
                        }
                        checkTransitiveKeys()
                        checkInactiveUsers()
                        checkGuardChatBlockers()
                        refreshMessages()
                    }.disposeBy(activeUIBag)

                // Profile refreshes arrive for any user. Messages are reloaded only when the
                // refreshed hash belongs to a member of this conversation, and the check runs on
                // the io scheduler.
                RefreshUserProfileService.userProfileEvents()
                    .observeOn(Schedulers.io())
                    .subscribe { serverIdHash ->
                        getConvo()?.let { convo ->
                            if (convo.getAllUsers().any { it.getServerIDHash() == serverIdHash }) {
                                refreshMessages()
                            }
                        }
                    }.disposeBy(activeUIBag)

                // Refresh the users status information
                userStatusManager.refreshUsers(users, false)
                // These run once here with the current data and again on every status update
                // above.
                checkTransitiveKeys()
                checkGuardChatBlockers()

                // For a DM whose partner has no signing key, the keys are refreshed before the
                // screen is trusted. The progress dialog is dismissed and the conversation
                // refreshed on both the success and error paths, so it does not stay up after a
                // failure.
                if (convo.isPrivateChat()) {
                    val user = convo.getOneToOneUser().getUser()
                    // Refresh the key to see if they have been validated if we do not have a signing key
                    if (user.getUserSigningKey() == null) {
                        Timber.i("Refreshing user signing key for DM user ${user.getUserSigningKey()}")
                        view.showProgressDialog()
                        Single.just(user)
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            // Verify the public key for the user
                            .map {
                                // The refresh runs on io; any users whose keys changed are queued
                                // for update before the result is passed back to the main thread.
                                val result = SelrofenUserValidator.refreshPublicKeysIfNeeded(listOf(it))
                                SelrofenCore.coreContext.getUserUpdateHelper().queueUsersForUpdate(result.updatedUsers)
                                return@map result
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                {
                                    view.dismissProgressDialog()
                                    refreshConversation()
                                },
                                {
                                    view.dismissProgressDialog()
                                    logNetworkError(it)
                                    refreshConversation()
                                }
                            )
                    }
                }
            }
        }

        // Every reconnect of the switchboard re-runs the transitive key check, since key data may
        // have changed while offline.
        switchboard
            .rxDelegate
            .connectionEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event.connectionStatus == ConnectionStatus.CONNECTED ) {
                    checkTransitiveKeys()
                }
            }.disposeBy(activeUIBag)

        // combineLatest emits only after both the switchboard status and the login state have
        // emitted, then again whenever either changes. The network status is only read at that
        // moment, so a network change alone does not re-emit.
        Observable.combineLatest(switchboard.rxDelegate.status(),
                                 loginManager.states().toObservable(),
                                 BiFunction { switchBoardStatus: ConnectionStatus, loginState: LoginManager.LoginState ->
                                     Triple(switchBoardStatus, loginState, networkMonitor.status)
                                 })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onRefreshNetworkBanner(it.first, it.second, it.third) }, Timber::e).disposeBy(activeUIBag)

        // Screenshot detection and the focused-conversation and activity listener are set up only
        // when the conversation exists, using its own vGroupID.
        getConvo()?.getVGroupID()?.let { vGroupId ->
            screenshotManager.register(context as Activity, vGroupId)
            sessionManager.activeSession?.userActivityManager?.setFocusedConvo(vGroupId)
            sessionManager.activeSession?.userActivityManager?.addUserActivityListener(vGroupId,this)
        }
        updateCallInProgressBanner()
        updateGuestUserBlockUI()
    }

    /**
     * Reverses attachView. Bus, repository and user-activity cleanup happen only with an active
     * session, mirroring attach, while screenshot unregistering always runs.
     */
    override fun detachView() {
        super.detachView()
        callStartHelper.detachListener()
        if(SelrofenSession.getActiveSession()!=null) {
            Timber.d("Detaching view and removing event listeners")
            try {
                App.unsubscribe(this)
            } catch (e: Exception) { }
            conversationRepository.removeEventListener(convoUpdateListener)
            // Cleared so the next attach starts from an empty activity map rather than showing
            // stale typing or activity states.
            userActivities.clear()
            sessionManager.activeSession?.userActivityManager?.clearFocusedConvo()
            sessionManager.activeSession?.userActivityManager?.removeUserActivityListener(vGroupID, this)
        }
        screenshotManager.unregister()
    }

    /**
     * Resolves the id to a non-self member of this conversation. Ids of self or of non-members
     * return before anything is scheduled. A null type or a blocked user removes the entry;
     * otherwise the type is stored, and the view always gets the whole map.
     */
    override fun onUserActivityChanged(userId: String, type: UserActivityType?) {
        val user = getConvo()?.getAllUsers()?.firstOrNull {
            it.getUser().getServerIdHash() == userId && !it.getUser().isSelf()
        }?.getUser() ?: return

        // Told on the switchboard's thread: the indicator changes on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect {
            if (type != null && !user.isBlocked()) {
                userActivities[user] = type
            } else {
                userActivities.remove(user)
            }
            view?.updateUserActivityIndicator(userActivities)
        }
    }

    /**
     * Delegates to the manager's feature check, passing the room type looked up for this vGroupID.
     */
    fun isUserActivityFeatureEnabled(): Boolean {
        return userActivityManager.isUserActivityFeatureEnabled(context, getRoomType(vGroupID))
    }

    /**
     * Resume and pause both do nothing when the conversation is gone, so screenshot detection is
     * only toggled for a conversation that still exists.
     */
    fun resumeScreenshotDetection() {
        val vGroupID = getConvo()?.getVGroupID()
        vGroupID ?: return

        screenshotManager.resumeDetection()
    }

    fun pauseScreenshotDetection() {
        val vGroupID = getConvo()?.getVGroupID()
        vGroupID ?: return

        screenshotManager.pauseDetection()
    }

    /**
     * For rooms and group conversations, any member without a transitive key shows the
     * security-risk banner, in the moderator variant when self is a master; otherwise that banner
     * is dismissed. For a DM, the banner is the unverified-user one, shown when the partner's
     * state is failed. The false argument marks this as the key banner, not the inactive one.
     */
    fun checkTransitiveKeys() {
        getConvo()?.let { convo ->
            if(convo.isSecureRoom() || convo.isGroupConversation()) {
                if (convo.getAllUsers().any { it.getTransitiveKey() == null }) {
                    //add banner
                    if (convo.getSelfUser().isMaster()) {
                        Timber.d("Showing moderator banner")
                        view?.showSecurityRiskModeratorBanner(convo.getVGroupID(),false)
                    } else {
                        Timber.d("Showing non-moderator banner")
                        view?.showSecurityRiskNonModeratorBanner(convo.getVGroupID(),false)
                    }
                } else {
                    Timber.d("Dismissing banner")
                    view?.dismissUnverifiedBanner()
                }
            } else {
                val user = convo.getOneToOneUser().getUser()
                if (user.isFailed()) {
                        view?.showUnverifiedUserBanner(user, convo)
                }else{
                    view?.dismissUnverifiedBanner()
                }
            }
        }
    }

    /**
     * Like checkTransitiveKeys but for hidden members. Self is excluded, and true is passed to
     * mark the inactive variant. The moderator variant needs both master rights and a secure room,
     * so a master of a plain group conversation gets the non-moderator banner.
     */
    private fun checkInactiveUsers() {
        getConvo()?.let { convo ->
            if(convo.isSecureRoom() || convo.isGroupConversation()) {
                if (convo.getAllUsers().any { !it.getUser().isSelf() && it.getUser().isHidden() }) {
                    if (convo.getSelfUser().isMaster() && convo.isSecureRoom()) {
                        Timber.d("Showing moderator banner")
                        view?.showSecurityRiskModeratorBanner(convo.getVGroupID(),true)
                    } else {
                        Timber.d("Showing non-moderator banner")
                        view?.showSecurityRiskNonModeratorBanner(convo.getVGroupID(),true)
                    }
                } else {
                    Timber.d("Dismissing banner")
                    view?.dismissInactiveBanner()
                }
            } else {
                val user = convo.getOneToOneUser().getUser()
                if (user.isHidden()) {
                        view?.showInactiveUserBanner(user, convo)
                } else {
                    view?.dismissInactiveBanner()
                }
            }
        }
    }

    /**
     * Security levels are checked before bot recording. Both show or dismiss their own Guard block
     * id, so either order leaves each block in its own state.
     */
    private fun checkGuardChatBlockers() {
        checkUserSecurityLevels()
        checkUserBotRecording()
    }

    /**
     * With Guard off, the label is cleared and nothing else happens. Otherwise the conversation's
     * lowest security level is compared with the configured default level. If the session has no
     * level 0 entry, the let is skipped and the block is dismissed with the label cleared.
     */
    private fun checkUserSecurityLevels() {
        if (!SelrofenConfig.isGuardEnabled) {
            view?.setLowestSecurityLevelLabel(null)
            return
        }
        // User has acknowledged that they understand that and don't want to be warned again.
        if (acknowledgeSecurityGuardBlock) {
            view?.dismissGuardChatBlock(GUARD_BLOCK_ID_SECURITY_LEVEL)
        }

        getConvo()?.let { convo ->
            val securityLevels: List<SelrofenSecurityLevel>? = sessionManager.activeSession?.settings?.securityLevels
            // A configured id of 0 means the generic level itself, as chosen just below.
            val defaultSecurityLevelId: Int = SelrofenConfig.getSecurityLevelId().toInt()
            // The generic security level is the one with level 0
            val genericSecurityLevel: SelrofenSecurityLevel? = securityLevels?.firstOrNull {
                it.level == 0
            }
            genericSecurityLevel?.let { genericLevel ->

                val defaultSecurityLevel: SelrofenSecurityLevel? = if (defaultSecurityLevelId == 0) {
                    genericLevel
                } else {
                    securityLevels?.firstOrNull {
                        it.securityId == defaultSecurityLevelId
                    }
                }
                val lowestSecurityLevel = convo.getLowestSecurityLevel()
                if (lowestSecurityLevel == null || defaultSecurityLevel == null) {
                    // Generic or Default Security Level information is missing so let's provide
                    // the Generic Security level as default
                    view?.showGuardToolbar(genericLevel, convo, sessionManager.isGuestMode())
                    showSecurityLevelGuardBlock(genericLevel)
                    view?.setLowestSecurityLevelLabel(genericLevel.label ?: "")
                    return
                }
                // Only a lowest level strictly below the default triggers a block. An equal level
                // counts as matching and falls through to the dismissal below.
                if (lowestSecurityLevel.level < defaultSecurityLevel.level) {
                    view?.showGuardToolbar(lowestSecurityLevel, convo, sessionManager.isGuestMode())
                    showSecurityLevelGuardBlock(lowestSecurityLevel)
                    view?.setLowestSecurityLevelLabel(lowestSecurityLevel.label ?: "")
                    return
                }else{
                    view?.showGuardToolbar(defaultSecurityLevel, convo, sessionManager.isGuestMode())
                }
            }
            // Remove the block if the group matches the default
            view?.dismissGuardChatBlock(GUARD_BLOCK_ID_SECURITY_LEVEL)
        }
        view?.setLowestSecurityLevelLabel(null)
    }
    /**
     * Shows the classification block while any member is cross-boundary and dismisses it
     * otherwise. It also dismisses the block up front once the user has acknowledged it.
     */
    private fun checkForUnclassifiedUsers() {
        // User has acknowledged that they understand that and don't want to be warned again.
        if (acknowledgeUserClassificationBlock) {
            view?.dismissGuardChatBlock(GUARD_BLOCK_ID_USER_CLASSIFICATION)
        }

        getConvo()?.let {
            if (hasCrossBoundaryUsers()) {
                showClassifiedUserGuardBlock()
            } else {
                view?.dismissGuardChatBlock(GUARD_BLOCK_ID_USER_CLASSIFICATION)
            }
        }
    }

    /**
     * Unlike the security level check, an acknowledged bot block returns at once. After that, no
     * later membership change can bring the bot block back.
     */
    private fun checkUserBotRecording() {
        // User is already acknowledged that they don't want to be warned again.
        if (acknowledgeBotGuardBlock) {
            view?.dismissGuardChatBlock(GUARD_BLOCK_ID_BOT)
            return
        }

        getConvo()?.let {
            // The block applies only to rooms and group conversations that have at least one
            // moderator who is a bot.
            if ((it.isSecureRoom() || it.isGroupConversation()) && hasBotMods()) {
                showBotGuardBlock()
            } else {
                view?.dismissGuardChatBlock(GUARD_BLOCK_ID_BOT)
            }
        }
    }

    /**
     * The block's title is the level's label, empty when it has none, and its icon is the tag
     * drawable tinted with the level's background color.
     */
    private fun showSecurityLevelGuardBlock(lowestSecurityLevel: SelrofenSecurityLevel) {
        // User is already acknowledged that they don't want to be warned again.
        if (acknowledgeSecurityGuardBlock) {
            return
        }

        // Show user the group with the lowest security level found as benchmark.
        val message = context.getString(R.string.guard_chat_block_message)
        // Color.parseColor throws IllegalArgumentException for a missing or malformed color
        // string, so on any exception the untinted tag drawable is used instead.
        val tagIcon = try {
            val color = Color.parseColor(lowestSecurityLevel.bgColor)
            ViewUtil.getDrawable(context, R.drawable.tag, color, true)
        } catch (exception: Exception) {
            Timber.d("Error parsing guard color for chat block")
            ViewUtil.getDrawable(context, R.drawable.tag)
        }

        view?.showGuardChatBlock(GUARD_BLOCK_ID_SECURITY_LEVEL, lowestSecurityLevel.label ?: "", message, tagIcon)
    }

    private fun showBotGuardBlock() {
        val title = context.getString(R.string.guard_chat_block_moderator_bot_title)
        val message = context.getString(R.string.guard_chat_block_moderator_bot_message)

        view?.showGuardChatBlock(GUARD_BLOCK_ID_BOT, title, message)
    }

    /**
     * The only block shown with a custom dismiss-button text.
     */
    private fun showClassifiedUserGuardBlock() {
        // User is already acknowledged that they don't want to be warned again.
        if (acknowledgeUserClassificationBlock) {
            return
        }

        val title = context.getString(R.string.unclassified_title)
        val message = context.getString(R.string.unclassified_chat_blocker_message)
        val buttonText = context.getString(R.string.unclassified_guard_chat_block_i_understand_button)

        view?.showGuardChatBlock(GUARD_BLOCK_ID_USER_CLASSIFICATION, title, message, null, buttonText)
    }

    /**
     * Records which Guard block was dismissed so later checks stop showing it. Ids other than the
     * three constants are ignored, and userDismissed is not read.
     */
    fun onDismissedGuardChatBlock(id: Int, userDismissed: Boolean) {
        when(id) {
            GUARD_BLOCK_ID_BOT -> acknowledgeBotGuardBlock = true
            GUARD_BLOCK_ID_USER_CLASSIFICATION -> acknowledgeUserClassificationBlock = true
            GUARD_BLOCK_ID_SECURITY_LEVEL -> acknowledgeSecurityGuardBlock = true
        }
    }

    /**
     * Member count, or -1 when the conversation no longer exists, so callers can tell a missing
     * conversation from an empty one.
     */
    fun getConvoSize() = if (getConvo() != null) getConvo()!!.getAllUsers().size else -1

    fun generateSecureFileUri(fileType: FileType): Uri {
        return fileManager.createTemporarySharedFile(fileType)
    }

    fun generateSecureFile(fileType: FileType): File {
        return fileManager.createTemporaryFile(fileType)
    }

    /**
     * Only writes back to the repository when there is something to clear. The write goes through
     * the same repository whose update listener refreshes this screen.
     */
    fun clearUnreadMessageCount() {
        getConvo()?.let {
            if (it.getUnreadMessageCount() > 0) {
                Timber.i("Clearing unread count for convo ${it.getVGroupID()}")
                it.clearUnreadMessageCount()
                conversationRepository.add(it)
            }
        }
    }

    private val mentionRegex = "\\s++$".toRegex()

    private fun showEditMessageError() {
        view?.showEditMessageErrorDialog()
    }

    /**
     * Retries translation of a text message into the preferred language. If translation is
     * disabled, the settings screen opens instead. If it is enabled but no language is chosen,
     * nothing happens. Any other message type throws IllegalArgumentException.
     */
    override fun onTranslationErrorMessageClicked(message: MessageModel) {
        super.onTranslationErrorMessageClicked(message)
        if(message is TextMessageModel) {
            val text = message.text
            val languageSelected = PreferenceUtil.getSelectedLanguagePrefForTranslation(context)
            val isTranslationEnabled = isTranslationEnabled(context)
            if(isTranslationEnabled && languageSelected != null) {
                try {
                    translationInterface.translateMessage(text.toString(), languageSelected.code, message.messageID)
                } catch (e: Exception) {
                    logNetworkError(e)
                }
            } else if(!isTranslationEnabled) {
                view?.launchTranslationSettingsScreen()
            }
        } else {
            throw IllegalArgumentException("Unsupported message: ${message.messageClass.name}")
        }
    }

    override fun onMessageButtonClicked(messageID: String, button: MessageProto.MessageBody.Text.ButtonMsg.Button) {
        // Each button kind maps to one action: send its text, ask to share location (not live),
        // open a URL in a web view, or start a DM lookup. Unknown kinds are only logged.
        when(button.contentCase) {
            MessageProto.MessageBody.Text.ButtonMsg.Button.ContentCase.MSGBUTTON -> {
                val text = button.msgButton.message
                // Sent through sendMessage with no mentions, so like typed text it also ends any
                // reply or edit in progress.
                sendMessage(text, listOf())
            }
            MessageProto.MessageBody.Text.ButtonMsg.Button.ContentCase.LOCATIONBUTTON -> {
                view?.showShareLocation(false)
            }
            MessageProto.MessageBody.Text.ButtonMsg.Button.ContentCase.URLBUTTON -> {
                runOnUiThread {
                    context?.let {
                        view?.showWebView(button.urlButton.url)
                    }
                }
            }
            MessageProto.MessageBody.Text.ButtonMsg.Button.ContentCase.DMBUTTON -> {
                // The DM request is parked in waitingConvoInfo and a contact search is started by
                // alias. onSearchContactServiceEvent picks up the result, sends sendWhenReady
                // here, and opens the DM with msgToDM as its first text.
                val dmButton = button.dmButton
                val serverHash: String = dmButton.idhash
                val toAlias: String = dmButton.userAlias
                val convo = ConvoUserStart(
                    userServerId = serverHash,
                    sendWhenReady = dmButton.msgToSend?.let {
                        it.takeUnless { it.isBlank() }
                    },
                    initialConvoText = dmButton.msgToDM?.let {
                        it.takeUnless { it.isBlank() }
                    },
                    userAlias = toAlias)
                waitingConvoInfo = convo
                runOnUiThread {
                    view?.showProgressDialog()
                }
                SearchContactService.findContact(context, dmButton.userAlias, true)
            }
            else -> {
                Timber.e("An unsupported button type was clicked: $button")
            }
        }
    }

    override fun onTableButtonClicked(messageID: String, tableMeta: TableMeta) {
        view?.showTableBottomSheet(tableMeta)
    }

    /**
     * Guest sessions without group-license users only get an alert. Otherwise the text is trimmed,
     * mention spans are turned into index ranges, and either an edit or a new text message is
     * queued. The reply, edit and option state is reset at the end, except when the body is empty.
     */
    fun sendMessage(message: String, mentions: List<MentionSpan>, markdownVersion: Long = 1L) {
        getConvo()?.let { selrofenConvo ->
            if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
                Timber.d("Preparing to send message")
                val draft = selrofenConvo.getCurrentDraft()
                // Any saved draft is cleared before sending, so the sent text does not come back
                // as a draft.
                if (!draft.isNullOrEmpty()) {
                    clearDraft()
                }

                val uploadInfo = UploadMessageParams.Builder()
                        .setvGroupID(selrofenConvo.getVGroupID())
                        .setRecipients(selrofenConvo.getAllUsers())
                        .setTtl(selrofenConvo.getTTL())
                        .setBor(selrofenConvo.getBurnOnRead())
                        .setReplyMessageID(replyMessageID)
                        .build()

                val finalMessage = message.replaceFirst(mentionRegex, "").trim()

                // Returning here leaves sendMessage entirely, so the reply and edit state and the
                // message options set up by the user stay as they were.
                if (finalMessage.isEmpty()) {
                    Timber.e("Unable to send message: Message body is empty")
                    return
                }

                val allConvoUsers = SelrofenConvoUser.convertToUsers(selrofenConvo.getAllUsers())
                val mentionMessageList = mutableListOf<MentionMsg>()
                val atAllMentionIndexes = mutableListOf<Int>()
                // Per mentioned user, the end of their last placed mention, so a second mention of
                // the same user is searched for after the first.
                val mentionedUsersLastIndex = mutableMapOf<Any, Int>()
                // Per mention alias, the end of its last placed mention. This lets a short alias
                // that appears inside a longer one be pushed past it.
                val userAliasLastIndex = mutableMapOf<String, Int>()
                val allUserMention = SelrofenUtil.getNotificationMentionName(context.getString(R.string.notification_mention_all))

                // Indexes are searched in the raw message text. Example: in "@Ann hi @Ann", two
                // spans for the same user find 0 (end 4) and then, searching from 4, find 8 (end
                // 12).
                mentions.forEach { mention ->
                    Timber.d("Processing user mention: ${mention.displayString}")

                    allConvoUsers.firstOrNull { it.getID() == mention.mention.suggestibleId }?.let {
                        Timber.d("Mention is for a convo user")
                        var index = 0

                        index = when (mention.mention.suggestibleId in mentionedUsersLastIndex) {
                            true -> message.indexOf(mention.displayString, mentionedUsersLastIndex[mention.mention.suggestibleId]!!)
                            false -> message.indexOf(mention.displayString)
                        }

                        var lastIndexOfAlias = -1

                        // Finds the furthest end among already placed aliases that contain this
                        // alias but differ from it.
                        userAliasLastIndex.forEach {
                            if (it.key.contains(mention.mention.suggestiblePrimaryText) && it.key != mention.mention.suggestiblePrimaryText && it.value > lastIndexOfAlias) {
                                lastIndexOfAlias = it.value
                            }
                        }

                        // Handle a user name that is a substring of another user name
                        if (lastIndexOfAlias != -1 && index < lastIndexOfAlias) {
                            index = message.indexOf(mention.displayString, lastIndexOfAlias)
                        }

                        val end = index + mention.displayString.length

                        Timber.d("Inserting mention for ${mention.displayString} at index $index to $end")

                        mentionMessageList.add(
                            MentionMsg
                                .newBuilder()
                                .setUserid(it.getServerIdHash())
                                .setStartIndex(index.toLong())
                                .setEndIndex(end.toLong())
                                .build()
                        )

                        mentionedUsersLastIndex[mention.mention.suggestibleId] = end
                        userAliasLastIndex[mention.mention.suggestiblePrimaryText] = end
                    }

                    // The @all token is collected from every place it occurs in the raw message,
                    // without duplicates. Each search resumes four characters past the previous
                    // hit, and the loop ends once indexOf returns -1.
                    if (mention.displayString.equals(allUserMention, true)) {
                        Timber.i("Processing @all mention")

                        var startIndex = 0
                        do {
                            val index = message.indexOf(mention.displayString, startIndex)
                            if (index > -1 && !atAllMentionIndexes.contains(index)) {
                                atAllMentionIndexes.add(index)
                            }
                            startIndex = index + 4
                        } while (index >= 0)
                    }

                }

                // In rooms and groups, @all text typed without the mention picker is also picked
                // up from the trimmed message. It counts only when it has whitespace or the start
                // of the text before it and whitespace or the end test after it, and only if its
                // start is not already listed.
                if (!selrofenConvo.isPrivateChat()) {
                    StringUtils.filterRanged(finalMessage, arrayOf(allUserMention), true)
                        .map { it.second }
                        .forEach { range ->
                            if ((range.first <= 0 || finalMessage[range.first - 1].isWhitespace()) &&
                                (range.last >= finalMessage.length - 2 || finalMessage[range.last + 1].isWhitespace())) {

                                if (!atAllMentionIndexes.contains(range.first)) {
                                    Timber.i("Adding rogue @all mention with index ${range.first + 1}")
                                    atAllMentionIndexes.add(range.first)
                                }
                            }
                        }
                }

                // Every collected start becomes a MentionMsg with the literal user id "@all" and a
                // span fixed at four characters.
                atAllMentionIndexes.forEach { startIndex ->
                    val end = startIndex + 4
                    Timber.i("Inserting mention for @all at index $startIndex to $end")
                    val mention = MentionMsg
                        .newBuilder()
                        .setUserid("@all")
                        .setStartIndex(startIndex.toLong())
                        .setEndIndex(end.toLong())
                        .build()

                    mentionMessageList.add(mention)
                }

                Timber.i("Uploading message")
                // Edits look the original up among the loaded messages by server id; if it is not
                // loaded, nothing is sent. The edit is queued only when the text really changed,
                // and it replaces the whole mention list with the new one.
                if (editMessageID != null) {
                    Timber.d("Sending edit message")

                    val message = messages.firstOrNull {
                        it.getSrvMsgID() == editMessageID
                    }
                    message?.let { selrofenMessage ->
                        if (getText(selrofenMessage).getText() != finalMessage) {
                            val editedMessage = getText(selrofenMessage).toBuilder()
                                    .setText(finalMessage)
                                    .setMarkdownVersion(markdownVersion)
                                    .clearMentionList()
                                    .addAllMentionList(mentionMessageList.toList())
                                    .build()

                            UploadMessageService.sendEditTextMessage(context, uploadInfo, selrofenMessage.getSrvMsgID(), editedMessage)
                        }
                    }
                } else {
                    UploadMessageService.sendTextMessage(context, uploadInfo, finalMessage, mentionMessageList.toList(), markdownVersion)

                }
            } else {
                view?.showLimitedGuestAccessAlert()
            }
        }
        // These run after every send path, including a missing conversation and the guest alert,
        // except the empty-body return above.
        stopReplying()
        stopEditing()
        view?.dismissMessageOptions()
    }

    /**
     * Queues an already imported file as a file message. Self is recorded as uploader, the time
     * comes from appClock, and the preview fields come from the import. A failed import is only
     * logged and nothing is sent.
     */
    fun sendAttachment(importResult: FileImportResult, duration: Long) {
        getConvo()?.let { selrofenConvo ->
            if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
                if (!importResult.success) {
                    Timber.e("Attachment import failed")
                    return
                }

                Timber.d("Attachment import success")
                val fileParams = FileParams.Builder()
                        .setMimeType(importResult.mimeType)
                        .setFileName(importResult.fileName)
                        .setGuid(importResult.guid)
                        .setAudioDuration(duration)
                        .setUploadedByUser(SelrofenUser.getSelfUser().getServerIdHash())
                        .setUploadedTimestamp(appClock.currentTime)
                        .setPreviewGuid(importResult.previewGuid)
                        .setPreviewSize(importResult.previewFileSize)
                        .setPreviewFileName(importResult.previewFileName)
                        .build()

                // Unlike text messages, no reply id is set here, so attachments are sent as plain
                // messages even while a reply is active.
                val uploadInfo = UploadMessageParams.Builder()
                        .setvGroupID(selrofenConvo.getVGroupID())
                        .setRecipients(selrofenConvo.getAllUsers())
                        .setTtl(selrofenConvo.getTTL())
                        .setBor(selrofenConvo.getBurnOnRead())
                        .setFileEncryptionParams(fileParams)
                        .build()

                Timber.i("Sending attachment message")
                UploadMessageService.sendFileMessage(context, uploadInfo)
            } else {
                view?.showLimitedGuestAccessAlert()
            }
        }
    }

    /**
     * Sends a one-off location with the conversation's own TTL and burn-on-read. The explicit zero
     * expiration is passed as the location's own expiration.
     */
    fun sendLocation(location: Location) {
        getConvo()?.let { selrofenConvo ->
            if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
                val uploadInfo = UploadMessageParams.Builder()
                        .setvGroupID(selrofenConvo.getVGroupID())
                        .setRecipients(selrofenConvo.getAllUsers())
                        .setTtl(selrofenConvo.getTTL())
                        .setBor(selrofenConvo.getBurnOnRead())
                        .build()

                val expirationInSeconds: Long = 0

                UploadMessageService.sendLocationMessage(context, uploadInfo, location.latitude, location.longitude, expirationInSeconds)
            } else {
                view?.showLimitedGuestAccessAlert()
            }
        }
    }

    /**
     * The click handlers below share one rule: the action goes ahead when the session is not a
     * guest or the room has group-license users, and otherwise the limited-access alert is shown.
     */
    fun onAttachmentButtonClicked() {
        Timber.i("Attachment button clicked")
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            view?.showAttachmentSelectDialog()
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }

    fun onOverflowMarkdownButtonClicked() {
        Timber.i("OverflowMarkdown button clicked")
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            view?.showOverflowMarkdownSelectDialog()
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }
    fun onOverflowTimerButtonClicked() {
        Timber.i("OverflowTimer button clicked")
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            view?.showOverflowTimerSelectDialog()
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }
    /**
     * The dialog receives the current TTL plus the bounds computed for this conversation.
     * onExpirationSelected checks the chosen value against the same bounds again.
     */
    fun onExpirationButtonClicked() {
        Timber.i("Expiration button clicked")
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            getConvo()?.let {
                Timber.i("Showing view expiration dialog with min: ${getMinAllowedExpiration(it)}, max: ${getMaxAllowedExpiration(it)}")
                view?.showExpirationDialog(it.getTTL(), getMinAllowedExpiration(it),
                        getMaxAllowedExpiration(it))
            }
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }

    fun onBurnOnReadButtonClicked() {
        Timber.i("BurnOnRead button clicked")
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            getConvo()?.let {
                Timber.i("Showing view burn on read dialog with min: ${getMinAllowedBurnOnRead(it)}, max: ${getMaxAllowedBurnOnRead(it)}")
                view?.showBurnOnReadDialog(it.getBurnOnRead(), getMinAllowedBurnOnRead(it),
                        getMaxAllowedBurnOnRead(it))
            }
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }

    /**
     * Values outside min..max or equal to the current TTL are ignored. A DM stores the TTL locally
     * and refreshes. Other rooms go through a CHANGE_PROPERTIES operation, whose result event
     * dismisses the progress dialog in handleSecureRoomManagerEvent. A secure room where self's
     * isMember is true is refused.
     */
    fun onExpirationSelected(value: Long) {
        Timber.i("Expiration value selected")
        getConvo()?.let { selrofenConversation ->
            val min = getMinAllowedExpiration(selrofenConversation)
            val max = getMaxAllowedExpiration(selrofenConversation)
            if (value in min..max) {
                Timber.d("Value is within the valid range")
                if (value != selrofenConversation.getTTL()) {
                    Timber.d("Value was updated")
                    if (selrofenConversation.getRoomType() == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                        Timber.i("Applying value locally to private chat")
                        selrofenConversation.setTTL(value)
                        conversationRepository.add(selrofenConversation)
                        refreshConversation()
                    } else if (selrofenConversation.getRoomType() != SelrofenConvo.RoomType.SECURE_ROOM || !selrofenConversation.getSelfUser().isMember()) {
                        view?.showProgressDialog(null)
                        val roomOperation = SecureRoomManager.RoomOperation.Builder()
                                .apply {
                                    vGroupID = selrofenConversation.getVGroupID()
                                    operation = SecureRoomManager.Operation.CHANGE_PROPERTIES
                                    ttl = value
                                    // For a group conversation the operation is addressed only to
                                    // self.
                                    if (selrofenConversation.getRoomType() == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
                                        val selfUser = selrofenConversation.getSelfUser()
                                        recipients = arrayListOf(selfUser)
                                    }
                                }
                                .build()
                        Timber.i("Applying expiration change")
                        secureRoomManager.processRoomOperationEvent(roomOperation)
                    } else {
                        Timber.e("User is not allowed to update this value because of membership")
                    }
                }
            } else {
                Timber.e("Value $value is outside the valid range. min: ${getMinAllowedExpiration(selrofenConversation)}, max: ${getMaxAllowedExpiration(selrofenConversation)}")
            }
        }
    }

    /**
     * Same flow as onExpirationSelected but for burn-on-read: range check, local write for DMs, a
     * room operation carrying bor for the others, and the same membership refusal for secure
     * rooms.
     */
    fun onBurnOnReadSelected(value: Long) {
        Timber.i("BurnOnRead value selected")
        getConvo()?.let { selrofenConversation ->
            val min = getMinAllowedBurnOnRead(selrofenConversation)
            val max = getMaxAllowedBurnOnRead(selrofenConversation)
            if (value in min..max) {
                Timber.d("Value is within the valid range")
                if (value != selrofenConversation.getBurnOnRead()) {
                    if (selrofenConversation.getRoomType() == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                        Timber.i("Applying value locally to private chat")
                        selrofenConversation.setBurnOnRead(value)
                        conversationRepository.add(selrofenConversation)
                        refreshConversation()
                    } else if (selrofenConversation.getRoomType() != SelrofenConvo.RoomType.SECURE_ROOM || !selrofenConversation.getSelfUser().isMember()) {
                        view?.showProgressDialog(null)
                        val roomOperation = SecureRoomManager.RoomOperation.Builder()
                                .apply {
                                    vGroupID = selrofenConversation.getVGroupID()
                                    operation = SecureRoomManager.Operation.CHANGE_PROPERTIES
                                    bor = value
                                    if (selrofenConversation.getRoomType() == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
                                        val selfUser = selrofenConversation.getSelfUser()
                                        recipients = arrayListOf(selfUser)
                                    }
                                }
                                .build()
                        Timber.i("Applying burn on read change")
                        secureRoomManager.processRoomOperationEvent(roomOperation)
                    } else {
                        Timber.e("User is not allowed to update this value because of membership")
                    }
                }
            } else {
                Timber.e("Value $value is outside the valid range. min: ${getMinAllowedBurnOnRead(selrofenConversation)}, max: ${getMaxAllowedBurnOnRead(selrofenConversation)}")
            }
        }
    }

    /**
     * Null when the conversation is gone, so the caller can tell that apart from an empty list.
     */
    fun generateMentionList(): List<UserMention>? {
        val convo = getConvo() ?: return null
        Timber.d("Generating user mentions list")
        return UserMention.getUserMentions(context, convo.getAllUsers())
    }

    fun initiateCall() {
        callStartHelper.initiateCall()
    }

    /**
     * With drafts disabled, any saved draft is cleared instead. An unchanged draft, or clearing a
     * null or empty draft to empty, causes no repository write.
     */
    fun updateDraft(draft: String) {
        if (!PreferenceUtil.areDraftsEnabled(context)) {
            clearDraft()
            return
        }

        getConvo()?.let {
            if (it.getCurrentDraft() != draft) {
                if (it.getCurrentDraft().isNullOrEmpty() && draft.isEmpty()) {
                    return@let
                }

                it.setCurrentDraft(draft)
                conversationRepository.add(it)
            }
        }
    }

    /**
     * Writes an empty draft back unconditionally, even when none was stored.
     */
    fun clearDraft() {
        getConvo()?.let {
            it.setCurrentDraft("")
            conversationRepository.add(it)
        }
    }

    fun hasCrossBoundaryUsers(): Boolean {
        val conversation = getConvo() ?: return false

        return conversation.getAllUsers().any { convoUser ->
            convoUser.getUser().isCrossBoundary()
        }
    }

    /**
     * Queues DEBUG_MESSAGE_BATCH + 1 numbered texts, 0 through 20 with the constant at 20. With
     * send false, setSaveOnly(true) is passed for each message.
     */
    fun sendDebugMessageBatch(send: Boolean = false) {
        getConvo()?.let {
            repeat(DEBUG_MESSAGE_BATCH + 1) { i ->
                val uploadInfo = UploadMessageParams.Builder()
                        .setvGroupID(it.getVGroupID())
                        .setRecipients(it.getAllUsers())
                        .setTtl(it.getTTL())
                        .setBor(it.getBurnOnRead())
                        .setSaveOnly(!send)
                        .build()

                UploadMessageService.sendTextMessage(context, uploadInfo, String.format(Locale.US, "Automated Message: %d", i),
                        PreferenceUtil.getMarkdownVersion(context))
            }
        }
    }

    /**
     * Paging is blocked during search. The first load on an empty list with unread messages clears
     * the one-time flag and jumps to the first unread instead of loading the newest page.
     */
    override fun loadNextPage() {
        if (mSearching) {
            Timber.e("Cannot load pages while search is active")
            return
        }

        // If there are no messages, see if we need to scroll to the oldest unread message.
        if (messages.isEmpty() && shouldScrollToOldestUnread) {
            Timber.d("Loading up to last read message")
            shouldScrollToOldestUnread = false
            view?.onStartLoadingPage()
            scrollToFirstUnreadMessage()
            return
        }

        super.loadNextPage()
    }

    override fun refreshMessages() {
        if (mSearching) {
            Timber.e("Cannot refresh messages while search is active")
            return
        }

        super.refreshMessages()
    }

    /**
     * True only when some moderator of the conversation is a bot.
     */
    fun hasBotMods() = getConvo()?.let {
            it.getAllUsers()
                    .any { convoUser ->
                        convoUser.isMaster() && convoUser.getUser().isBot()
                    }
        } ?: false

    /**
     * Bot members count only outside DMs, so a DM with a bot gives false.
     */
    fun hasBotMembers() = getConvo()?.let {
        it.getAllUsers().any { convoUser -> convoUser.getUser().isBot() } && !it.isPrivateChat()
    } ?: false

    /**
     * Always false in guest mode, even if out-of-network members are present.
     */
    fun hasExternalMembers() = (getConvo()?.let {
        !sessionManager.isGuestMode() && it.getAllUsers().any { convoUser -> !convoUser.getUser().isInNetwork() }
    }) ?: false

    /**
     * Unlike hasExternalMembers, this ignores guest mode but excludes guest users.
     */
    fun hasNonGuestExternalMembers(): Boolean {
        return getConvo()?.let {
            it.getAllUsers().any { convoUser -> !convoUser.getUser().isInNetwork() && !convoUser.getUser().isGuestUser() }
        } ?: false
    }

    fun hasRoomGroupLicenseUsers() = getConvo().hasRoomGroupLicenseUsers()

    /**
     * The flag is set before the list is cleared, so nothing that arrives in between can reload
     * the normal messages.
     */
    fun startSearch() {
        Timber.i("Starting search and emptying list")
        mSearching = true
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.ClearMessages))
    }

    /**
     * Shows loading, then emits a SearchUnacknowledgedError update with empty strings through the
     * same message update stream as the other list changes.
     */
    fun lookupUnacknowledgedMessages() {
        view?.onStartLoadingPage()
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.SearchUnacknowledgedError, "", ""))
    }

    /**
     * Leaves search mode and stores the chosen message id in searchMessageID for the next load.
     * The view is then told to close search on that message.
     */
    override fun selectSearchedMessage(messageModel: MessageModel) {
        Timber.i("Scheduling loading page of messages for vGroupID: ${vGroupID}")
        mSearching = false
        searchMessageID = messageModel.messageID
        view?.onStartLoadingPage()
        view?.dismissSearch(messageModel.messageID)
    }

    /**
     * The flag is cleared first so the batch load is not blocked; then the search results are
     * cleared and a fresh batch is requested, in that order.
     */
    fun stopSearch() {
        Timber.i("Stopping search mode")
        mSearching = false

        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.ClearMessages))

        Timber.d("Loading batch")
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.LoadBatch))
    }

    /**
     * Shows the limited guest UI only for an existing conversation with no group-license users. It
     * never hides the UI.
     */
    private fun updateGuestUserBlockUI() {
        getConvo()?.let {
            if (sessionManager.isGuestMode() && !hasRoomGroupLicenseUsers()) {
                Timber.i("Convo has no licensed users, showing restricted UI if it's not already visible")
                view?.showLimitedGuestAccessUI()
            }
        }
    }

    /**
     * Config changes can alter Guard, drafts and the menu, so the conversation and options menu
     * are both refreshed before the base handler runs.
     */
    @Subscribe
    internal fun onSelrofenConfigEvent(event: SelrofenConfig.Event) {
        Timber.i("SelrofenConfig event received")
        view?.refreshConversation()
        view?.refreshOptionsMenu()
        super.handleSelrofenConfigEvent(event)
    }

    @Subscribe
    internal fun onAudioMessageDeleteEvent(event: AudioMessageDeleteEvent) {
        if (event.vGroupId == vGroupID) {
            super.handleAudioMessageDeleteEvent(event.guid)
        }
    }

    @Subscribe
    internal fun onPendingActionUpdateEvent(event: PendingActionUpdateEvent) {
        super.handlePendingActionUpdateEvent(event)
    }

    /**
     * UI work for this conversation runs even while searching. Only the base list update and the
     * call banner are skipped in search mode.
     */
    @Subscribe
    override fun handleDownloadMessageServiceEvent(event: MessageDownloadManager.Event) {
        if (event.success && event.message != null) {
            getConvo()?.let {
                if (event.message.getVGroupId() == vGroupID) {
                    runOnUiThread {
                        checkTransitiveKeys()
                        // An incoming key-validation message that is a reply is deleted locally,
                        // and the legacy verification dialog is shown.
                        if (event.message.isInbox() && event.message.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION) {
                            if (event.message.getVideoVerificationMessage().isReply) {
                                event.message.delete()
                                view?.showLegacyVerificationDialog()
                            }
                        }
                        // With TalkBack active, each received message of a known class is
                        // announced by toast.
                        if(with(ViewUtil) { context.isTalkbackActive() } && event.message.isInbox()){
                            showMessageDownloadAccessibilityToast(event.message.getMsgClass())
                        }
                    }
                }
            }
        }

        if (mSearching) {
            Timber.e("Ignoring download event because search is active")
            return
        }
        if (event.success && event.message?.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            updateCallInProgressBanner()
        }
        super.handleDownloadMessageServiceEvent(event)
    }

    /**
     * As with downloads, the banner, coach mark and toast work always runs, while the list update
     * and call banner check are skipped during search.
     */
    @Subscribe
    override fun handleUploadMessageServiceEvent(event: UploadMessageService.Event) {
        runOnUiThread {
            checkTransitiveKeys()
            if (event.success) {
                showOutboxReactionCoachmarkPending = true
                if (PreferenceUtil.shouldShowReactionMessageCoachMarks(context)) {
                    // The coach mark needs both the preference and an outbox message whose state
                    // is already sent.
                    if (event.outbox.getSentState() == SelrofenMessage.SentState.SENT) {
                        showOutboxReactionCoachmark = true
                        view?.startCoachMarks()
                    }
                }
                if(with(ViewUtil) { context.isTalkbackActive() } && event.state == UploadState.UPLOAD){
                    showMessageUploadAccessibilityToast(event.outbox?.getMsgClass())
                }
            } else {
                // Among failed uploads, only an edit whose content actually changed shows the edit
                // error dialog. Other failures are left to the base handler.
                when (event.outbox?.msgClass) {
                    SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT -> {
                        val edit = getMessage(event.outbox)
                        if (edit.isContentEdited) {
                            showEditMessageError()
                        }
                    }
                    else -> { }
                }
            }
        }

        if (mSearching) {
            Timber.e("Ignoring upload event because search is active")
            return
        }

        if (event.success && event.outbox?.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            updateCallInProgressBanner()
        }
        super.handleUploadMessageServiceEvent(event)
    }

    /**
     * Every operation event for this conversation dismisses the progress dialog shown by the timer
     * handlers, whether it succeeded or failed. The base handler also runs only for this
     * conversation.
     */
    @Subscribe
    override fun handleSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        getConvo()?.let {
            if (event.roomOperation?.vGroupID == it.getVGroupID()) {
                Timber.i("SecureRoomManager event received for this convo: ${event.roomOperation?.operation?.name}")
                view?.dismissProgressDialog()
                view?.refreshConversation()
                if(event.roomOperation?.operation == SecureRoomManager.Operation.CHANGE_PROPERTIES){
                    val control = getControl(event.message)
                    if(control.actionCase == MessageProto.MessageBody.Control.ActionCase.UPDATE){
                        // The settings coach mark starts only for a file-vault change sent by self
                        // from this same app id, while the pinned-files preference still allows
                        // it.
                        if(control.update.changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT) && PreferenceUtil.shouldShowPinnedFilesCoachMarks(context) && event.message.getSender().isSelf()){
                            if(event.message.senderApp?.serverAppID == App.getAppContext().sessionManager.activeSession?.appID){
                                showSettingCoachmark = true
                                view?.startCoachMarks()
                            }
                        }
                    }
                }
                super.handleSecureRoomManagerEvent(event)
            }
        }

        // This second part reacts only to successful operations on this vGroupID.
        val roomOperationEvent = event.roomOperation
        if (event.success && roomOperationEvent?.vGroupID == vGroupID) {
            when (roomOperationEvent?.operation) {
                SecureRoomManager.Operation.CHANGE_MEMBERSHIP -> {
                    // Self is treated as removed when the removed users include self's server
                    // hash. Then the removal dialog is shown instead of a refresh.
                    val isSelfRemoved = roomOperationEvent.removedUsers.find {
                        it.getServerIDHash() == SelrofenUser.getSelfUser().getServerIdHash()
                    } != null
                    if (isSelfRemoved) {
                        showYouBeenRemovedDialog()
                    } else {
                        view?.refreshConversation()
                        checkGuardChatBlockers()
                    }
                    if(hasBotMembers() && PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_bot_mods_coachmarks)) {
                        showBotModCoachmark = false
                    }
                    if(hasExternalMembers() && PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_external_member_coachmarks)) {
                        showExternalMemberCoachmark = true
                    }
                    runOnUiThread {
                        updateGuestUserBlockUI()
                    }
                }
                SecureRoomManager.Operation.DELETE_ROOM -> {
                    showRoomDeletedDialog()
                }
                SecureRoomManager.Operation.LEAVE_ROOM -> {
                    runOnUiThread {
                        view?.refreshConversation()
                        updateGuestUserBlockUI()
                    }
                }
                SecureRoomManager.Operation.CHANGE_PROPERTIES -> {
                    checkGuardChatBlockers()
                    if(hasBotMembers() && PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_bot_mods_coachmarks)) {
                        showBotModCoachmark = false
                    }
                }
                else -> {
                    Timber.d("Ignoring operation: ${roomOperationEvent?.operation?.name}")
                }
            }
        }
    }

    /**
     * Both translation events pass the updated message to the same base update.
     */
    @Subscribe
    fun handleTranslationEvent(event: TranslationEvent) {
        Timber.d("TranslationEvent received handleTranslationEven ${event.state} and : ${event.message.translationState}")
        super.handleTranslationUpdateEvent(event.message)
    }

    @Subscribe
    fun handleTranslationDeletionEvent(event: TranslationDeletionEvent) {
        Timber.d("TranslationEvent received handleTranslationDeletion ${event.message.translationState}")
        super.handleTranslationUpdateEvent(event.message)
    }

    @Subscribe
    internal fun onContactBackupEvent(event: SelrofenContactMan.ContactBackupEvent) {
        Timber.i("ContactBackupEvent event received")
        view?.refreshConversation()
        super.handleContactBackupEvent(event)
    }

    /**
     * Device sync events are passed on only for this conversation, and only while it exists.
     */
    @Subscribe
    internal fun onDeviceSyncEvent(event: DeviceSyncEvent) {
        Timber.i("DeviceSyncEvent event received")
        getConvo()?.let {
            if (event.getVGroupID() == it.getVGroupID()) {
                super.handleDeviceSyncEvent(event)
            }
        }
    }
    /**
     * Events for other aliases leave the request waiting. A failure or a matching alias ends it;
     * sendWhenReady goes into this conversation first, and then the DM opens only if the hash also
     * matches.
     */
    @Subscribe
    internal fun onSearchContactServiceEvent(event: SearchContactService.Event) {
        Timber.i("SearchContactEvent event received")
        waitingConvoInfo?.let {
            if(!event.success || (event.result.alias == it.userAlias)) {
                waitingConvoInfo = null
                it.sendWhenReady?.let { message ->
                    sendMessage(message, emptyList())
                }
                if(event.success && event.result.serverIDHash == it.userServerId) {
                    startConvoWithSearchResult(event.result, it)
                } else {
                    showInvalidDMUser()
                }
            }
        }
    }

    /**
     * An unknown user is created locally from the search result's alias, username, network id and
     * bot flag. The DM is refused when verification is required and the user is unverified, or
     * when the user is blocked or self.
     */
    private fun startConvoWithSearchResult(result: SearchResult, info: ConvoUserStart) {
        var user = SelrofenUser.getUserWithServerIDHash(result.serverIDHash)
        if(user==null) {
            user = SelrofenUser.createNewUserWithAlias(result.alias)
            if(!(result.username.isNullOrEmpty())) {
                user.setUserName(result.username)
            }
            user.setNetworkID(result.networkID)
            user.setIsBot(result.isBot)
        }
        if (SelrofenConfig.getVerificationMode() == VerificationMode.REQUIRED && !user.isVerified()) {
            showInvalidDMUser()
        } else {
            if (!user.isBlocked() && !user.isSelf()) {
                // The callback closes the progress dialog opened by the DM button and opens the
                // new conversation with the stored first text.
                ConversationActivity.startConvoCallback(context, user) {
                    view?.dismissProgressDialog()
                    view?.openConversation(it, info.initialConvoText)
                }
            } else {
                showInvalidDMUser()
            }
        }
    }

    /**
     * Only closes the progress dialog opened by the DM button, on the UI thread.
     */
    private fun showInvalidDMUser(){
        runOnUiThread {
            view?.dismissProgressDialog()
        }
    }

    /**
     * Rebuilds the whole header state from the current conversation. A missing conversation closes
     * the screen instead.
     */
    fun refreshConversation() {
        Timber.i("Refreshing conversation")
        if (getConvo() == null) {
            Timber.e("Convo is null, exiting screen")
            view?.exitScreen()
            return
        }

        getConvo()?.let {
            // A DM shows the partner's shown name; rooms and groups show their own name.
            val title = if (it.isPrivateChat()) {
                it.getOneToOneUser().getUser().getShownName(context)
            } else {
                it.getName()
            }

            val messageHint = it.getExpirationHint(context, SelrofenConfig.getMaxEnvelopeTTL(),
                    SelrofenConfig.getMaxBurnOnReadTTL())
            val draft = if(PreferenceUtil.areDraftsEnabled(context)) it.getCurrentDraft() else null
            // All three timer controls are enabled outside secure rooms, and inside one only for a
            // master.
            val enableExpiration = !it.isSecureRoom() || it.getMasters().contains(it.getSelfUser())
            val enableOverflowTimerButton = !it.isSecureRoom() || it.getMasters().contains(it.getSelfUser())
            val enableBurnOnRead = !it.isSecureRoom() || it.getMasters().contains(it.getSelfUser())
            // Only secure rooms get a header. Its last argument is true when self is the sole
            // master, for example masters [self] gives true and masters [self, B] gives false.
            val roomHeader: RoomHeaderModel? = if (it.isSecureRoom()) {
                val selfIsMaster = it.getMasters().contains(it.getSelfUser())
                RoomHeaderModel(
                        it.getVGroupID(),
                        it.getName(),
                        it.getDescription(),
                        it.getTTL(),
                        it.getBurnOnRead(),
                        selfIsMaster,
                        selfIsMaster && it.getMasters().size == 1)
            } else null

            // Example: a DM with an external partner gives 1, and a group of 5 with 2
            // out-of-network members gives 2.
            val outOfNetworkUsers = if(it.isPrivateChat() && !it.getOneToOneUser().getUser().isInNetwork()) {
                // External user PM
                1
            } else {
                it.getAllUsers().filter{ convo-> !convo.getUser().isInNetwork()}.size
            }

            // Shown when there is more than one member and self is the only master, for example 4
            // members with self as sole master.
            val showAddModeratorBanner = it.getAllUsers().size>1 && it.getMasters().size == 1 && it.getMasters().contains(it.getSelfUser())

            view?.showAddModeratorsBanner(showAddModeratorBanner)

            val guestMode = sessionManager.isGuestMode()
            val convoState: ConversationState = ConversationState(title, messageHint, draft ?: "",
                    enableExpiration, enableBurnOnRead, roomHeader, outOfNetworkUsers,enableOverflowTimerButton)
            Timber.d("Refreshing conversation state: $convoState")
            view?.refreshConversationState(convoState, guestMode)
            view?.refreshFloatingActionButtonState(it.getUnreadMentionMessageCount(),it.getUnreadMessageCount(), it.getUnacknowledgedMessageCount())
            // With Guard off, the subtitle and the coach mark flags wait four seconds on the first
            // refreshes. Every refresh made before the first timer fires adds another timer to
            // activeUIBag.
            if(!SelrofenConfig.isGuardEnabled) {
                if (!toolbarDelayCompleted) {
                    activeUIBag.addAll(Completable.timer(4000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            view?.updateToolbarSubtitle(getConvo(), guestMode)
                            showBotModCoachmark = PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_bot_mods_coachmarks)
                            showExternalMemberCoachmark = !guestMode && PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_external_member_coachmarks)
                            view?.startCoachMarks()
                            toolbarDelayCompleted = true
                        }
                    )
                }
            }
            // Once the delay has passed, each refresh updates the subtitle and coach mark flags at
            // once. External-member marks are never enabled in guest mode.
            if(toolbarDelayCompleted){
                view?.updateToolbarSubtitle(getConvo(), sessionManager.isGuestMode())
                showBotModCoachmark = PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_bot_mods_coachmarks)
                showExternalMemberCoachmark = !guestMode && PreferenceUtil.shouldShowCoachmarks(context, R.string.pref_key_external_member_coachmarks)
                view?.startCoachMarks()
            }
            val containsExternal = !guestMode && it.getAllUsers().any { convoUser -> !convoUser.getUser().isInNetwork() }
            view?.updateToolbarTitleIcon(containsExternal, title)
            refreshUserActivityIndicator(it)
        }
    }

    /**
     * Rebuilds the activity map from the session's manager for every non-self member. Members with
     * no current activity are removed, and the view gets the full map.
     */
    private fun refreshUserActivityIndicator(selrofenConvo: SelrofenConvoInterface) {
        userActivities.clear()
        selrofenConvo.getAllUsers().filter { !it.getUser().isSelf() }.forEach {
            val activeSession = sessionManager.activeSession
            val userActivityType =
                activeSession?.userActivityManager?.getUserActivity(it.getVGroupID(), it.getServerIDHash())
            userActivityType?.let { type -> userActivities[it.getUser()] = (type) }
                    ?: userActivities.remove(it.getUser())
        }
        view?.updateUserActivityIndicator(userActivities)
    }

    /**
     * Hands the view this room's id and the hashes of its current masters, used as the starting
     * list.
     */
    fun addModerators() {
        val convo = getConvo()
        convo?.let {
            val userList = ArrayList<String>()
            it.getAllUsers().filter {  user ->
                user.isMaster()
            }.forEach { muser ->
                userList.add(muser.getUser().getServerIdHash())
            }
            view?.addModerators(it.getVGroupID(),userList)
        }
    }

    /**
     * Blocks every user named in the spoof warning, then marks the conversation as validated. The
     * warning at attach then stops appearing.
     */
    fun onUserSpoofDialogBlock(users: List<SelrofenUserInterface>) {
        Timber.d("Blocking users: ${users.joinToString(transform = SpoofDialogAlias)}")
        users.forEach {
            it.setBlocked(true)
        }

        getConvo()?.let {
            val repository = conversationRepository
            Timber.i("Marking ${it.getVGroupID()} as validated")
            it.setDidValidateUsers(true)
            repository.add(it)
        }
    }

    /**
     * Cancelling also marks the conversation as validated, so the warning is shown only once
     * either way.
     */
    fun onUserSpoofDialogCancel() {
        getConvo()?.let {
            val repository = conversationRepository
            Timber.i("Marking ${it.getVGroupID()} as validated")
            it.setDidValidateUsers(true)
            repository.add(it)
        }
    }

    fun getShownNameInfo(): String {
        return getConvo().getShownNameInfo(context)
    }

    /**
     * Pressing OK refreshes the conversation, which leaves the screen if the conversation is gone.
     */
    private fun showYouBeenRemovedDialog() {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            view?.refreshConversation()
        }
        runOnUiThread {
            view?.showAlertDialog(context.getString(R.string.room_you_were_removed),
                "", true, context.getString(R.string.dialog_button_ok), listener)
        }
    }

    /**
     * Same OK behaviour as the removal dialog, with a separate title and message.
     */
    private fun showRoomDeletedDialog() {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            view?.refreshConversation()
        }
        runOnUiThread {
            view?.showAlertDialog(context.getString(R.string.dialog_title_notice),
                context.getString(R.string.room_was_deleted), true, context.getString(R.string.dialog_button_ok), listener)
        }
    }

    /**
     * Scrolling can change the unread counts, so the counts on the floating buttons are refreshed
     * after the base handling.
     */
    override fun onMessageListScrolled(firstVisibleItemPosition: Int) {
        super.onMessageListScrolled(firstVisibleItemPosition)
        getConvo()?.let {
            view?.refreshFloatingActionButtonState(it.getUnreadMentionMessageCount(),it.getUnreadMessageCount(), it.getUnacknowledgedMessageCount())
        }
    }

    /**
     * DMs never show the banner. Otherwise the newest call is looked up on io and wrapped in
     * Optional, because RxJava 3 cannot emit null; an empty result hides the banner.
     */
    private fun updateCallInProgressBanner() {
        if(getConvo() != null && getConvo()!!.isPrivateChat()){
            return
        } else {
            Single.just(vGroupID)
                .subscribeOn(Schedulers.io())
                .map { Optional(callStartHelper.getNewestCall()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it?.value?.let { call ->
                        view?.showCallInProgressBanner(true, call.getCallEventId())
                    } ?: view?.showCallInProgressBanner(false)
                },Timber::e).disposeBy(activeUIBag)
        }
    }

    /**
     * Only the switchboard status decides visibility. When disconnected, the banner is marked
     * recoverable when the device's network is up, and the login state is only logged.
     */
    private fun onRefreshNetworkBanner(switchboardStatus: ConnectionStatus, loginState: LoginManager.LoginState, networkStatus: NetworkStatus) {
        Timber.d("Refreshing network banner visibility. switchboardStatus: ${switchboardStatus.name} " +
                " loginState: ${loginState.name} " +
                " networkStatus: ${networkStatus.name}")
        when (switchboardStatus) {
            ConnectionStatus.CONNECTED -> view?.dismissNetworkStatusBanner()
            else -> view?.showOfflineStatusBanner(networkStatus == NetworkStatus.CONNECTED)
        }
    }

    /**
     * Only file, text and location messages get a TalkBack toast, both here for received messages
     * and below for sent ones.
     */
    private fun showMessageDownloadAccessibilityToast(msgClass:SelrofenMsgClass?){
        when (msgClass) {
            SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
                view?.showToast(context.getString(R.string.accessibility_attachment_received_toast_message))
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> {
                view?.showToast(context.getString(R.string.accessibility_text_received_toast_message))
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
                view?.showToast(context.getString(R.string.accessibility_location_received_toast_message))
            }
            else -> {}
        }
    }

    private fun showMessageUploadAccessibilityToast(msgClass:SelrofenMsgClass?){
        when (msgClass) {
            SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
                view?.showToast(context.getString(R.string.accessibility_attachment_sent_toast_message))
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> {
                view?.showToast(context.getString(R.string.accessibility_text_sent_toast_message))
            }
            SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
                view?.showToast(context.getString(R.string.accessibility_location_sent_toast_message))
            }
            else -> {}
        }
    }

    /**
     * Sends a CHANGE_ROLES operation with the selected users for this room. The result comes back
     * through handleSecureRoomManagerEvent.
     */
    fun onSelectedModeratorList(selectedModerators:ArrayList<SelrofenConvoUser>) {
        getConvo()?.let {
            val roomOperation = SecureRoomManager.RoomOperation.Builder()
                    .setvGroupID(getConvo()?.getVGroupID())
                    .setOperation(SecureRoomManager.Operation.CHANGE_ROLES)
                    .setUsers(selectedModerators)
                    .build()
            secureRoomManager.processRoomOperationEvent(roomOperation)
        }
    }

    override fun controlMessageClicked(messageID: String) {
        view?.showRoomHistory(messageID)
    }

    /**
     * With file management enabled, a file-vault settings update opens the conversation's file
     * directory at the path of its first action. With no action, or any other control message,
     * room history opens instead.
     */
    override fun controlMessageClicked(controlMessageModel: ControlMessageModel) {
        if (PreferenceUtil.isFileManagementEnabled(context) &&controlMessageModel.controlProto.update.changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT)) {
            val path = controlMessageModel.controlProto.update.fileVaultInfo.actionList.firstOrNull()
            if (path==null) {
                controlMessageClicked(controlMessageModel.messageID)
            } else {
                view?.openConversationFileDirectory(vGroupID,path.path)
            }
        } else {
            controlMessageClicked(controlMessageModel.messageID)
        }
    }

    /**
     * The four overrides below add the guest rule to the base actions: allowed when not a guest or
     * when the room has group-license users, otherwise the alert is shown.
     */
    override fun resendMessage(message: MessageModel) {
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            super.resendMessage(message)
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }

    override fun startEditing(message: MessageModel) {
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            super.startEditing(message)
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }

    override fun startReplying(message: MessageModel) {
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            super.startReplying(message)
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }

    override fun updateReaction(messageID: String, emoji: Emoji) {
        if (!sessionManager.isGuestMode() || hasRoomGroupLicenseUsers()) {
            super.updateReaction(messageID, emoji)
        } else {
            view?.showLimitedGuestAccessAlert()
        }
    }

    /**
     * The three block ids tell the view which Guard block to show or dismiss, and tell
     * onDismissedGuardChatBlock which flag to set.
     */
    companion object {
        private const val RECHECK_CALL_STATUS = 60L
        private const val DEBUG_MESSAGE_BATCH = 20
        private const val GUARD_BLOCK_ID_SECURITY_LEVEL = 1
        private const val GUARD_BLOCK_ID_BOT = 2
        private const val GUARD_BLOCK_ID_USER_CLASSIFICATION = 3
    }
}
