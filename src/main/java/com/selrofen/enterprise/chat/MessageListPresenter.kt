/*
 * Keeps an in-memory list of one room's messages, loads it from MessageRepository page by page,
 * and turns every change into MessageModel lists for the view. Callers never change the list
 * directly: they post a MessageUpdate into messageUpdates. A single subscription set up in init
 * applies each update on an io thread, sorts the list newest first and builds models. It then, on
 * the main thread, ends the view's loading state, passes any scroll target and emits the models,
 * with the room's data-retention notice inserted, through messageModelUpdates. Event handlers and
 * user actions from the options menus either post such updates or hand work to SecureRoomManager,
 * UploadMessageService, the file vault or the clipboard. attachView starts an app-clock ticker
 * that deletes messages needing cleanup, and detachView stops it.
 */
package com.selrofen.enterprise.chat

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.messaging.pending.PendingActionUpdateEvent
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.SelrofenCore
import com.lanbetro.selrofen.SelrofenFakeControlMessage
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.emoji.Emoji
import com.selrofen.enterprise.emoji.EmojiList
import com.selrofen.enterprise.messages.info.MessageInfoActivity
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.model.FakeControlMessageModel
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.LocationMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.toModels
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.enterprise.messages.model.ReadReceiptStatus
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.messages.model.VoiceMemoModel
import com.selrofen.enterprise.messages.viewholder.MessageViewHolder
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.runDelayedOnUiThread
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.control
import com.selrofen.enterprise.util.getFile
import com.selrofen.enterprise.util.getReactionMessage
import com.selrofen.enterprise.util.toDebugString
import com.selrofen.enterprise.util.toFormattedString
import com.selrofen.files.FileState
import com.selrofen.files.FileVaultDirectory
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.messaging.TranslationInterface
import com.selrofen.networking.websockets.DeviceSyncEvent
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import com.selrofen.util.logNetworkError
import com.selrofen.util.SelrofenAppClock
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.processors.BehaviorProcessor
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers.io
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Subclasses supply vGroupID and may override the display flags. The annotation silences lint
 * warnings for Rx subscriptions whose Disposable is dropped, as in init, readMessage and
 * acknowledgeErrorMessage.
 */
@SuppressLint("CheckResult")
abstract class MessageListPresenter<View : MessageListPresenter.MessageListView>(
    var searchMessageID: String?,
    val context: Context,
    val appClock: SelrofenAppClock,
    val conversationRepository: ConvoRepository,
    val messageRepository: MessageRepository,
    val secureRoomManager: SecureRoomManager,
    val switchboard: SwitchboardConnection,
    private val sessionManager: SessionManager,
    private val translationInterface: TranslationInterface
) : BasePresenter<View>(), MessageInteractor {
    /**
     * Set by every batch loader when the last batch held fewer than BATCH_SIZE rows. loadNextPage
     * stops paging on it, and LoadBatch, Scroll and UnreadScroll pass it to the view's
     * onEndLoadingPage.
     */
    private var allMessagesLoaded = false
    /**
     * Read from the application object on every access rather than cached.
     */
    private val markdownRenderer: MarkdownRenderer
        get() = App.appContext.markdownRenderer
    /**
     * Created in attachView only when a session is active, and disposed in detachView under the
     * same check.
     */
    private var clockListener: Disposable? = null

    /**
     * Holds the messageID of the message in the edit view. startEditing sets it, and stopEditing
     * clears it. The clock tick also calls stopEditing when the edited message is cleaned up.
     */
    var editMessageID: String? = null
        private set

    /**
     * Holds the messageID being replied to. startReplying sets it, and stopReplying clears it,
     * including from the clock tick when that message is cleaned up.
     */
    var replyMessageID: String? = null
        private set

    /**
     * Stays -1 until an UnreadScroll runs. That action then sets it to the fullTimestampMicros of
     * the first read message it finds, or 0 when none is read. Only a value above 0 makes the
     * pipeline fill messageMap.
     */
    var initialLastMessageReadTimestamp: Long = -1
        private set

    /**
     * These three flags are passed unchanged to toModels on every update, so an override changes
     * how every model in the list is built.
     */
    open val alwaysShowMessageDate = false
    open val alwaysShowMessageSender = false
    open val numbersOnly = true
    /**
     * After each applied update it is ordered newest first by fullTimestampMicros. The pipeline
     * changes it on an io thread, and the action methods below search it to find the stored
     * message behind a MessageModel by id.
     */
    val messages = ArrayList<SelrofenMessageInterface>()
    /**
     * Maps message id to message for isMessageBeforeLastRead. It is rebuilt from messages after an
     * update only while initialLastMessageReadTimestamp is above 0, so before that it stays empty.
     */
    private val messageMap = ConcurrentHashMap<Int, SelrofenMessageInterface>()

    /**
     * Rebuilds the list with one message re-read from the repository and keeps every other message
     * as it is. With an empty messageId or an empty list, it falls back to a full refresh. An
     * empty vGroupID makes the loop keep nothing, so the caller ends up with an empty list.
     */
    private fun refreshMessageFromDatabase(vGroupID: String, messageId: String, messages: MutableList<SelrofenMessageInterface>): MutableList<SelrofenMessageInterface> {
        if(messageId.isNotEmpty() && messages.isNotEmpty()) {
            val newMessages = mutableListOf<SelrofenMessageInterface>()
            val startTime = System.currentTimeMillis()

            for (m in messages) {
                // If this is the message we're concerned about, get updated info
                if (vGroupID.isNotEmpty()) {
                    if (m.srvMsgID == messageId) {
                        // This blocks on the repository and runs on the pipeline's io thread. The
                        // local m shadows the loop variable, so the checks below apply to the
                        // fresh copy.
                        val m = messageRepository.getMessage(messageId).blockingGet().value
                        m?.let {
                            // A missing value or a message now marked deleted is left out. That is
                            // how a RefreshMessage removes a message that was deleted in storage.
                            if (m.isDeleted == false) {
                                newMessages.add(m)
                            }
                        }
                    } else {
                        newMessages.add(m)
                    }
                }
            }
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            Timber.d("Function completed in ${duration}ms")
            return newMessages
        }
        // Reached when there is no message id or no loaded messages. It re-reads the whole room
        // instead.
        return refreshMessagesFromDatabase(vGroupID,messages)
    }

    /**
     * Returns whatever the repository's getNewMessages gives for the timestamp of the last
     * element. Because the list is kept newest first, that is the oldest loaded message. Callers
     * replace the list with the result. An empty list sends 0L, and an empty vGroupID returns an
     * empty list.
     */
    private fun refreshMessagesFromDatabase(vGroupID: String, messages: MutableList<SelrofenMessageInterface>): MutableList<SelrofenMessageInterface> {
        val newMessages = mutableListOf<SelrofenMessageInterface>()
        val startTime = System.currentTimeMillis()

        if (vGroupID.isNotEmpty()) {
            // send timestamp of the last message in the list for the refresh function
            val timestamp =  if(messages.isEmpty()) { 0L } else {messages.last().msgTimestamp}
            val newMessagesForRefresh = messageRepository.getNewMessages(vGroupID, timestamp).toList().blockingGet()
            newMessages.addAll(newMessagesForRefresh)
        }
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.d("Function completed in ${duration}ms")
        return newMessages
    }

    /**
     * Reads one page of at most BATCH_SIZE rows at the given offset. LoadBatch passes
     * messages.size, so a list holding 30 messages asks for rows 30 to 44. If only 9 come back,
     * allMessagesLoaded becomes true and paging stops.
     */
    private fun loadMessageBatchFromDatabase(vGroupID: String, offset: Int): MutableList<SelrofenMessageInterface> {
        val newMessages = mutableListOf<SelrofenMessageInterface>()
        val startTime = System.currentTimeMillis()

        val batch = messageRepository.getMessages(vGroupID, BATCH_SIZE, offset).toList().blockingGet()
        newMessages.addAll(batch)
        allMessagesLoaded = batch.size < BATCH_SIZE

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.d("Function completed in ${duration}ms")
        return newMessages
    }

    /**
     * Returns the stored notice for the room, or null when there is none. withDataRetentionNotice
     * treats null as no notice.
     */
    fun getDataRetentionMessageInfoFromDb(vGroupID: String): SelrofenFakeControlMessage? {
        return SelrofenFakeControlMessage.getFakeControlMessageForVGroupId(vGroupID)
    }

    /**
     * The models with the room's data-retention notice (the one SecureRoomManager stores for a room with members
     * outside the network) at its time, newest first as the models are.
     */
    private fun withDataRetentionNotice(models: List<MessageModel>): List<Any> {
        // No notice is added when the subclass has no vGroupID, when
        // SelrofenCore.enableDataRetentionMessage is off, or when nothing is stored for the room.
        // In each of those cases the models are returned as they are.
        val notice = vGroupID?.takeIf { SelrofenCore.enableDataRetentionMessage }?.let { getDataRetentionMessageInfoFromDb(it) } ?: return models
        // Finds the first model older than the notice, so the notice sits between newer and older
        // messages. With model timestamps 50, 40, 20 and a notice at 30, the index is 2 and the
        // order becomes 50, 40, notice, 20. If no model is older, the notice goes at the end, the
        // oldest position. A model with the same timestamp stays on the newer side.
        val at = models.indexOfFirst { it.timestamp < notice.timestamp }.let { if (it < 0) models.size else it }
        // The copy is typed List<Any> because FakeControlMessageModel sits among MessageModels.
        // The input list is not changed.
        return models.toMutableList<Any>().apply { add(at, FakeControlMessageModel(notice.getID(), notice.vGroupID, notice.timestamp)) }
    }

    /**
     * Builds a notice stamped with currentTime for the room and persists it through save() before
     * returning it.
     */
    fun createDataRetentionMessageInfoInDb(vGroupID: String, currentTime: Long): SelrofenFakeControlMessage {
        val message = SelrofenFakeControlMessage(vGroupID, currentTime)
        message.save()
        return message
    }

    /**
     * Reloads from offset 0, one page at a time, until the list holds at least one read message or
     * the room runs out. Say there are 20 unread messages before the first read one: the first
     * batch of 15 is all unread, so it loops; the second batch, at offset 15, brings the read
     * message in; it stops with 30 messages.
     */
    private fun loadUnreadMessagesFromDatabase(vGroupID: String): MutableList<SelrofenMessageInterface> {
        var rollContinue = true
        val newMessages = mutableListOf<SelrofenMessageInterface>()
        val startTime = System.currentTimeMillis()

        do {
            val batch = messageRepository.getMessages(vGroupID, BATCH_SIZE, newMessages.size).toList().blockingGet()
            newMessages.addAll(batch)
            allMessagesLoaded = batch.size < BATCH_SIZE
            // The loop goes on only while no loaded message is read and more pages remain. A room
            // with no read messages loads every page.
            rollContinue = if (newMessages.any { it.isRead }.not() && !allMessagesLoaded) {
                true
            }else {
                false
            }
        } while (rollContinue)

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.d("Function completed in ${duration}ms")
        return newMessages
    }

    /**
     * Pages from offset 0, like the unread loader, until some loaded message needs its error
     * acknowledged or the room runs out. If none ever does, the whole room ends up loaded.
     */
    private fun loadUnacknowledgedErrorMessagesFromDatabase(vGroupID: String): MutableList<SelrofenMessageInterface> {
        val newMessages = mutableListOf<SelrofenMessageInterface>()
        val startTime = System.currentTimeMillis()
        do {
            val batch = messageRepository.getMessages(vGroupID, BATCH_SIZE, newMessages.size).toList().blockingGet()
            newMessages.addAll(batch)
            allMessagesLoaded = batch.size < BATCH_SIZE
        } while (newMessages.any { it.needsErrorMessageAcknowledged() }.not() && !allMessagesLoaded)

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.d("Function completed in ${duration}ms")
        return newMessages
    }

    /**
     * Pages from offset 0 until the page holding messageID is in, then reads extraPages more
     * pages. With extraPages 2 and the target in the first page: the second pass drops pages to 1
     * and loads, the third drops it to 0 and loads, and the loop ends with three pages. An ID that
     * matches nothing loads every page.
     */
    private fun loadMessageFromDatabase(vGroupID: String, messageID: String?, extraPages: Int = 0): MutableList<SelrofenMessageInterface> {
        val newMessages = mutableListOf<SelrofenMessageInterface>()
        val startTime = System.currentTimeMillis()
        var pages = extraPages
        var found = false

        // load until the target message is found, then load the requested extra pages
        do {
            if(found)  {
                --pages
            }
            val batch = messageRepository.getMessages(vGroupID, BATCH_SIZE, newMessages.size).toList().blockingGet()
            newMessages.addAll(batch)
            allMessagesLoaded = batch.size < BATCH_SIZE
            // The check runs over everything loaded so far, not just the new batch. Once found,
            // only the extra-page count and the end of data keep the loop going.
            found = newMessages.any { it.srvMsgID == messageID }
        } while ((!found || pages > 0) && !allMessagesLoaded)

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.d("Function completed in ${duration}ms")
        return newMessages
    }

    /**
     * Returns the repository's whole result in one blocking call, without paging, and never
     * touches allMessagesLoaded. The Search action calls it with the presenter's vGroupID, which
     * may be null.
     */
    fun searchMessagesInDatabase(vGroupID: String?, searchTerm:String): MutableList<SelrofenMessageInterface> {
        val newMessages = mutableListOf<SelrofenMessageInterface>()
        val startTime = System.currentTimeMillis()
        val batch = messageRepository.searchMessages(vGroupID, searchTerm, false).toList().blockingGet()
        newMessages.addAll(batch)

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.d("Function completed in ${duration}ms")
        return newMessages
    }

    /**
     * Same as the room search but with a null room and the starred flag true, so it searches
     * starred messages across rooms.
     */
    fun searchStarredMessagesInDatabase(searchTerm:String): MutableList<SelrofenMessageInterface> {
        val newMessages = mutableListOf<SelrofenMessageInterface>()
        val startTime = System.currentTimeMillis()
        val batch = messageRepository.searchMessages(null, searchTerm, true).toList().blockingGet()
        newMessages.addAll(batch)

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        Timber.d("Function completed in ${duration}ms")
        return newMessages
    }

    /**
     * Being a BehaviorProcessor, it replays the latest model list to a new subscriber at once, for
     * example a view re-attaching after a rotation. Items are List<Any> because the data-retention
     * notice model is mixed in.
     */
    val messageModelUpdates: BehaviorProcessor<List<Any>> = BehaviorProcessor.create()
    /**
     * Carries every requested change. It is a PublishProcessor, so only updates posted after
     * init's subscription are seen; init subscribes before any method can post.
     */
    val messageUpdates: PublishProcessor<MessageUpdate> = PublishProcessor.create()

    /**
     * Written by the Scroll branch on the io thread and read in the main-thread callback to decide
     * whether to call setScrollMessageID. It starts true.
     */
    private var foundSearchMessage: Boolean = true
    /**
     * Written by the SearchUnacknowledgedError branch. When it stays false after a full search,
     * the conversation's unacknowledged count is cleared.
     */
    private var foundUnacknowledgedErrorMessage: Boolean = true
    /**
     * True when the active session has isUnlockMessagesEnabled turned off. The first LoadBatch
     * then loads back to the first read message instead of one page, and clears this flag.
     */
    private var loadUnreadMessages: Boolean = false

    init {
        // With no active session, or no settings, it stays false.
        loadUnreadMessages = SelrofenSession.getActiveSession()?.settings?.let {
            !it.isUnlockMessagesEnabled
        } ?: false

        // Updates are buffered, never dropped, under backpressure. Because the subscription's
        // observeOn worker runs them one at a time, actions apply in the order posted and never
        // overlap. Each update runs its branch, then the shared sort, map rebuild and model build
        // below.
        messageUpdates.onBackpressureBuffer().subscribeOn(io()).observeOn(io())
            .map { (action, item, items, searchTerm, scrollMessageID ) ->
                Timber.i("Applying action: $action [Search: ${!searchMessageID.isNullOrEmpty()}]  " +
                        "[LoadUnread: $loadUnreadMessages] [AllMessageLoaded: $allMessagesLoaded]")
                // For most actions this is simply the ID the update carried. UnreadScroll replaces
                // it further down.
                var newSelectedMessageID = scrollMessageID
                when (action) {
                    MessageUpdate.UpdateAction.UpdateMessage -> {
                        // indexOf relies on the message type's equals. A match is replaced in
                        // place; otherwise the item goes to the front, and the sort below moves it
                        // to its spot. item must be non-null for this action.
                        val curIndex = messages.indexOf(item)
                        if (curIndex > -1) {
                            messages[curIndex] = item!!
                        } else {
                            messages.add(0, item!!)
                        }
                    }
                    // A single item wins. Only when item is null is each element of items removed.
                    // The list constructor always sets item to null, and the single-item
                    // constructor sets items to null.
                    MessageUpdate.UpdateAction.RemoveMessage -> {
                        item?.let {
                            messages.remove(it)
                        } ?: run {
                            items?.let {
                                for(newItem in it) {
                                    messages.remove(newItem)
                                }
                            }
                        }
                    }
                    MessageUpdate.UpdateAction.ClearMessages -> {
                        messages.clear()
                    }
                    // Precedence: a pending searchMessageID first, then the one-time unread load,
                    // and otherwise a plain next page appended at offset messages.size. Both
                    // one-time flags are cleared afterwards, so every later LoadBatch only pages.
                    MessageUpdate.UpdateAction.LoadBatch -> {

                        // searchMessageID comes from the constructor. The list is replaced with
                        // everything from the newest message down to the page holding it.
                        if (!searchMessageID.isNullOrEmpty()) {
                            val newMessages = loadMessageFromDatabase(vGroupID!!, searchMessageID!!)
                            messages.clear()
                            messages.addAll(newMessages)
                        }
                        else if (loadUnreadMessages) {
                            val newMessages = loadUnreadMessagesFromDatabase(vGroupID!!)
                            messages.clear()
                            messages.addAll(newMessages)
                        }
                        else {
                            messages.addAll(loadMessageBatchFromDatabase(vGroupID!!, messages.size))
                        }


                        loadUnreadMessages = false
                        searchMessageID = null
                    }
                    // With a null vGroupID the list is left untouched, yet the sort and model
                    // rebuild still run.
                    MessageUpdate.UpdateAction.RefreshList -> {
                        vGroupID?.let { vGroupID ->
                            val newMessages = refreshMessagesFromDatabase(vGroupID, messages)
                            messages.clear()
                            messages.addAll(newMessages)
                        }
                    }
                    // scrollMessageID carries the srvMsgID to re-read here. refreshMessage,
                    // reaction download events and pending-action events all send it that way.
                    MessageUpdate.UpdateAction.RefreshMessage -> {
                        val newMessages = refreshMessageFromDatabase(vGroupID!!, scrollMessageID, messages)
                        messages.clear()
                        messages.addAll(newMessages)
                    }
                    // The list is replaced by the search results. Later RefreshList or LoadBatch
                    // updates work on that replaced list.
                    MessageUpdate.UpdateAction.Search -> {
                        Timber.d("Searching messages in database")
                        val newMessages = searchMessagesInDatabase(vGroupID,searchTerm)
                        messages.clear()
                        messages.addAll(newMessages)
                    }
                    // Replaces the list with starred matches from every room, because
                    // searchStarredMessagesInDatabase passes no room.
                    MessageUpdate.UpdateAction.Starred -> {
                        val newMessages = searchStarredMessagesInDatabase(searchTerm)
                        messages.clear()
                        messages.addAll(newMessages)
                    }
                    // When the target is already loaded, nothing is read from storage. Otherwise
                    // the list is reloaded from the newest message down to the target's page, and
                    // foundSearchMessage records whether it turned up at all.
                    MessageUpdate.UpdateAction.Scroll -> {
                        if(!scrollMessageID.isNullOrEmpty()) {
                            foundSearchMessage = messages.any {
                                it.srvMsgID == scrollMessageID
                            }
                            if(foundSearchMessage != true) {
                                Timber.d("Target message isn't loaded, fetching from db")
                                val extrapage : Int = if(action == MessageUpdate.UpdateAction.UnreadScroll) {2} else { 0 }
                                val newMessages = loadMessageFromDatabase(vGroupID!!, scrollMessageID, extrapage)
                                messages.clear()
                                messages.addAll(newMessages)

                                foundSearchMessage = messages.any {
                                        it.srvMsgID == scrollMessageID
                                }
                            }
                        }
                    }
                    // Reloads down to the first read message, then records the fullTimestampMicros
                    // of the first read message in the order the repository returned them. That
                    // value is recorded before the sort below runs. With no read message it
                    // becomes 0L, which keeps messageMap unused.
                    MessageUpdate.UpdateAction.UnreadScroll -> {
                        val newMessages = loadUnreadMessagesFromDatabase(vGroupID!!)
                        messages.clear()
                        messages.addAll(newMessages)

                        val lastSeenMessage = messages.firstOrNull { it.isRead }
                        initialLastMessageReadTimestamp = lastSeenMessage?.fullTimestampMicros() ?: 0L
                    }
                    // Searches storage only when no loaded message needs acknowledging. If even a
                    // full load finds none and the conversation still counts unacknowledged
                    // messages, the count is cleared so it matches what can be shown.
                    MessageUpdate.UpdateAction.SearchUnacknowledgedError -> {
                        foundUnacknowledgedErrorMessage = messages.any {
                            it.needsErrorMessageAcknowledged()
                        }
                        if(foundUnacknowledgedErrorMessage != true) {
                            val newMessages = loadUnacknowledgedErrorMessagesFromDatabase(vGroupID!!)
                            messages.clear()
                            messages.addAll(newMessages)
                            foundUnacknowledgedErrorMessage = messages.any {
                                it.needsErrorMessageAcknowledged()
                            }
                        }
                        val activeConvo = conversationRepository.get(vGroupID)
                        if(activeConvo != null && activeConvo.unacknowledgedMessageCount > 0 && foundUnacknowledgedErrorMessage == false) {
                            activeConvo.clearUnacknowledgedMessageCount()
                        }
                    }
                }

                // Every action ends here, so the newest-first order holds no matter where
                // UpdateMessage inserted or how a loader ordered its rows. The sort is stable, so
                // equal timestamps keep their current order.
                messages.sortByDescending(SelrofenMessageInterface::fullTimestampMicros)

                // The id map is rebuilt only while a last-read timestamp above 0 exists, that is
                // after an UnreadScroll that found a read message.
                if (initialLastMessageReadTimestamp > 0) {
                    val startTime = System.currentTimeMillis()

                    messageMap.clear()
                    for (m in messages) {
                        messageMap.put(m.id, m)
                    }

                    val endTime = System.currentTimeMillis()
                    val duration = endTime - startTime
                    Timber.d("Function completed in ${duration}ms")
                }

                // In a newest-first list, the last unread message is the oldest unread one, and
                // that becomes the scroll target. With none, it is an empty string, and the view
                // is not told to scroll.
                if(action == MessageUpdate.UpdateAction.UnreadScroll) {
                    newSelectedMessageID = messages.lastOrNull { !it.isRead }?.srvMsgID ?: ""
                }


                // The whole list is converted to models on every update, still on the io thread,
                // and handed to the main thread together with the action and scroll target.
                Triple(action, toModels(context, conversationRepository, messageRepository, appClock, messages, markdownRenderer, alwaysShowMessageDate, numbersOnly, alwaysShowMessageSender, sessionManager, emojiList), newSelectedMessageID)
            }.observeOn(mainThread()).subscribe({
                (action, messages, newSelectedMessageID) ->
                Timber.i("Applying End action: $action [Search: ${!searchMessageID.isNullOrEmpty()}]  " +
                        "[LoadUnread: $loadUnreadMessages] [AllMessageLoaded: $allMessagesLoaded]")
                // On the main thread, the view's loading state is closed. Search, Starred and
                // SearchUnacknowledgedError report true, because their results arrive whole.
                // Paging actions report allMessagesLoaded.
                when (action) {
                    MessageUpdate.UpdateAction.Search -> {
                        view?.onEndLoadingPage(true)
                    }
                    MessageUpdate.UpdateAction.Starred -> {
                        view?.onEndLoadingPage(true)
                    }
                    MessageUpdate.UpdateAction.UnreadScroll -> {
                        view?.onEndLoadingPage(allMessagesLoaded)
                        if(!newSelectedMessageID.isBlank()) {
                            view?.setScrollUnreadMessageID(newSelectedMessageID)
                        }
                    }
                    MessageUpdate.UpdateAction.Scroll -> {
                        view?.onEndLoadingPage(allMessagesLoaded)
                        // The view scrolls only when the Scroll branch found the target.
                        // newSelectedMessageID is then the requested srvMsgID.
                        if(foundSearchMessage) {
                            view?.setScrollMessageID(newSelectedMessageID)
                        }
                    }
                    MessageUpdate.UpdateAction.LoadBatch -> {
                        view?.onEndLoadingPage(allMessagesLoaded)
                    }
                    MessageUpdate.UpdateAction.SearchUnacknowledgedError -> {
                        view?.onEndLoadingPage(true)
                    }
                    MessageUpdate.UpdateAction.RefreshMessage -> {
                       // Looks up the refreshed model by the ID the update carried. If it is
                       // present, the view refreshes the open options menu with its new state.
                       val model = messages.firstOrNull{ it.messageID == newSelectedMessageID }
                        model?.let {
                            view?.onRefreshMessageOptions(it, emojiList)
                        }
                    }
                    else -> {
                        Timber.d("Ignoring event: ${action.name}")
                    }
                }
                // Emitted after every action, including ignored ones, so subscribers always get
                // the full current list with the notice placed.
                messageModelUpdates.onNext(withDataRetentionNotice(messages))
            }, Timber::e)
    }

    /**
     * Clicks on control messages do nothing in this presenter.
     */
    override fun controlMessageClicked(messageID: String) {
    }

    /**
     * The ticker and the scroll emitter start only when a session is active. Clock ticks are
     * handled on an io thread.
     */
    override fun attachView(view: View) {
        super.attachView(view)

        if (SelrofenSession.getActiveSession() != null) {
            clockListener = App.appContext.appClock.subscribe().subscribeOn(io())
                .observeOn(io())
                .subscribe({ selrofenAppClockDidTick() },
                    { throwable ->
                        Timber.e(throwable, "Error in appClock ticker")
                    })
            messageScrollEmitter.startListening(view)
        }
    }

    /**
     * The clock subscription is disposed only when a session is active, while the scroll emitter
     * is always told to stop.
     */
    override fun detachView() {
        super.detachView()

        if (SelrofenSession.getActiveSession() != null) {
            clockListener?.dispose()
        }

        messageScrollEmitter.stopListening()
    }

    /**
     * Works on a copy of the list, so pipeline changes during the loop don't affect it. Each
     * message needing cleanup is deleted from storage. On the UI thread, its options menu is
     * closed and any reply or edit aimed at it is ended. A single RemoveMessage update then drops
     * them all.
     */
    private fun selrofenAppClockDidTick() {
        val deletedMessages = ArrayList(messages).filterNotNull().filter { it.needsCleanup() }
        deletedMessages.forEach { message ->
            message.delete()
            runOnUiThread {
                view?.dismissMessageOptions(message.id)

                // TODO: does this belong in the view layer?
                if (message.srvMsgID == replyMessageID) {
                    stopReplying()
                }

                if (message.srvMsgID == editMessageID) {
                    stopEditing()
                }
            }
        }

        if (deletedMessages.isNotEmpty()) {
            messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RemoveMessage, deletedMessages))
        }
    }

    /**
     * Ignored without a room or once the end was reached. onStartLoadingPage here is matched by
     * the onEndLoadingPage call in the pipeline's LoadBatch branch.
     */
    open fun loadNextPage() {
        if (vGroupID == null) {
            Timber.e("Cannot load pages without a valid vGroupID")
            return
        } else if (allMessagesLoaded) {
            Timber.e("Skipping page loading because all messages have been loaded")
            return
        }
        Timber.i("loading page of messages")
        view?.onStartLoadingPage()
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.LoadBatch))
    }

    /**
     * Re-reads the loaded range of the room, keeping the current depth of history.
     */
    open fun refreshMessages() {
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshList))
    }

    /**
     * The ID travels in scrollMessageID because RefreshMessage reads it from there.
     */
    open fun refreshMessage(messageID: String) {
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshMessage, scrollMessageID = messageID))
    }

    /**
     * Leads to the UnreadScroll branch, which reloads, sets initialLastMessageReadTimestamp and
     * asks the view to scroll to the oldest unread message.
     */
    open fun scrollToFirstUnreadMessage() {
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.UnreadScroll))
    }

    fun search(searchTerm: String) {
        Timber.d("Searching for \"${searchTerm}\"")
        view?.onStartLoadingPage()
        // Passes the term with an empty scroll ID. The Search branch replaces the list with the
        // results and ends loading with true.
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.Search, searchTerm, ""))
    }

    /**
     * Flips the stored message's starred state and asks SecureRoomManager for a
     * MESSAGE_ATTRIBUTE_MESSAGE operation. When that operation succeeds,
     * handleSecureRoomManagerEvent refreshes the list. Models not in the loaded list are ignored.
     */
    override fun starMessage(message: MessageModel) {
        messages.firstOrNull { it.id == message.id }?.let { scMessage ->
            val starState = !scMessage.isStarred

            val messageAttributes =
                MessageProto.MessageBody.Control.MessageAttributesMsg.MessageAttributes.newBuilder()
                    .setMessageID(scMessage.srvMsgID)
                    .setIsStarred(starState)
                    .build()

            // This local messages is the list of attribute entries sent with the operation. It
            // shadows the presenter's message list inside this block.
            val messages = ArrayList<MessageProto.MessageBody.Control.MessageAttributesMsg.MessageAttributes>()
            messages.add(messageAttributes)

            if (starState) {
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_starred_message))
                view?.showProgressDialog(context.getString(R.string.dialog_message_starring_message))
            }
            else {
                view?.showProgressDialog(context.getString(R.string.dialog_message_unstarring_message))
            }

            val roomOperation = SecureRoomManager.RoomOperation.Builder()
                .setMessageServerID(scMessage.srvMsgID)
                .setvGroupID(scMessage.vGroupId)
                .setOperation(SecureRoomManager.Operation.MESSAGE_ATTRIBUTE_MESSAGE)
                .setMessageAttributes(messages).build()

            secureRoomManager.processRoomOperationEvent(roomOperation)
        }
    }

    /**
     * Marking read runs on an io thread. It passes the current app-clock time and whether the
     * message is the newest loaded one, index 0, to markMessageRead, then posts RefreshList so
     * read states redraw.
     */
    override fun readMessage(message: MessageModel) {
        messages.firstOrNull { it.id == message.id }?.let { rMessage ->
            Timber.i("Scheduling marking messages as read from ${message.timestamp}")
            Observable.just(rMessage)
                .subscribeOn(io())
                .observeOn(io())
                .subscribe(
                    { message ->
                        val appClock = App.appContext.appClock
                        val time =  appClock.currentTime
                        val firstMessage = messages.indexOf(message) == 0
                        val count = messageRepository.markMessageRead(message, time, firstMessage)
                        Timber.i("Read $count messages")

                        refreshMessages()

                    },
                    Timber::e
                )
        }
    }

    /**
     * Acknowledging runs on an io thread with the current app-clock time. A RefreshList follows so
     * the error state redraws.
     */
    override fun acknowledgeErrorMessage(message: MessageModel) {
        messages.firstOrNull { it.id == message.id }?.let { errMessage ->
            Timber.i("Scheduling marking error message as acknowledged from ${message.timestamp}")
            Observable.just(errMessage)
                .subscribeOn(io())
                .observeOn(io())
                .subscribe(
                    { message ->
                        val appClock = App.appContext.appClock
                        val time =  appClock.currentTime
                        val count = messageRepository.markErrorMessageRead(message, time)
                        Timber.i("Acknowledge error msg count decremented to $count")

                        refreshMessages()

                    },
                    Timber::e
                )
        }
    }

    /**
     * The options menu has one entry for delete and recall: recall when the message may still be
     * recalled for everyone, delete otherwise.
     */
    fun deleteMessage(message: MessageModel, recall: Boolean) {
        if (recall) recallMessage(message) else deleteMessage(message)
    }

    /**
     * The stored message is looked up when Yes is tapped, not when the dialog opens. A SENT
     * message is deleted through a DELETE_MESSAGE room operation, and the list drops it when
     * handleSecureRoomManagerEvent sees the result. Anything else is deleted locally and removed
     * at once.
     */
    override fun deleteMessage(message: MessageModel) {

        val listener = DialogInterface.OnClickListener { _, _ ->
            messages.firstOrNull { it.id == message.id }?.let { dMessage ->
                Timber.i("Deleting message ${dMessage.srvMsgID}")
                if (dMessage.sentState == SelrofenMessage.SentState.SENT) {
                    Timber.i("Deleting from your own devices")
                    view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_message))
                    val roomOperation = SecureRoomManager.RoomOperation.Builder()
                        .setMessageServerID(dMessage.srvMsgID)
                        .setvGroupID(dMessage.vGroupId)
                        .setOperation(SecureRoomManager.Operation.DELETE_MESSAGE)
                        .build()
                    secureRoomManager.processRoomOperationEvent(roomOperation)
                } else {
                    Timber.i("Deleting local message")
                    dMessage.delete()
                    messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RemoveMessage, dMessage))
                }
            }
        }

        Timber.d("Showing delete dialog")
        view?.showAlertDialog(
            context.getString(R.string.dialog_title_warning),
            context.getString(R.string.msg_delete),
            false,
            context.getString(R.string.button_yes),
            listener,
            context.getString(R.string.dialog_button_cancel),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Only text, photo, file, voice and location models that are not still sending are kept. An
     * empty selection does nothing, and a single survivor goes through the one-message dialog.
     * Several get one dialog and one progress dialog, and each is then deleted as deleteMessage
     * would.
     */
    override fun deleteMessages(messageList: List<MessageModel>) {

        val fileterMessages = messageList.let {
            it.filter { item ->
                when(item) {
                    is TextMessageModel, is PhotoMessageModel, is FileMessageModel, is VoiceMemoModel, is LocationMessageModel -> item.sendState != SendState.SENDING
                    else -> false }
            }
        }

        if(fileterMessages.isEmpty()) {
            Timber.e("Cannot delete messages, list is empty")
            return
        }

        if (fileterMessages.size == 1) {
            deleteMessage(fileterMessages[0])
            return
        }

        val listener = DialogInterface.OnClickListener { _, _ ->
            if (!fileterMessages.isEmpty()) {
                Timber.i("Deleting messages")
                view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_messages))

                for(message in fileterMessages)  {
                    messages.firstOrNull { it.id == message.id }?.let { dMessage ->
                        Timber.i("Deleting message ${dMessage.srvMsgID}")
                        if (dMessage.sentState == SelrofenMessage.SentState.SENT) {
                            Timber.i("Deleting from other devices")
                            val roomOperation =
                                SecureRoomManager.RoomOperation.Builder()
                                    .setMessageServerID(
                                        dMessage.srvMsgID
                                    )
                                    .setvGroupID(dMessage.vGroupId)
                                    .setOperation(SecureRoomManager.Operation.DELETE_MESSAGE)
                                    .build()
                            secureRoomManager.processRoomOperationEvent(roomOperation)
                        } else {
                            Timber.i("Deleting local message")
                            dMessage.delete()
                            messageUpdates.onNext(
                                MessageUpdate(
                                    MessageUpdate.UpdateAction.RemoveMessage, dMessage
                                )
                            )
                        }
                    }
                }
            }
        }

        Timber.d("Showing recall dialog")
        view?.showAlertDialog(
            context.getString(R.string.dialog_title_warning),
            context.getString(R.string.msg_delete_multiple),
            false,
            context.getString(R.string.button_yes),
            listener,
            context.getString(R.string.dialog_button_cancel),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Unknown senders get no sheet. The message is fetched with a blocking call on the caller's
     * thread and may reach the sheet as null.
     */
    override fun reportMessage(message: MessageModel) {
        val user = SelrofenUser.getUserWithServerIDHash(message.senderIDHash)
        if (user == null) {
            return
        }
        val selrofenMessage = messageRepository.getMessage(message.messageID).blockingGet().value
        view?.showReportSheet(user, selrofenMessage)
    }

    /**
     * Only the sender's own messages can be recalled. A file message gets the vault-aware wording
     * when file management is enabled; everything else gets the plain recall text.
     */
    override fun recallMessage(message: MessageModel) {
        messages.firstOrNull { it.id == message.id }?.let { rMessage ->
            if (rMessage.sender.isSelf) {
                Timber.i("Showing recall message dialog")
                if (PreferenceUtil.isFileManagementEnabled(context) &&
                    rMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE
                ) {
                    showSavedFileRecallMessageAlertDialog(rMessage)
                } else {
                    showRecallMessageAlertDialog(
                        rMessage,
                        context.getString(R.string.msg_recall)
                    )
                }
            }
        }
    }

    /**
     * On Yes, a RECALL_MESSAGE room operation is sent. Removal from the list follows through
     * handleSecureRoomManagerEvent.
     */
    private fun showRecallMessageAlertDialog(
        message: SelrofenMessageInterface,
        recallMessage: String
    ) {

        view?.showAlertDialog(
            context.getString(R.string.dialog_title_warning),
            recallMessage,
            false,
            context.getString(R.string.button_yes),
            DialogInterface.OnClickListener { _, _ ->
                Timber.i("Recalling message %s from all users devices", message.srvMsgID)
                view?.showProgressDialog(context.getString(R.string.dialog_message_deleting_message))
                val roomOperation = SecureRoomManager.RoomOperation.Builder()
                    .setMessageServerID(message.srvMsgID)
                    .setvGroupID(message.vGroupId)
                    .setOperation(SecureRoomManager.Operation.RECALL_MESSAGE)
                    .build()
                secureRoomManager.processRoomOperationEvent(roomOperation)
            },
            context.getString(R.string.dialog_button_cancel),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Loads the room's file vault off the main thread. If the message's file GUID is saved there,
     * the dialog text names where it is kept. When the file is not in the vault, the lookup fails
     * or there is no room, the plain recall text is used instead.
     */
    private fun showSavedFileRecallMessageAlertDialog(message: SelrofenMessageInterface) {
        val vGroupId = vGroupID
        if (vGroupId != null && message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
            val disposable =
                App.appContext.fileVaultManager.getFileVault(vGroupId)
                    .subscribeOn(io())
                    .observeOn(mainThread())
                    .doOnDispose { }
                    .map { fileVaultAndKey ->
                        return@map FileVaultDirectory(
                            fileVaultAndKey.fileVault,
                            context
                        )
                    }.subscribe(
                        { directory ->
                            val fileInTarget = directory.fileVault?.filesList?.firstOrNull { file ->
                                file.fileMetadata.guid == message.fileGUID
                            }?.fileMetadata

                            if (fileInTarget == null) {
                                showRecallMessageAlertDialog(
                                    message, context.getString(R.string.msg_recall)
                                )
                            } else {
                                if (fileInTarget.hasParentFolder()) {
                                    // A parent ID missing from folderNodes falls back to the root
                                    // node, which is shown with the root folder's display name.
                                    val parent = directory.folderNodes[fileInTarget.parentFolder] ?: directory.rootFolderNode
                                    val parentLocationName = if (parent.isRoot()) {
                                        context.getString(R.string.file_directory_root_name)
                                    } else {
                                        parent.folder.name
                                    }
                                    val recallMessage = context.getString(R.string.dialog_message_delete_saved_file_in_chat, parentLocationName)
                                    showRecallMessageAlertDialog(message, recallMessage)
                                } else {
                                    // A saved file with no parent folder is described as being in
                                    // the saved-from-messages folder.
                                    val parentLocationName = context.getString(R.string.saved_from_messages_folder_name)
                                    val recallMessage = context.getString(R.string.dialog_message_delete_saved_file_in_chat, parentLocationName)
                                    showRecallMessageAlertDialog(message, recallMessage)
                                }
                            }
                        },
                        {
                            showRecallMessageAlertDialog(
                                message, context.getString(R.string.msg_recall)
                            )
                        }
                    )

            // The subscription is tied to activeUIBag from BasePresenter, so the dialog is not
            // shown once that bag is disposed.
            disposable.disposeBy(activeUIBag)
        } else {
            showRecallMessageAlertDialog(
                message,
                context.getString(R.string.msg_recall)
            )
        }
    }

    fun showMessageInfo(message: MessageModel) {
        MessageInfoActivity.start(context, message.id)
    }

    /**
     * Only UNSENT and UNSENT_RETRYABLE messages are handed to UploadMessageService, by room and
     * local id.
     */
    override fun resendMessage(message: MessageModel) {
        messages.firstOrNull { it.id == message.id }?.let { rMessage ->
            if (rMessage.sentState == SelrofenMessage.SentState.UNSENT ||
                rMessage.sentState == SelrofenMessage.SentState.UNSENT_RETRYABLE
            ) {
                Timber.i("Resending message with ID ${rMessage.id} for vGroupID ${rMessage.vGroupId}")
                UploadMessageService.resendMessage(context, rMessage.vGroupId, rMessage.id)
            }
        }
    }

    /**
     * Only SENT messages are saved to the room's vault. On success, the active session's room
     * state manager sends a saved-items control message with the result. An
     * IllegalArgumentException with a message shows that text; any other error shows the generic
     * save error.
     */
    override fun saveFile(message: MessageModel) {
        messages.firstOrNull { it.id == message.id }?.let { rMessage ->
            if (rMessage.sentState == SelrofenMessage.SentState.SENT) {
                Timber.i("Saving file message with ID ${rMessage.id} for vGroupID ${rMessage.vGroupId}")
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_pin_file))

                val disposable = App.appContext.fileVaultManager
                    .addFilesToFileVault(rMessage.vGroupId, listOf(rMessage.getFile()))
                    .subscribeOn(io())
                    .observeOn(mainThread())
                    .doOnSubscribe { view?.showProgressDialog(context.getString(R.string.saved_items_saving_file)) }
                    .subscribe({ pair ->
                        sessionManager.activeSession?.let {
                            it.roomStateManager?.sendSavedItemsControlMessage(vGroupID, pair)
                        }
                    }, { throwable ->
                        view?.dismissProgressDialog()
                        if (throwable is IllegalArgumentException && throwable.message != null) {
                            view?.showAlertDialog(
                                context.getString(R.string.saved_items_error_save_title),
                                throwable.message!!
                            )
                        } else {
                            view?.showAlertDialog(
                                context.getString(R.string.saved_items_error_save_title),
                                context.getString(R.string.saved_items_error_message)
                            )
                        }
                    })

                disposable.disposeBy(activeUIBag)
            }
        }
    }

    /**
     * Copies the URL as plain text labelled with the app name, then confirms with a toast.
     */
    override fun copyLink(url: String) {
        context.getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), url))

        view?.showToast(context.getString(R.string.context_menu_copy_link_success) )
    }

    /**
     * Refuses to save while the link's preview image file is decrypting, downloading or
     * encrypting. This applies only when image metadata is given and the link has a favicon or
     * image URL.
     */
    override fun saveLink(link: LinkProto.Link, linkImageMeta: LinkProto.LinkImageMeta?, message: MessageModel) {
        if (linkImageMeta != null && (link.hasFavIconUrl() || link.hasImageUrl())) {
            val guid = linkImageMeta.guid
            val fileState = App.appContext.fileManager.getFileState(guid)
            if (
                fileState == FileState.Decrypting ||
                fileState == FileState.Downloading ||
                fileState == FileState.Encrypting
            ) {
                view?.showAlertDialog(
                    context.getString(R.string.saved_items_error_save_title),
                    context.getString(R.string.saved_items_error_link_loading)
                )
                return
            }
        }
        
        // The remaining checks and the save apply only to a SENT message still in the loaded list.
        messages.firstOrNull { it.id == message.id }?.let { rMessage ->
            if (rMessage.sentState == SelrofenMessage.SentState.SENT) {

                // check if link url is actually in the message
                if (link.hasUrl()) {
                    val content = rMessage.cachedText
                    val url = link.url
                    val isSecure = url.startsWith("https://")
                    val containsUrl = content.contains(link.url)
                    val noUrl = !(isSecure && containsUrl)
                    if (noUrl) {
                        Toast.makeText(context, R.string.saved_items_invalid_link_detected, Toast.LENGTH_SHORT).show()
                        SelrofenBugReporter.report(Exception("Invalid link url detected when pinning"), Severity.WARNING)
                        return
                    }
                }

                Timber.i("Saving link message with ID ${rMessage.id} for vGroupID ${rMessage.vGroupId}")
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_pin_link))

                // Same vault flow as saveFile, but adding the link together with its optional
                // image metadata.
                val disposable = App.appContext.fileVaultManager
                    .addLinksToFileVault(rMessage.vGroupId, listOf(link), linkImageMeta)
                    .subscribeOn(io())
                    .observeOn(mainThread())
                    .doOnSubscribe { view?.showProgressDialog(context.getString(R.string.saved_items_saving_link)) }
                    .subscribe({ pair ->
                        sessionManager.activeSession?.let {
                            it.roomStateManager?.sendSavedItemsControlMessage(vGroupID, pair)
                        }
                    }, { throwable ->
                        view?.dismissProgressDialog()
                        if (throwable is IllegalArgumentException && throwable.message != null) {
                            view?.showAlertDialog(
                                context.getString(R.string.saved_items_error_save_title),
                                throwable.message!!
                            )
                        } else {
                            view?.showAlertDialog(
                                context.getString(R.string.saved_items_error_save_title),
                                context.getString(R.string.saved_items_error_message)
                            )
                        }
                    })

                disposable.disposeBy(activeUIBag)
            }
        }
    }

    /**
     * Only text messages can be copied. Escape characters are resolved first, so the clipboard
     * gets the text without the markdown escapes. Any other model type throws
     * IllegalArgumentException.
     */
    override fun copyMessage(message: MessageModel) {
        when (message) {
            is TextMessageModel -> {
                val escapedText = markdownRenderer.parseEscapeCharacters(message.text)
                context.getSystemService(ClipboardManager::class.java)
                    .setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), escapedText))

                view?.showToast(context.getString(R.string.context_menu_copy_success) )
            }
            else -> throw IllegalArgumentException("Unsupported message: ${message.messageClass.name}")
        }
    }

    /**
     * Copies the selected messages that are still loaded, oldest first, one per line, either as
     * debug dumps or as formatted text. If 3 are selected but one has left the list, 2 are copied
     * and the plural toast shows.
     */
    override fun copyMessages(debugMessages: List<MessageModel>, debug: Boolean) {
        if(debugMessages.isEmpty()) { return }

        // This local messages shadows the presenter's list. It is filtered from a snapshot copy of
        // that list.
        val messages = ArrayList(this.messages)
            .filter { message -> debugMessages.map { it.id }.contains(message.id) }
            .sortedBy { it.fullTimestampMicros() }
        val sb = StringBuilder()
        for ((index, message) in messages.withIndex()) {
            if (debug) {
                sb.append(message.toDebugString())
            } else {
                sb.append(message.toFormattedString(context))
            }
            if (index < messages.size - 1) {
                sb.append("\n")
            }
        }

        val text = sb.toString().trimEnd()
        context.getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text))

        if(messages.size > 1) {
            view?.showToast(context.getString(R.string.context_menu_copy_multiple_success) )
        }
        else {
            view?.showToast(context.getString(R.string.context_menu_copy_success) )
        }
    }

    /**
     * Works out each menu entry from the holder's support flags and the model's state. Message
     * info shows for any outgoing message, for failures when the holder shows errors, or when a
     * read receipt says READ. Reply, reactions and copy need the message to be read; star, pin and
     * recall need it SENT; delete needs it not SENDING.
     */
    override fun showMessageOptions(anchorView: android.view.View, holder: MessageViewHolder, message: MessageModel) {
        super.showMessageOptions(anchorView, holder, message)

        val showMessageInfo =
            (holder.supportsErrors && (message.failState != null || message.sendState == SendState.FAILED))
                || message.readReceiptStatus == ReadReceiptStatus.READ
                || (SelrofenConvo.getRoomTypeForVGroupID(message.vGroupID) == SelrofenConvo.RoomType.PRIVATE_CHAT
                    && message.inbox == false
                    && message.sendState == SendState.SENT)
                || message.inbox == false

        val showStar = holder.supportsStar && message.sendState == SendState.SENT
        // Pinning also requires moderator rights and files enabled. Screenshot photos are excluded
        // here, and from resend and recall below.
        val showPin = holder.supportsPin && message.sendState == SendState.SENT && message.isModerator && SelrofenConfig.areFilesEnabled()
                && (message !is PhotoMessageModel || !message.metaData.isScreenshot)
        val showReply = holder.supportsReply && message.sendState == SendState.SENT && message.readState == ReadState.READ
        val showReactions = holder.supportsReactions && message.sendState == SendState.SENT && message.readState == ReadState.READ
        val showReactionsList = showReactions && message.reactions.isNotEmpty()

        val showResend = holder.supportsResend
                && message.inbox == false
                && (message.sendState == SendState.SAVED || message.sendState == SendState.FAILED)
                && (message !is PhotoMessageModel || !message.metaData.isScreenshot)
        val showRecall = holder.supportsRecall
                && message.inbox == false && message.sendState == SendState.SENT
                && (message !is PhotoMessageModel || !message.metaData.isScreenshot)
        val showReport = message.inbox
        val showDelete = holder.supportsDelete && message.sendState != SendState.SENDING
        // Editing is limited to outgoing text messages that have been sent.
        val showEdit = message.sendState == SendState.SENT && message.messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT && !message.inbox
        val showCopy = holder.supportsCopy && message.readState == ReadState.READ

        val messageTranslationEnabled = SelrofenConfig.isMessageTranslationEnabled

        // Translation is offered only for incoming, read text messages while the config enables
        // translation.
        view?.showMessageOptions(
            anchorView, message,
            showMessageInfo = showMessageInfo,
            showStar = showStar,
            showPin = showPin,
            showEdit = showEdit,
            showReply = showReply,
            showReactions = showReactions,
            showReactionsList = showReactionsList,
            showResend = showResend,
            showReport = showReport,
            showRecall = showRecall,
            showDelete = showDelete,
            showCopy = showCopy,
            roomType = SelrofenConvo.getRoomTypeForVGroupID(message.vGroupID),
            emojiList = emojiList,
            showTranslation = message.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_TXT &&
                    message.inbox &&
                    messageTranslationEnabled &&
                    message.readState == ReadState.READ
        )
    }

    /**
     * The base class is always called first. The picker opens only if the holder supports
     * reactions.
     */
    override fun showMessageReactionOptions(
        anchorView: android.view.View,
        holder: MessageViewHolder,
        message: MessageModel
    ) {
        super.showMessageReactionOptions(anchorView, holder, message)
        if (!holder.supportsReactions) return
        view?.showReactionsPicker(anchorView, message, emojiList)
    }

    override fun showMessageReactionList(holder: MessageViewHolder, message: MessageModel) {
        super.showMessageReactionList(holder, message)
        if (!holder.supportsReactions) return
        view?.openMessageReactionList(message.vGroupID, message.messageID)
    }

    /**
     * Saving a link is offered only for sent messages when the user is a moderator and files are
     * enabled.
     */
    override fun showLinkPreviewOptions(
        anchorView: android.view.View,
        link: LinkProto.Link,
        linkImageMeta: LinkProto.LinkImageMeta?,
        message: MessageModel
    ) {
        super.showLinkPreviewOptions(anchorView, link, linkImageMeta, message)

        val showSaveLink = message.sendState == SendState.SENT && message.isModerator && SelrofenConfig.areFilesEnabled()
        val roomType = SelrofenConvo.getRoomTypeForVGroupID(message.vGroupID)

        view?.showLinkPreviewOptions(
            anchorView, link, linkImageMeta, message, showSaveLink = showSaveLink, roomType = roomType
        )

    }
    /**
     * Only text messages are translated, and only when a target language is chosen in preferences.
     * Exceptions from the translation call are logged as network errors. The result comes back
     * through handleTranslationUpdateEvent, which refreshes that one message.
     */
    fun translateMessage(message: MessageModel) {
        when(message) {
            is TextMessageModel -> {
                val messageText = message.text
                val targetLanguage = PreferenceUtil.getSelectedLanguagePrefForTranslation(context)

                if (targetLanguage != null) {
                    try {
                        translationInterface.translateMessage(messageText.toString(), targetLanguage.code, message.messageID)
                    }
                    catch (e: Exception) {
                        logNetworkError(e)
                    }
                }
            }
            else -> throw IllegalArgumentException("Unsupported message: ${message.messageClass.name}")
        }
    }

    override fun navigateToUrl(url: String, showWarning: Boolean) {
        view?.navigateToUrl(url, showWarning)
    }

    /**
     * Only a SENT message can be replied to. The model's messageID is kept for the composer and
     * cleared by stopReplying.
     */
    override fun startReplying(message: MessageModel) {
        messages.firstOrNull { it.id == message.id }?.let { rMessage ->
            if (rMessage.sentState == SelrofenMessage.SentState.SENT) {
                Timber.i("Starting replying to message: ${message.messageID}")
                replyMessageID = message.messageID
                view?.showReplyView(message)
            }
        }
    }

    override fun stopReplying() {
        Timber.i("Stopping replying to message: $replyMessageID")
        replyMessageID = null
        view?.dismissReplyView()
    }

    /**
     * The Scroll branch loads pages until the target appears, and then the view scrolls to it if
     * it was found.
     */
    override fun scrollToMessage(messageID: String) {
        Timber.d("Scrolling to ${messageID}")
        view?.onStartLoadingPage()
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.Scroll, "", messageID))
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this is set after
     * the init block. The pipeline reads it only while applying a posted update.
     */
    private val emojiList = EmojiList(context)

    /**
     * Toggles the user's reaction. The message payload is parsed to find an existing reaction with
     * this emoji; if the active user's hash is already in its user list, the reaction is sent with
     * the add flag false. Recipients, TTL and burn-on-read come from the conversation. Recently
     * used emoji and analytics are updated only when adding.
     */
    override fun updateReaction(messageID: String, emoji: Emoji) {

        messages.firstOrNull { it.srvMsgID == messageID }?.let { message ->
            val convo = conversationRepository.get(message.vGroupId)
            convo?.let {
                val messageBody = MessageProto.MessageBody.parseFrom(message.messagePayload)
                val appContext = App.appContext

                val username = appContext.sessionManager.activeSession!!.usernameHash

                val params = UploadMessageParams.Builder()
                    .setvGroupID(convo.vGroupID).setRecipients(convo.allUsers)
                    .setTtl(convo.ttl).setBor(convo.burnOnRead).build()

                var sendReaction = true

                messageBody.reactionsList?.firstOrNull { it.identifier == emoji.emoji }?.let { emojiReaction ->
                    sendReaction = !emojiReaction.userIDsList.contains(username)
                }

                UploadMessageService.sendReactionMessage(context, params, message.srvMsgID, emoji.emoji, sendReaction)

                if (sendReaction) {
                    emojiList.updateRecentlyUsedEmoji(emoji)
                    SelrofenAnalytics.logEvent(context.getString(R.string.countly_added_reaction))
                }
            }
        }
    }

    /**
     * Analytics are logged even when the message can't be edited. Only a SENT message sets
     * editMessageID and opens the edit view.
     */
    override fun startEditing(message: MessageModel) {

        SelrofenAnalytics.logEvent(context.getString(R.string.countly_start_edit_flow))

        messages.firstOrNull { it.id == message.id }?.let { mMessage ->
            if (mMessage.sentState == SelrofenMessage.SentState.SENT) {
                Timber.i("Starting editing message: ${message.messageID}")
                editMessageID = message.messageID
                view?.showEditView(message)
            }
        }
    }

    override fun stopEditing() {
        Timber.i("Stopping editing for message: $editMessageID")
        editMessageID = null
        view?.dismissEditView()
    }

    /**
     * A successful config update triggers a full RefreshList, since models depend on config flags.
     */
    open fun handleSelrofenConfigEvent(event: SelrofenConfig.Event) {
        Timber.d("Received config update event")
        if (event.success) {
            // TODO: fine-grain this (e.g. only refresh messages when message type changes)
            messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshList))
        }
    }

    fun handleAudioMessageDeleteEvent(guid: String) {
        Timber.d("Received audio message delete event")
        view?.stopVoiceMemoByGuid(guid)
    }

    open fun handleTranslationUpdateEvent(message: SelrofenMessageInterface) {
        refreshMessage(message.srvMsgID)
    }

    /**
     * Handles only successful downloads for this room. Hidden control messages are skipped. Edits
     * and read receipts trigger a full refresh; a reaction refreshes the message it targets;
     * anything else is added or updated, or removed when marked deleted.
     */
    open fun handleDownloadMessageServiceEvent(event: MessageDownloadManager.Event) {
        Timber.i("Received download message event")
        val selrofenMessage = event.message
        if (event.success && selrofenMessage != null && selrofenMessage.vGroupId == vGroupID) {
            if (selrofenMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL
                && !ControlMessageUtil.shouldBeDisplayed(selrofenMessage.control)) {
                Timber.e("Skipping message with type: ${selrofenMessage.messageType.name}")
                return
            }

            if (selrofenMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
                Timber.d("Skipping edit message")
                // Trigger an update, ensuring the correct model is replaced
                messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshList))
                return
            }

            if (selrofenMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_READ_RECEIPT) {
                Timber.d("Refreshing message list with read receipts")

                messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshList))
                return
            }

            if (selrofenMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
                val guid = selrofenMessage.getReactionMessage().messageID
                Timber.d("Updating reacted message: $guid")

                // This uses the primary constructor by position, so the reacted message's ID
                // travels in scrollMessageID, the field RefreshMessage reads.
                messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshMessage, null, null, "", guid))
                return
            }

            if (!selrofenMessage.isDeleted) {
                Timber.i("Adding message to list: ${selrofenMessage.id}")
                messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.UpdateMessage, selrofenMessage))
            } else {
                Timber.i("Removing message from list: ${selrofenMessage.id}")
                messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RemoveMessage, selrofenMessage))

                // Stopping voice playback and closing the options menu must happen on the UI
                // thread; the list removal itself goes through the pipeline.
                runOnUiThread {
                    selrofenMessage.fileGUID?.let { view?.stopVoiceMemoByGuid(it) }
                    view?.dismissMessageOptions(selrofenMessage.id)
                }
            }
        }
    }

    /**
     * The room this list shows. Null disables paging, and many pipeline branches dereference it
     * with !!.
     */
    abstract val vGroupID: String?

    @Subscribe
    open fun handlePendingActionUpdateEvent(event: PendingActionUpdateEvent) {
        Timber.i("Received pending action update event: ${event.actionType.name}, isStillPending: ${event.pending}")

        if(event.pending) {
            refreshMessage(event.messageId)
        } else {
            runDelayedOnUiThread(750) {
                view?.animatePendingActionResult(event.messageId, event.actionType, event.targetId, event.success)
            }
        }
    }

    /**
     * Unlike downloads, there is no success check here, and edit and reaction messages are skipped
     * without any refresh. Other outgoing messages for this room are added or updated, or removed
     * when marked deleted.
     */
    open fun handleUploadMessageServiceEvent(event: UploadMessageService.Event) {
        Timber.i("Received upload message event")
        val selrofenMessage = event.outbox
        if (selrofenMessage != null && selrofenMessage.vGroupId == vGroupID) {
            if (selrofenMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL
                && !ControlMessageUtil.shouldBeDisplayed(selrofenMessage.control)) {
                Timber.d("Skipping message with type: ${selrofenMessage.messageType.name}")
                return
            }

            if (selrofenMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
                Timber.d("Skipping edit message")
                return
            }

            if (selrofenMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
                Timber.d("Skipping reaction message")
                return
            }

            if (!selrofenMessage.isDeleted) {
                Timber.i("Adding message to list: ${selrofenMessage.id}")
                messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.UpdateMessage, selrofenMessage))
            } else {
                Timber.i("Removing message from list: ${selrofenMessage.id}")
                messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RemoveMessage, selrofenMessage))

                runOnUiThread {
                    selrofenMessage.fileGUID?.let { view?.stopVoiceMemoByGuid(it) }
                    view?.dismissMessageOptions(selrofenMessage.id)
                }
            }
        }
    }

    // TODO: rename to handleDeletedMessageEvent?
    open fun handleSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        val targetMessageOperation = event.roomOperation ?: return
        if (targetMessageOperation.vGroupID != vGroupID) {
            return
        }

        Timber.i("Received secure room event")
        if (targetMessageOperation.success) {
            if (targetMessageOperation.operation == SecureRoomManager.Operation.MESSAGE_ATTRIBUTE_MESSAGE) {
                refreshMessages()
                return
            }
            val selrofenMessage = targetMessageOperation.deletedMessage ?: return
            Timber.i("Removing message from list: ${selrofenMessage.id}")
            messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RemoveMessage, selrofenMessage))

            runOnUiThread {
                selrofenMessage.fileGUID?.let { view?.stopVoiceMemoByGuid(it) }
                view?.dismissMessageOptions(selrofenMessage.id)
            }
        }
    }

    /**
     * Contact changes can alter how senders are shown, so the whole loaded range is re-read.
     */
    open fun handleContactBackupEvent(event: SelrofenContactMan.ContactBackupEvent) {
        Timber.d("Received contact backup event")
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshList))
    }

    open fun handleDeviceSyncEvent(event: DeviceSyncEvent) {
        Timber.d("Received device sync event")
        messageUpdates.onNext(MessageUpdate(MessageUpdate.UpdateAction.RefreshList))
    }

    /**
     * Started in attachView and stopped in detachView. onMessageListScrolled feeds it the first
     * visible position.
     */
    private val messageScrollEmitter: MessageScrollEmitter = MessageScrollEmitter()

    open fun onMessageListScrolled(firstVisibleItemPosition: Int) {
        messageScrollEmitter.emit(firstVisibleItemPosition)
    }

    /**
     * Returns false for any message not in messageMap, which is empty until an UnreadScroll finds
     * a read message. Otherwise it compares timestamps: with a last-read value of 1,000,000, a
     * message at 999,000 or at 1,000,000 returns true.
     */
    fun isMessageBeforeLastRead(message: MessageModel): Boolean {
        val selrofenMessage = messageMap[message.id] ?: return false
        return selrofenMessage.fullTimestampMicros() <= initialLastMessageReadTimestamp
    }

    /**
     * Both the translation switch and a chosen target language are needed.
     */
    fun isTranslationEnabled(context: Context): Boolean {
        val hasTargetLanguage = PreferenceUtil.getSelectedLanguagePrefForTranslation(context) != null
        return PreferenceUtil.getTranslationSwitchState(context) && hasTargetLanguage
    }

    /**
     * Implemented by the screen. The presenter calls it from the main thread in the pipeline
     * callback and from UI-thread blocks in the event handlers.
     */
    interface MessageListView : BaseView {
        fun findAndMarkMessageRead(newestViewedMessagePosition: Int)
        fun findAndMarkErrorMessageAcknowledged()
        fun stopVoiceMemoByGuid(guid: String)
        fun dismissMessageOptions(id: Int? = null)
        fun setScrollUnreadMessageID(messageID: String)
        fun setScrollMessageID(messageID: String)
        fun dismissEditView()
        fun showEditView(message: MessageModel)
        fun animatePendingActionResult(messageID: String, actionType: PendingAction.ActionType, targetId: String?, success: Boolean)
        fun dismissReplyView()
        /**
         * The flag tells the view whether paging has reached the end. Whole-result actions always
         * pass true.
         */
        fun onEndLoadingPage(allPagesLoaded: Boolean)
        fun onStartLoadingPage()
        fun showReplyView(message: MessageModel)
        fun openMessageReactionList(vGroupId: String, messageId: String)
        fun showMessageOptions(
            anchorView: android.view.View,
            message: MessageModel,
            showMessageInfo: Boolean,
            showStar: Boolean,
            showPin: Boolean,
            showEdit: Boolean,
            showReply: Boolean,
            showReactions: Boolean,
            showReactionsList: Boolean,
            showResend: Boolean,
            showReport: Boolean,
            showRecall: Boolean,
            showDelete: Boolean,
            showCopy: Boolean,
            roomType: SelrofenConvo.RoomType,
            emojiList: EmojiList,
            showTranslation: Boolean
        )
        fun showLinkPreviewOptions(
            anchorView: android.view.View,
            link: LinkProto.Link,
            linkImageMeta: LinkProto.LinkImageMeta?,
            message: MessageModel,
            showSaveLink: Boolean,
            roomType: SelrofenConvo.RoomType
        )
        fun showReactionsPicker(anchorView: android.view.View, message: MessageModel, emojiList: EmojiList)
        fun showReportSheet(user: SelrofenUserInterface, message: SelrofenMessageInterface?)
        fun navigateToUrl(url: String, showWarning: Boolean)
        fun onRefreshMessageOptions(message: MessageModel, emojiList: EmojiList)
    }

    /**
     * init destructures this in property order (action, item, items, searchTerm, scrollMessageID),
     * so reordering these properties would change what each branch reads.
     */
    data class MessageUpdate(val action: UpdateAction, val item: SelrofenMessageInterface? = null, val items: List<SelrofenMessageInterface>? = emptyList(),
                        val searchTerm: String = "", val scrollMessageID: String = "") {
        enum class UpdateAction {
            UpdateMessage, RemoveMessage, RefreshMessage, ClearMessages, RefreshList, LoadBatch, Search, Starred, Scroll, UnreadScroll, SearchUnacknowledgedError
        }

        /**
         * The single-item form sets items to null, so RemoveMessage acts on item alone.
         */
        constructor(action: UpdateAction, item: SelrofenMessageInterface) : this(action, item, null, "", "")

        constructor(action: UpdateAction, items: List<SelrofenMessageInterface>) : this(action, null, items, "", "")

        /**
         * Search uses searchTerm, and Scroll and RefreshMessage use scrollMessageID. Both are
         * empty strings when unused.
         */
        constructor(action: UpdateAction, searchTerm: String, scrollMessageID: String) : this(action, null, null, searchTerm, scrollMessageID )
    }

    companion object {
        /**
         * The page size for every loader. A batch shorter than this marks the room as fully
         * loaded.
         */
        private const val BATCH_SIZE = 15
        private const val MIN_LOADING_TIME = 1500
    }


}
