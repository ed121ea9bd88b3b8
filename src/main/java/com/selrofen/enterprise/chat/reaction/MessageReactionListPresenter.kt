/*
 * Drives a screen that lists who reacted to one message and with which emoji, grouped into one
 * page per emoji plus a combined page. Each refresh pushes the message id into reactionUpdates.
 * That pipeline shows a progress dialog on the main thread, builds the pages on an io thread from
 * the stored message and resolved users, then hides the dialog and gives the pages to the view, or
 * closes the screen when none remain. Removing the self user's reaction goes through
 * reactionRemove to a send on an io thread. Event-bus handlers either request another refresh or
 * complete the update stream and set flags, so a later attachView shows a deleted alert instead of
 * starting the pipelines.
 */
package com.selrofen.enterprise.chat.reaction

import android.content.Context

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.MessageDeleteEvent
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.emoji.EmojiList
import com.selrofen.enterprise.util.getMessage
import com.selrofen.enterprise.util.getReactionMessage
import com.selrofen.repository.MessageRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.processors.BehaviorProcessor
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.system.measureTimeMillis

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class MessageReactionListPresenter(
    val context: Context,
    private val vGroupId: String,
    private val messageId: String,
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val emojiList: EmojiList
) : BasePresenter<MessageReactionListPresenter.MessageReactionsListView>(), MessageReactionUsersAdapter.ReactionUserListener {

    companion object {
        /**
         * Orders items within an emoji page by their users, using the user comparator.
         */
        private val messageReactionItemComparator =
            Comparator<MessageReactionItem> { o1, o2 -> SelrofenUser.selrofenUserInterfaceComparator.compare(o1.user, o2.user) }
    }

    /**
     * Set once a room event ends access to the conversation; attachView checks this and
     * messageDeleted before starting any pipeline.
     */
    private var convoDeleted: Boolean = false
    private var messageDeleted: Boolean = false

    /**
     * Carries the message id for each refresh; as a BehaviorProcessor it replays its latest id to
     * a new subscriber, and after onComplete any further onNext is ignored.
     */
    private val reactionUpdates: BehaviorProcessor<String> =
        BehaviorProcessor.create<String>()

    private val reactionRemove: BehaviorProcessor<String> =
        BehaviorProcessor.create<String>()

    /**
     * onBackpressureLatest keeps only the newest pending reaction id if removal taps arrive faster
     * than they are sent.
     */
    private fun createReactionRemoveProcessor(): Disposable = reactionRemove
        .onBackpressureLatest()
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(
            { reactionId -> removeUserReaction(reactionId) },
            { error -> Timber.e(error) }
        )

    /**
     * Hops threads: main thread for the dialog, io for the blocking repository read in the mapping
     * step, then main again for dismissal and updateUI.
     */
    private fun createReactionUpdateProcessor(): Disposable = reactionUpdates
        .onBackpressureLatest()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { view?.showProgressDialog() }
        .observeOn(Schedulers.io())
        .map { messageId -> mapMessageToReactionPages(messageId) }
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { view?.dismissProgressDialog() }
        .subscribe(
            { reactions -> updateUI(reactions) },
            { error -> Timber.e(error) }
        )

    /**
     * Example: thumbs-up from users A and B and a heart from the self user give pages [All: self,
     * A, B], thumbs-up, heart; the stable descending sort only moves self items to the front. With
     * no reactions the result is empty.
     */
    internal fun mapMessageToReactionPages(messageId: String): List<MessageReactionPage> {
        val result = mutableListOf<MessageReactionPage>()
        val reactions: List<MessageReactionPage> = loadMessageReactionWithUsers(messageId)
        val allReactions = reactions.flatMap { it.reactions }.sortedByDescending { it.user.isSelf }

        if (allReactions.isNotEmpty()) {
            result.add(MessageReactionPage(context.getString(R.string.reactions_tab_all), allReactions))
        }
        result.addAll(reactions)

        return result
    }

    /**
     * An empty list means no reactions remain, for instance after the last one was removed, so the
     * screen is closed.
     */
    internal fun updateUI(pages: List<MessageReactionPage>) {
        if (pages.isNullOrEmpty()) {
            view?.exitScreen()
        } else {
            view?.updateMessageReactionPages(pages)
        }
    }

    /**
     * When either flag is set, no pipeline starts and App.subscribe is not called. Otherwise both
     * pipelines are subscribed before the first id is pushed.
     */
    override fun attachView(view: MessageReactionsListView) {
        super.attachView(view)
        when {
            messageDeleted -> view.showMessageDeletedAlert()
            convoDeleted -> view.showConversationDeletedAlert(false)
            else -> {
                val removeProcessor = createReactionRemoveProcessor()
                val updateProcessor = createReactionUpdateProcessor()
                with(activeUIBag) {
                    add(removeProcessor)
                    add(updateProcessor)
                }
                reactionUpdates.onNext(messageId)
                App.subscribe(this)
            }
        }
    }

    override fun detachView() {
        super.detachView()
        App.unsubscribe(this)
    }

    /**
     * Pairs whose emoji emojiList cannot find or whose user was not resolved are dropped. Pages
     * left empty are removed, and for a repeated id only the first page is kept. Pages are then
     * ordered by reaction count, largest first.
     */
    private fun loadMessageReactionWithUsers(messageId: String): List<MessageReactionPage> {
        val reactions = loadMessageReactions(messageId)
        // Each user id is resolved only once, even when the same user reacted with several emoji.
        val users = loadUsers(reactions.values.flatMap { it }.distinct())

        return reactions
            .map { (reactionId, userIds) ->
                val items = userIds
                    .mapNotNull { userId ->
                        val emoji = emojiList.getByEmoji(reactionId)
                        val user = users[userId]
                        if (emoji != null && user != null) MessageReactionItem(emoji, user) else null
                    }
                    .sortedWith(messageReactionItemComparator)
                MessageReactionPage(reactionId, items)
            }
            .filter { it.reactions.isNotEmpty() }
            .distinctBy { it.reactionID }
            .sortedByDescending { it.reactions.size }
    }

    /**
     * blockingGet blocks the calling thread, so this must run off the main thread, as the update
     * pipeline does. A missing message or reaction list yields an empty map, and blank identifiers
     * are skipped. If two reactions share an identifier, putAll keeps the later one's user list.
     */
    private fun loadMessageReactions(messageId: String): HashMap<String, List<String>> {
        val data = HashMap<String, List<String>>()
        val elapsed = measureTimeMillis {
            data.putAll(messageRepository
                .getMessage(messageId)
                .blockingGet()
                ?.value?.getMessage()
                ?.reactionsList
                ?.mapNotNull { reaction ->
                    if (!reaction.identifier.isNullOrBlank()) {
                        // distinct removes repeated user ids within one reaction so a user appears
                        // once per emoji.
                        reaction.identifier to reaction.userIDsList.distinct()
                    } else {
                        null
                    }
                }
                ?: emptyList())
        }
        Timber.d("Function completed in ${elapsed}ms")
        return data
    }

    private fun loadUsers(users: List<String>): HashMap<String, SelrofenUserInterface> {
        val data = HashMap<String, SelrofenUserInterface>()
        val elapsed =
            measureTimeMillis {
                users.forEach { userId ->
                    val user = SelrofenUser.getUserWithServerIDHash(userId)
                    // Unknown users are skipped, which leaves their ids absent from the map, and
                    // loadMessageReactionWithUsers then drops their reactions.
                    if (user != null) {
                        data[userId] = user
                    }
                }
            }
        Timber.d("Function completed in ${elapsed}ms")
        return data
    }

    /**
     * If the conversation is not found, nothing is sent. The list refreshes when
     * handleUploadMessageServiceEvent later sees the successful reaction upload.
     */
    internal fun removeUserReaction(reactionId: String) {
        val elapsed = measureTimeMillis {
            val convo = convoRepository.get(vGroupId)
            if (convo != null) {
                val params = UploadMessageParams.Builder()
                    .setvGroupID(convo.vGroupID)
                    .setRecipients(convo.allUsers)
                    .setTtl(convo.ttl)
                    .setBor(convo.burnOnRead)
                    .build()

                UploadMessageService.sendReactionMessage(context, params, messageId, reactionId, false)
            }
        }
        Timber.d("Function completed in ${elapsed}ms")
    }

    override fun onUserClicked(user: SelrofenUserInterface) {
        view?.showUserProfile(user.serverIdHash)
    }

    /**
     * Only queues the id; the send itself runs on the io thread of the remove pipeline.
     */
    override fun onSelfUserDeleteClicked(reactionId: String) {
        reactionRemove.onNext(reactionId)
        SelrofenAnalytics.logEvent(context.getString(R.string.countly_reactions_list_remove))
    }

    /**
     * Acts only on successful operations for this conversation. LEAVE_ROOM counts only when it is
     * an upload or its message is not inbox, and CHANGE_MEMBERSHIP only when the self user is
     * among the removed users. DELETE_ROOM always counts and shows the alert with false.
     */
    @Subscribe
    fun onSecureRoomServiceEvent(event: SecureRoomManager.Event) {
        if (event.success && event.roomOperation.vGroupID == vGroupId) {
            when (event.roomOperation.operation) {
                SecureRoomManager.Operation.LEAVE_ROOM -> {
                    if (event.roomOperation.isUpload || !event.message.isInbox) {
                        // Completing the stream first means later events from this presenter can
                        // no longer trigger a reload.
                        reactionUpdates.onComplete()
                        convoDeleted = true
                        view?.showConversationDeletedAlert(true)
                    }
                }
                SecureRoomManager.Operation.CHANGE_MEMBERSHIP -> {
                    if (event.roomOperation.removedUsers.any { it.serverIDHash == SelrofenUser.getSelfUser().serverIdHash }) {
                        reactionUpdates.onComplete()
                        convoDeleted = true
                        view?.showConversationDeletedAlert(true)
                    }
                }
                SecureRoomManager.Operation.DELETE_ROOM -> {
                    reactionUpdates.onComplete()
                    convoDeleted = true
                    view?.showConversationDeletedAlert(false)
                }
                else -> {
                    // ignored
                    Timber.d("Ignoring operation: ${event.roomOperation.operation.name}")
                }
            }
        }
    }

    /**
     * Any successful reaction upload in this conversation triggers a refresh, not only those for
     * this message.
     */
    @Subscribe
    fun handleUploadMessageServiceEvent(event: UploadMessageService.Event) {
        if (event.success) {
            val outbox = event.outbox
            if (outbox != null
                && outbox.vGroupId == vGroupId
                && outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION
            ) reactionUpdates.onNext(messageId)
        }
    }

    /**
     * A downloaded reaction refreshes only when it targets this message. Any other downloaded
     * message refreshes only when it is this message and is not deleted.
     */
    @Subscribe
    fun handleDownloadMessageServiceEvent(event: MessageDownloadManager.Event) {
        if (event.success) {
            val downloadedMsg = event.message
            if (downloadedMsg != null && downloadedMsg.vGroupId == vGroupId) {
                if (downloadedMsg.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
                    val reactionMsg = downloadedMsg.getReactionMessage()
                    if (reactionMsg.messageID == messageId) {
                        reactionUpdates.onNext(messageId)
                    }
                } else {
                    if (downloadedMsg.srvMsgID == messageId && !downloadedMsg.isDeleted) {
                        reactionUpdates.onNext(messageId)
                    }
                }
            }
        }
    }

    @Subscribe
    fun handleMessageDeleteEvent(event: MessageDeleteEvent) {
        // Matches both the conversation and the server id of the shown message before ending
        // updates.
        if (event.vGroupId == vGroupId && event.message.srvMsgID == messageId) {
            reactionUpdates.onComplete()
            messageDeleted = true
            view?.showMessageDeletedAlert()
        }
    }

    /**
     * exitScreen is requested when no pages remain. showConversationDeletedAlert gets true from
     * leave or removal events, and false from room deletion or from attachView after a
     * conversation deletion.
     */
    interface MessageReactionsListView : BaseView {
        fun updateMessageReactionPages(reactionPages: List<MessageReactionPage>)
        fun showUserProfile(userServerIdHash: String)
        fun showConversationDeletedAlert(userWasRemoved: Boolean)
        fun showMessageDeletedAlert()
        fun exitScreen()
    }
}
