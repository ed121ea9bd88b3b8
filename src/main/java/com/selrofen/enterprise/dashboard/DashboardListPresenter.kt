/*
 * Keeps the dashboard's conversation list for the rooms and/or direct chats it is given, and
 * pushes a sectioned list plus a total unread count to an attached view. Repository callbacks, bus
 * events, profile refreshes and typing-activity changes all become UpdateActions on one shared
 * flow. A single coroutine collects that flow on IO, folds each action into a sorted working list,
 * and hands the built list to the view on Main. attachView starts that collector and registers the
 * listeners; detachView removes them and cancels the collector. Pin, leave and delete send room
 * operations and show a progress dialog, which is dismissed when a SecureRoomManager event with
 * the same vGroupID arrives.
 */
package com.selrofen.enterprise.dashboard

import android.content.Context
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.repository.Repository
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenFakeControlMessage
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.activity.ConvoActivityListener
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.dashboard.adapter.DashboardDividerModel
import com.selrofen.enterprise.dashboard.adapter.DashboardHeaderModel
import com.selrofen.enterprise.dashboard.adapter.SelrofenConvoCompactModel
import com.selrofen.enterprise.dashboard.adapter.SelrofenConvoExtendedModel
import com.selrofen.enterprise.dashboard.adapter.SelrofenConvoModel
import com.selrofen.enterprise.messages.model.toMentions
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.useractivityindicator.isUserActivityFeatureEnabled
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.canDeleteConvo
import com.selrofen.enterprise.util.canLeaveConvo
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getRoomType
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.getText
import com.selrofen.enterprise.util.isCrossBoundary
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.proto.ConvoPrivatePropertiesProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Presenter for one dashboard list; listTypes picks which conversation kinds it shows and must not
 * be empty, because onFABClicked and the section header call first() on it.
 */
class DashboardListPresenter(internal val context: Context,
                             private val listTypes: List<ListType>,
                             private val convoRepository: ConvoRepository,
                             private val messageRepository: MessageRepository,
                             internal val sessionManager: SessionManager)
    : BasePresenter<DashboardListPresenter.View>(),
        Repository.RepositoryEventListener<SelrofenConvoInterface>,
        ConvoActivityListener {

    companion object {
        // Delay before the batched user activity subscription changes are sent
        internal const val SUBSCRIPTION_BATCH_DELAY_MS = 3500L

        // We sort convos pinned first, then by last update timestamp
        private val convoSortByDateComparator = Comparator<SelrofenConvoModel> { c1, c2 ->
            when {
                // Pinned convos come first, then newer timestamps; for two unpinned convos stamped
                // 100 and 200, c1=100 returns 1, so 200 sorts ahead.
                c1.pinned && !c2.pinned -> -1
                !c1.pinned && c2.pinned -> 1
                // Larger timestamps sort earlier, giving newest-first order within each pinned
                // group.
                c1.lastUpdateTimestamp < c2.lastUpdateTimestamp -> 1
                c1.lastUpdateTimestamp > c2.lastUpdateTimestamp -> -1
                else -> 0
            }
        }

        // We sort convos with unread messages first, then pinned, then by conversation name
        private val convoSortByNameComparator = Comparator<SelrofenConvoModel> { c1, c2 ->
            when {
                // Unread state outranks pinned here, and ties fall through to the title's natural
                // ordering.
                c1.hasUnreadMessages && !c2.hasUnreadMessages -> -1
                !c1.hasUnreadMessages && c2.hasUnreadMessages -> 1
                c1.pinned && !c2.pinned -> -1
                !c1.pinned && c2.pinned -> 1
                else -> c1.title.compareTo(c2.title)
            }
        }
    }

    enum class ListType {
        ROOMS,
        DMS;

        /**
         * Maps the list kind to the room type passed to startRoomCreateFlow from the floating
         * action button.
         */
        fun toRoomType(): SelrofenConvo.RoomType =
                when (this) {
                    ROOMS -> SelrofenConvo.RoomType.SECURE_ROOM
                    DMS -> SelrofenConvo.RoomType.PRIVATE_CHAT
                }
    }

    enum class SortMode(val value: Int) {
        TIME(0),
        NAME(1);

        companion object {
            @JvmStatic
            fun fromValue(value: Int): SortMode {
                // Unknown stored values fall back to TIME, e.g. fromValue(1) gives NAME while
                // fromValue(7) gives TIME.
                return values().firstOrNull { it.value == value } ?: TIME
            }
        }
    }

    /**
     * Callbacks the presenter drives; every call is made on the main thread, through
     * withContext(Dispatchers.Main), Rx observeOn or runOnUiThread.
     */
    interface View : BaseView {
        val dashboardPresenter: DashboardPresenter?

        fun onDashboardListUpdated(data: List<Any>)
        fun setSelectedConvo(vGroupID: String?)
        fun updateUnreadIndicator(unreadCount: Int)
        fun showConvoOptionsDialog(convo: SelrofenConvoModel, isOnCall: Boolean, canLeave: Boolean, canDelete: Boolean)
        fun showClearAllConfirmation()
        fun updateFAB(guestMode: Boolean)
        fun showGuestUserAlert(email: String?)
        fun updateEmptyView(title: CharSequence, message: CharSequence, guestMode: Boolean)
        fun refreshMode(isGuestMode: Boolean)
    }

    /**
     * Set when markAllConvosRead completes while no view is attached, so the next attachView can
     * dismiss the progress dialog.
     */
    private var needsProgressDismissal = false
    /**
     * vGroupID of the latest pin, leave or delete request; only one is tracked, so a second
     * request replaces the first before its result arrives.
     */
    internal var pendingActionVGroupID: String? = null

    /**
     * Fallback author for a group whose last visible message is missing.
     */
    private val selfUser: SelrofenUserInterface by lazy { SelrofenUser.getSelfUser() }

    /**
     * Working list that processUpdateAction folds each action into and re-sorts; its order carries
     * over from one action to the next.
     */
    private val updatedConvos = ArrayList<SelrofenConvoModel>()
    /**
     * Read on every rebuild to choose the comparator; changed only through setSortingMode.
     */
    private var sortMode = SortMode.TIME
    /**
     * Chooses compact or extended models in toSelrofenConvoModel; models built before a change
     * keep their old class until a refresh rebuilds them.
     */
    private var useCompactUI = false

    // Manages the batched sending of SUBSCRIBE/UNSUBSCRIBE messages for typing indicators
    private val subscriptionBatcher: UserActivitySubscriptionBatcher =
        UserActivitySubscriptionBatcher()

    // Coroutine resources for the event loop
    private val supervisorJob = SupervisorJob()
    /**
     * The supervisor keeps one failed child from cancelling the scope, and detachView cancels only
     * the children, so the scope can launch again on the next attach.
     */
    private val coroutineScope = CoroutineScope(supervisorJob + Dispatchers.IO)

    // The flow for moving convo updates through the event loop.
    // Updates to the list happen through this flow to ensure
    // that all updates to the list are processed serially.
    private val convoUpdateFlow = MutableSharedFlow<UpdateAction>(extraBufferCapacity = Int.MAX_VALUE)

    /**
     * Loads the saved preferences without writing them back or emitting a refresh, since no
     * collector exists yet.
     */
    init {
        // Find out their preferred sort mode (default to TIME)
        val pref = PreferenceUtil.getDashboardSortingPreference(context)
        // The private overload is used here; it changes state only if the saved mode differs from
        // the TIME default.
        setSortingMode(pref, attachedToView = false, savePref = false)

        // Same pattern as sorting: the field starts false, so only a saved true changes it here.
        val useCompactUI = PreferenceUtil.useCompactDashboardUI(context)
        setUseCompactUI(useCompactUI, attachedToView = false, savePref = false)
    }

    /**
     * Order matters: the collector starts before the repository listener is added, and its opening
     * REFRESH reads the current repository state, so no convo is missed.
     */
    override fun attachView(view: View) {
        super.attachView(view)
        Timber.i("Attaching view")

        // Paired with App.unsubscribe in detachView; the @Subscribe handlers below, including the
        // sticky room event, depend on it.
        App.subscribe(this)

        // Refresh the convo list first.
        startConvoUpdateThread()

        // From here, adds, updates and removals arrive through onItemAdded, onItemUpdated and
        // onItemRemoved as UPDATE or DELETE actions.
        convoRepository.addEventListener(this)

        // Draw currently selected item
        view.setSelectedConvo(view.dashboardPresenter?.getShownConversationId())

        // Each profile refresh event triggers a full rebuild; the subscription is disposed with
        // activeUIBag.
        RefreshUserProfileService.userProfileEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onRefresh()
                }, { Timber.e(it) }).disposeBy(this.activeUIBag)

        // Catches a markAllConvosRead completion that arrived while detached.
        if (needsProgressDismissal) {
            view.dismissProgressDialog()
        }

        // Guest mode changes the empty-state text, the list mode and the floating action button.
        val guestMode = sessionManager.isGuestMode()

        val conversationEmptyTitle = SelrofenEnterpriseUtil.getConversationEmptyTitle(context, guestMode)
        val conversationEmptyMessage = SelrofenEnterpriseUtil.getConversationEmptyMessage(context, guestMode)

        view.refreshMode(guestMode)

        view.updateEmptyView(conversationEmptyTitle, conversationEmptyMessage, guestMode)
        view.updateFAB(guestMode)

        // Routes typing-activity changes to onConvoActivityChanged; the listener is removed again
        // in detachView.
        sessionManager.activeSession?.userActivityManager?.addConvoActivityListener(this)
    }

    /**
     * Undoes attachView; processing stops, so changes made while detached are picked up by the
     * REFRESH on the next attach.
     */
    override fun detachView() {
        super.detachView()

        App.unsubscribe(this)

        convoRepository.removeEventListener(this)

        // Cancels the list collector and also any subscription batch job still in its delay, since
        // both run in this scope.
        supervisorJob.cancelChildren()

        // Don't forget to stop listening to convo activity updates.
        sessionManager.activeSession?.userActivityManager?.removeConvoActivityListener(this)
    }

    /**
     * Launches the one collector that serialises every list change; it is called from attachView.
     */
    private fun startConvoUpdateThread() {
        Timber.i("Starting convo update thread")

        // Logs a failure instead of crashing the app, but a thrown exception ends this collector
        // until the next attach.
        val handler = CoroutineExceptionHandler { _, throwable ->
            Timber.e(throwable)
        }

        // The collect lambda handles one action at a time, so updatedConvos is never changed by
        // two actions at once.
        coroutineScope.launch(handler) {
            // The REFRESH emitted in onSubscription runs only after the collector is attached, so
            // the first list is built even if no repository event arrives. The flow has no
            // replay and buffers only for collectors it has, so actions emitted before this
            // collector exists are not buffered for it.
            convoUpdateFlow.asSharedFlow()
                    .onSubscription { emit(UpdateAction(UpdateAction.Action.REFRESH)) }
                    .collect { updateAction: UpdateAction ->
                        val (list, unreadCount) = processUpdateAction(updateAction)
                        // The list is built on IO and only delivered on Main; view may be null if
                        // it detached in between.
                        withContext(Dispatchers.Main) {
                            view?.onDashboardListUpdated(list)
                            view?.updateUnreadIndicator(unreadCount)
                        }
                    }
        }
    }

    /**
     * Applies the next UpdateAction to the known conversations and builds
     * the list shown on the dashboard (headers, dividers and convo models).
     * Returns that list together with the total unread message count.
     */
    internal fun processUpdateAction(action: UpdateAction): Pair<ArrayList<Any>, Int> {
        // Example with listTypes [ROOMS]: pinned A, B with 3 unread, plain C gives unread header,
        // B, divider, pinned header, A, rooms header, C, and a count of 3 if A and C have none.
        Timber.d("Processing update action $action")

        when (action.action) {
            // Rebuilds every model, which is how sort or compact-mode changes reach convos that
            // are already listed; group conversations go with rooms.
            UpdateAction.Action.REFRESH -> {
                updatedConvos.clear()

                if (listTypes.contains(ListType.ROOMS)) {
                    updatedConvos.addAll(convoRepository.secureRoomList.map { it.toSelrofenConvoModel() })
                    updatedConvos.addAll(convoRepository.groupConversationsList.map { it.toSelrofenConvoModel() })
                }

                if (listTypes.contains(ListType.DMS)) {
                    updatedConvos.addAll(convoRepository.privateChatList.map { it.toSelrofenConvoModel() })
                }
            }
            UpdateAction.Action.UPDATE -> {
                // UPDATE and DELETE always carry a convo from emitUpdateAction, so the non-null
                // assertion holds for actions built there.
                val model = action.convo!!.toSelrofenConvoModel()

                // indexOf relies on SelrofenConvoModel equality matching the same convo across
                // rebuilds; if equality compared every field, an updated model would never match
                // and the convo would be appended twice.
                val index = updatedConvos.indexOf(model)

                // Replaces the model in place; its position is corrected by the sort below.
                if (index > -1) {
                    updatedConvos.removeAt(index)
                    updatedConvos.add(index, model)
                } else {
                    // A convo not yet known, such as one reported by onItemAdded, is appended.
                    updatedConvos.add(model)
                }
            }
            UpdateAction.Action.DELETE -> {
                // The model is built only so indexOf can find the matching entry; a convo not in
                // the list is ignored.
                val model = action.convo!!.toSelrofenConvoModel()

                val index = updatedConvos.indexOf(model)

                if (index > -1) {
                    updatedConvos.removeAt(index)
                }
            }
        }

        // The comparator is chosen on every call, so a mode change applies on the next action.
        val comparator = when (sortMode) {
            SortMode.TIME -> convoSortByDateComparator
            SortMode.NAME -> convoSortByNameComparator
        }

        // Sorting in place keeps updatedConvos ordered, and each section below keeps that order
        // because it is filled in list order.
        updatedConvos.sortWith(comparator)

        val newList = ArrayList<Any>()
        var unreadCount = 0

        // The count covers every convo, including pinned ones that are not shown in the unread
        // section.
        updatedConvos.forEach { model ->
            unreadCount += model.unreadMessageCount
        }

        val pinned = ArrayList<SelrofenConvoModel>()
        val unread = ArrayList<SelrofenConvoModel>()
        val normal = ArrayList<SelrofenConvoModel>()

        // Sort items into categories for display
        updatedConvos.forEach { model ->
            when {
                // Pinned wins over unread, so a pinned convo with unread messages stays in the
                // pinned section but still adds to unreadCount.
                model.pinned -> pinned.add(model)
                model.hasUnreadMessages -> unread.add(model)
                else -> normal.add(model)
            }
        }

        // Sort by unread messages first
        if (unread.size > 0) {
            // The unread header is built with showDot true.
            newList.add(DashboardHeaderModel(context.getString(R.string.dashboard_header_unread), true))
            newList.addAll(unread)

            // Add a divider here only if we have other items below us
            if (pinned.isNotEmpty() || normal.isNotEmpty()) {
                // Separates the unread block from pinned or other convos; with nothing below it,
                // no divider is added.
                newList.add(DashboardDividerModel())
            }
        }

        // Then by pinned star
        if (pinned.size > 0) {
            // Marks the pinned header when unread messages exist but no convo is in the unread
            // section, e.g. when only pinned convos have unread messages.
            val showDot = unreadCount > 0 && unread.isEmpty()

            newList.add(DashboardHeaderModel(context.getString(R.string.dashboard_header_pinned), showDot))
            newList.addAll(pinned)
        }

        // Then list everything else
        if (normal.size > 0) {
            // Only show these headers if necessary (otherwise this list
            // would have two similar headers as we have a DMS/Rooms header above this)
            // If list is still empty we know we're the only header, so skip it
            if (listTypes.size == 1 && newList.isNotEmpty()) {
                // Example: a DMS-only list with no unread or pinned convos gets no header, because
                // newList is still empty at this point.
                newList.add(DashboardHeaderModel(context.getString(if (listTypes.first() == ListType.ROOMS)
                    R.string.dashboard_header_rooms else R.string.dashboard_header_dms), false))
            }

            newList.addAll(normal)
        }

        return Pair(newList, unreadCount)
    }

    /**
     * isTyping is not used; rebuilding the model reads the current activity state, and a convo
     * missing from the repository is skipped.
     */
    override fun onConvoActivityChanged(vGroupId: String, isTyping: Boolean) {
        convoRepository.get(vGroupId)?.also {
            onItemUpdated(it)
        }
    }

    /**
     * Guests get the invite alert instead of room creation.
     */
    fun onFABClicked() {
        if (sessionManager.isGuestMode()) {
            // Prompt user with the official Selrofen alert
            sessionManager.activeSession?.username.let {
                if (it.isNullOrBlank()) {
                    Timber.e("Fab clicked in guest mode while email is blank!")
                    view?.showError(context.getString(R.string.error_generic))
                } else {
                    view?.showGuestUserAlert(it)
                }
            }
        } else {
            // The first list type decides whether a room or a private chat is created.
            view?.dashboardPresenter?.startRoomCreateFlow(listTypes.first().toRoomType(), false)
        }
    }

    /**
     * Opens the chosen convo in the dashboard and marks it selected in the list.
     */
    fun onConvoClicked(convoModel: SelrofenConvoModel) {
        // The user must be part of the membership to enter
        val isAllowedInChat = sessionManager.activeSession?.usernameHash.let { usernameHash ->
            val memberHashes = convoModel.users.map { it.serverIDHash }
            // With no username hash known, entry is allowed; otherwise the hash must match a
            // member's serverIDHash.
            usernameHash == null || memberHashes.contains(usernameHash)
        }

        if (!isAllowedInChat) {
            Timber.e("User is not allowed to enter the chat, they are not part of the membership")
            return
        }

        // Draw selected item
        view?.setSelectedConvo(convoModel.vGroupID)
        view?.dashboardPresenter?.showConversation(convoModel.vGroupID)
    }

    /**
     * Does nothing if the repository no longer has the convo.
     */
    fun onConvoLongClicked(convoModel: SelrofenConvoModel) {
        val convo = convoRepository.get(convoModel.vGroupID) ?: return

        // True only when a call is active for this same convo; a missing session or call manager
        // gives null, which == true turns into false.
        val isOnCall = sessionManager.activeSession?.callManager?.let { callManager ->
            callManager.isOnCall() && callManager.getActiveCallInfo()?.vGroupID == convo.vGroupID
        } == true

        view?.showConvoOptionsDialog(convoModel,
                isOnCall,
                canLeave = convo.canLeaveConvo(),
                canDelete = convo.canDeleteConvo())
    }

    /**
     * Public entry point; it saves the preference and rebuilds the list.
     */
    fun setUseCompactUI(useCompactUI: Boolean) {
        setUseCompactUI(useCompactUI, attachedToView = true, savePref = true)
    }

    /**
     * Example: switching from extended to compact writes the preference and emits a REFRESH, so
     * every model is rebuilt as a compact model.
     */
    private fun setUseCompactUI(isCompact: Boolean, attachedToView: Boolean = false, savePref: Boolean = true) {
        val shouldUpdate = useCompactUI != isCompact

        useCompactUI = isCompact

        if (shouldUpdate) {
            if (savePref) {
                PreferenceUtil.setUseCompactDashboardUI(context, isCompact)
            }

            if (attachedToView) {
                refreshConvos()
            }
        }
    }

    fun setSortingMode(sortMode: SortMode) {
        setSortingMode(sortMode, attachedToView = true, savePref = true)
    }

    /**
     * Setting the current mode again is a no-op: nothing is saved and no refresh is emitted.
     */
    private fun setSortingMode(mode: SortMode, attachedToView: Boolean = false, savePref: Boolean = true) {
        if (sortMode != mode) {
            sortMode = mode

            if (savePref) {
                PreferenceUtil.setDashboardSortingPreference(context, mode)
            }

            if (attachedToView) {
                refreshConvos()
            }
        }
    }

    /**
     * Stores the pin as a private room property sent only to the user's own account; the list
     * changes later, when the repository reports the updated convo.
     */
    fun updatePinConvo(convoModel: SelrofenConvoModel, pin: Boolean) {
        // Skips a request that would not change the pin state, so no progress dialog is left open.
        if (convoModel.pinned == pin) {
            return
        }

        val convo = convoRepository.get(convoModel.vGroupID) ?: return

        // Set before the operation is sent so the result event can be matched to this request.
        pendingActionVGroupID = convo.vGroupID

        view?.showProgressDialog(context.getString(
                if (convo.isPrivateChat) R.string.dialog_message_updating_convo
                else R.string.dialog_message_updating_room))

        val properties = ConvoPrivatePropertiesProto.ConvoPrivateProperties.newBuilder()
                .setPinned(pin)
                .build()

        val op = SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(convo.vGroupID)
                .setOperation(SecureRoomManager.Operation.CHANGE_PRIVATE_PROPERTIES)
                .setRecipients(listOf(convo.selfUser))
                .setPrivateProperties(properties)
                .build()

        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(op)
    }

    /**
     * Checks canLeaveConvo before acting, since the menu model may be stale.
     */
    fun leaveConvo(convoModel: SelrofenConvoModel) {
        val convo = convoRepository.get(convoModel.vGroupID) ?: return
        if (convo.canLeaveConvo().not()) {
            return
        }

        pendingActionVGroupID = convo.vGroupID

        view?.showProgressDialog(context.getString(R.string.dialog_message_leaving_room))

        val op = SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(convo.vGroupID)
                .setOperation(SecureRoomManager.Operation.LEAVE_ROOM)
                .build()

        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(op)
    }

    /**
     * Private chats and rooms are deleted through different senders, but both record
     * pendingActionVGroupID for the progress dismissal.
     */
    fun deleteConvo(convoModel: SelrofenConvoModel) {
        val convo = convoRepository.get(convoModel.vGroupID) ?: return
        if (convo.canDeleteConvo().not()) {
            return
        }

        pendingActionVGroupID = convo.vGroupID

        if (convo.isPrivateChat) {
            // Private chats are deleted a little different so don't use the
            // manager's logic here.
            view?.showProgressDialog(context.getString(R.string.dialog_message_deleting))
            UploadMessageService.sendDeletePrivateChatMessage(context, convo.vGroupID, "")
        } else {
            view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_room))

            val op = SecureRoomManager.RoomOperation.Builder()
                    .setvGroupID(convo.vGroupID)
                    .setOperation(SecureRoomManager.Operation.DELETE_ROOM)
                    .build()

            sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(op)
        }
    }

    fun onClearAllMessagesClicked() {
        view?.showClearAllConfirmation()
    }

    /**
     * Disposed with App.appBag rather than the view's bag, so the work finishes even if the view
     * detaches first.
     */
    fun markAllConvosRead() {
        Timber.i("Marking all messages as read from the UI")

        messageRepository.markAllConvosRead(App.appContext.appClock.currentTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showProgressDialog() }
                .doOnComplete { view?.dismissProgressDialog() ?: run { needsProgressDismissal = true } }
                .subscribe()
                .disposeBy(App.appBag)
    }

    /**
     * Every full-rebuild trigger goes through here as a REFRESH action.
     */
    private fun refreshConvos() {
        emitUpdateAction(UpdateAction.Action.REFRESH)
    }

    override fun onRefresh() {
        refreshConvos()
    }

    override fun onItemAdded(item: SelrofenConvoInterface) {
        onItemUpdated(item)
    }

    /**
     * Drops convos of a kind this list does not show; e.g. a DMS-only list ignores room updates.
     */
    override fun onItemUpdated(item: SelrofenConvoInterface) {
        if (listTypes.contains(ListType.DMS).not() && item.isPrivateChat) {
            return
        }

        if (listTypes.contains(ListType.ROOMS).not() && item.isPrivateChat.not()) {
            return
        }

        emitUpdateAction(UpdateAction.Action.UPDATE, item)
    }

    /**
     * Uses the same kind filter as onItemUpdated, so removals are only queued for convos this list
     * could contain.
     */
    override fun onItemRemoved(item: SelrofenConvoInterface) {
        if (listTypes.contains(ListType.DMS).not() && item.isPrivateChat) {
            return
        }

        if (listTypes.contains(ListType.ROOMS).not() && item.isPrivateChat.not()) {
            return
        }

        emitUpdateAction(UpdateAction.Action.DELETE, item)
    }

    /**
     * With no collector attached, a shared flow drops the emitted value; the REFRESH on the next
     * attach covers anything missed.
     */
    private fun emitUpdateAction(action: UpdateAction.Action, convo: SelrofenConvoInterface? = null) {
        // Each action is buffered by the flow in call order, so callers never
        // block on the collector.
        convoUpdateFlow.tryEmit(UpdateAction(action, convo))
    }

    /**
     * A contact backup can change shown names, so the whole list is rebuilt.
     */
    @Subscribe
    internal fun onContactBackupEvent(ev: SelrofenContactMan.ContactBackupEvent) {
        refreshConvos()
    }

    /**
     * Any config event rebuilds the whole list.
     */
    @Subscribe
    internal fun onSelrofenConfigEvent(ev: SelrofenConfig.Event) {
        refreshConvos()
    }

    /**
     * Sticky, so the latest room event is delivered when the presenter subscribes, and it only
     * matters if it matches the pending vGroupID.
     */
    @Subscribe(sticky = true)
    internal fun onSecureRoomServiceEvent(ev: SecureRoomManager.Event) {
        // The field and the view are touched on the main thread, where the request methods set
        // them.
        runOnUiThread {
            // Dismiss the progress shown for the pending convo action once its result arrives
            if (ev.roomOperation.vGroupID == pendingActionVGroupID) {
                pendingActionVGroupID = null
                view?.dismissProgressDialog()
            }
        }
    }

    /**
     * Chooses the model class from useCompactUI at build time; the typing flag stays false unless
     * the session reports the convo as active.
     */
    private fun SelrofenConvoInterface.toSelrofenConvoModel(): SelrofenConvoModel {
        // Only compute the user activity for this convo if necessary
        var showTypingIndicator = false
        sessionManager.activeSession?.userActivityManager?.also { manager ->
            if (manager.isConvoActive(vGroupID)) {
                // Even for an active convo, the indicator is shown only if the feature is enabled
                // for this room type.
                showTypingIndicator = manager.isUserActivityFeatureEnabled(context, vGroupID.getRoomType())
            }
        }
        return if (useCompactUI) {
            toSelrofenConvoCompactModel(showTypingIndicator)
        } else {
            toSelrofenConvoExtendedModel(showTypingIndicator)
        }
    }

    /**
     * Compact row model; a failure while resolving the name logs the members and uses a fixed
     * fallback name instead.
     */
    private fun SelrofenConvoInterface.toSelrofenConvoCompactModel(showTypingIndicator: Boolean): SelrofenConvoCompactModel {
        val convoName = try {
            if (isPrivateChat) {
                oneToOneUser.user.getShownName(context)
            } else {
                name
            }
        } catch (ex: Exception) {
            Timber.d("Unable to generate convo name. Users: ${allUsers.map { Pair(it.serverIDHash, it.user.userAlias) }.joinToString(",")}")
            Timber.e(ex)
            "Error Generating Group Name"
        }

        val dataRetentionMessages = vGroupID.toDataRetentionMessageInfo()
        val lastMessage = lastUserVisibleMessage
        // Author is the other party in a private chat, otherwise the last message's sender, and
        // the own user when there is no such message.
        val author = when {
            isPrivateChat -> oneToOneUser.user
            lastMessage != null -> lastMessage.sender as SelrofenUserInterface
            else -> this@DashboardListPresenter.selfUser
        }

        // A group still syncing gets no date, and neither does a convo with no visible message.
        val lastMessageDate = when {
            lastMessage == null -> null
            // It is important to use the convo version of this for appropriate showing
            // of 'syncing...' during burns and initial group sync
            isPrivateChat || !isSyncing -> SelrofenMessage.getDateForLastMessage(context, lastMessage, true)
            else -> null
        }

        val users = allUsers
        // External if any member is outside the network; cross-domain if any member crosses the
        // boundary.
        val isExternal = users.any { it.user.isInNetwork.not() }
        val isCrossDomain = users.any { it.user.isCrossBoundary() }

        // Defaults to unpinned when there is no payload or the payload has no pinned field set.
        var isPinned = false
        if (privatePropertiesPayload != null) {
            val wrapper = ConvoPrivatePropertiesProto.ConvoPrivateProperties.parseFrom(privatePropertiesPayload)
            isPinned = wrapper.hasPinned() && wrapper.pinned
        }

        return SelrofenConvoCompactModel(vGroupID,
                roomType,
                convoName,
                isExternal,
                isPinned,
                lastMessageDate,
                allUsers.size,
                unreadMessageCount,
                unreadMentionMessageCount,
                unacknowledgedMessageCount,
                lastUpdateTimestamp,
                lastMessage,
                dataRetentionMessages,
                users,
                author,
                lowestSecurityLevel,
                showTypingIndicator,
                isRetryingMessages,
                isCrossDomain = isCrossDomain)
    }

    /**
     * Same fields as the compact model, plus the mentions of the last message.
     */
    private fun SelrofenConvoInterface.toSelrofenConvoExtendedModel(showTypingIndicator: Boolean): SelrofenConvoExtendedModel {
        val convoName = try {
            if (isPrivateChat) {
                oneToOneUser.user.getShownName(context)
            } else {
                name
            }
        } catch (ex: Exception) {
            Timber.d("Unable to generate convo name. Users: ${allUsers.map { Pair(it.serverIDHash, it.user.userAlias) }.joinToString(",")}")
            Timber.e(ex)
            "Error Generating Group Name"
        }

        val lastMessage = lastUserVisibleMessage
        val dataRetentionMessageInfo = vGroupID.toDataRetentionMessageInfo()
        val author = when {
            isPrivateChat -> oneToOneUser.user
            lastMessage != null -> lastMessage.sender as SelrofenUserInterface
            else -> this@DashboardListPresenter.selfUser
        }

        val lastMessageDate = when {
            lastMessage == null -> null
            // It is important to use the convo version of this for appropriate showing
            // of 'syncing...' during burns and initial group sync
            isPrivateChat || !isSyncing -> SelrofenMessage.getDateForLastMessage(context, lastMessage, true)
            else -> null
        }

        val users = allUsers
        val isExternal = users.any { it.user.isInNetwork.not() }
        val isCrossDomain = users.any { it.user.isCrossBoundary() }

        var isPinned = false
        if (privatePropertiesPayload != null) {
            val wrapper = ConvoPrivatePropertiesProto.ConvoPrivateProperties.parseFrom(privatePropertiesPayload)
            isPinned = wrapper.hasPinned() && wrapper.pinned
        }

        // Mentions are read only from text messages; any failure while reading them is logged and
        // gives an empty list.
        val mentions = try {
            if (lastMessage?.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT)
                lastMessage.getText().mentionListList?.toMentions(this) ?: listOf()
            else
                listOf()
        } catch (ex: Exception) {
            Timber.e(ex)
            listOf()
        }

        return SelrofenConvoExtendedModel(vGroupID,
                roomType,
                convoName,
                isExternal,
                isPinned,
                lastMessageDate,
                allUsers.size,
                unreadMessageCount,
                unreadMentionMessageCount,
                unacknowledgedMessageCount,
                lastUpdateTimestamp,
                lastMessage,
                dataRetentionMessageInfo,
                users,
                author,
                lastMessageMentions = mentions,
                showTypingIndicator = showTypingIndicator,
                isRetryingMessages = isRetryingMessages,
                hasCrossBoundaryUsers = isCrossDomain)
    }

    /**
     * Looks up the data-retention control message for this vGroupID, which may be null.
     */
    private fun String.toDataRetentionMessageInfo(): SelrofenFakeControlMessage? =
            SelrofenFakeControlMessage.getFakeControlMessageForVGroupId(this)

    /**
     * Logs one of two analytics events depending on whether the share came from the empty state; a
     * false result means no app could handle the share.
     */
    fun onGuestUserShareClicked(isEmptyState: Boolean) {
        val appEmail = sessionManager.activeSession?.username

        val result = SelrofenEnterpriseUtil.shareGuestInvite(context, appEmail)
        if (result) {
            // Emit proper analytic
            val string = if (isEmptyState) {
                context.getString(R.string.countly_guest_share_empty)
            } else {
                context.getString(R.string.countly_guest_compose_share)
            }
            SelrofenAnalytics.logEvent(string)
        } else {
            // There's no application available
            view?.showError(context.getString(R.string.no_application_available))
        }
    }

    /**
     * Delegates to the batcher, which does nothing if indicators were disabled when it was
     * created.
     */
    fun subscribeConversation(vGroupId: String) {
        subscriptionBatcher.subscribeConversation(vGroupId)
    }

    fun unsubscribeConversation(vGroupId: String) {
        subscriptionBatcher.unsubscribeConversation(vGroupId)
    }

    /**
     * Collects subscribe and unsubscribe requests and sends them together once the delay passes
     * with no new request.
     */
    inner class UserActivitySubscriptionBatcher {
        private var subscriptionDelayJob: Job? = null
        var batchedSubscribes = mutableSetOf<String>()
        var batchedUnsubscribes = mutableSetOf<String>()
        /**
         * Read once when the presenter is created, so a later preference change is not seen by
         * this instance.
         */
        private val isTypingIndicatorEnabled: Boolean =
                PreferenceUtil.isUserActivityIndicatorsEnabled(context)

        fun subscribeConversation(vGroupId: String) {
            if (!isTypingIndicatorEnabled) return
            // A vGroupID sits in at most one set, so the last request wins; subscribing then
            // unsubscribing A within the delay sends only the unsubscribe.
            batchedSubscribes.add(vGroupId)
            batchedUnsubscribes.remove(vGroupId)
            restartUserActivitySubscriptionJob()
        }

        private fun restartUserActivitySubscriptionJob() {
            val handler = CoroutineExceptionHandler { _, throwable ->
                Timber.e(throwable)
            }

            // Cancelling and relaunching restarts the timer, so a batch goes out
            // SUBSCRIPTION_BATCH_DELAY_MS after the most recent change.
            subscriptionDelayJob?.cancel()
            subscriptionDelayJob = coroutineScope.launch(handler) {
                // Wait so that changes arriving close together are sent as one batch
                delay(SUBSCRIPTION_BATCH_DELAY_MS)

                // Takes copies before clearing, so requests added later fall into the next batch.
                val subscribes = batchedSubscribes.toList()
                val unsubscribes = batchedUnsubscribes.toList()
                batchedSubscribes.clear()
                batchedUnsubscribes.clear()

                // With no active session, the batch is cleared without being sent.
                sessionManager.activeSession?.userActivityManager?.updateConvoSubscriptions(subscribes, unsubscribes)
            }
        }

        /**
         * Mirrors subscribeConversation, moving the vGroupID into the unsubscribe set.
         */
        fun unsubscribeConversation(vGroupId: String) {
            if (!isTypingIndicatorEnabled) return
            batchedSubscribes.remove(vGroupId)
            batchedUnsubscribes.add(vGroupId)
            restartUserActivitySubscriptionJob()
        }
    }

    /**
     * One queued list change; convo is required for UPDATE and DELETE and unused for REFRESH.
     */
    internal data class UpdateAction(
        val action: Action,
        val convo: SelrofenConvoInterface? = null
    ) {
        enum class Action {
            REFRESH, UPDATE, DELETE
        }
    }
}
