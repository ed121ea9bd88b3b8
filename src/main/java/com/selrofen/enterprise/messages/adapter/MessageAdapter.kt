/*
 * Drives a chat message list in a RecyclerView, choosing a view type for each item in data and
 * running a fixed set of bind steps. Subclasses supply these steps and DelegateRecyclerAdapter
 * supplies the per-type delegates. start subscribes to the file manager's state and progress
 * streams. Items whose metadata guid matches an event get a partial FILE_STATE or
 * PREVIEW_FILE_STATE refresh, and stop disposes those streams. Setting the search term or any
 * highlight ID triggers a partial rebind of every row. That rebind carries a list of
 * MessagePartialUpdate values, which onBindViewHolder dispatches to the matching bind methods.
 */
package com.selrofen.enterprise.messages.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.messages.adapter.delegates.VoiceMemoAdapter
import com.selrofen.enterprise.messages.model.CallMessageModel
import com.selrofen.enterprise.messages.model.ControlMessageModel
import com.selrofen.enterprise.messages.model.DateHeader
import com.selrofen.enterprise.messages.model.DecryptionErrorMessageModel
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.InvalidMessageModel
import com.selrofen.enterprise.messages.model.LocationMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.enterprise.messages.model.PreviewDataMessageModel
import com.selrofen.enterprise.messages.model.ScreenshotMessageModel
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.messages.model.VerificationMessageModel
import com.selrofen.enterprise.messages.model.VoiceMemoModel
import com.selrofen.enterprise.messages.viewholder.MessageViewHolder
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.files.FileManager
import com.selrofen.markdown.MarkdownRenderer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * context, messageInteractor and markdownRenderer are public so that subclasses and other code can
 * reach them, while fileManager stays visible only to subclasses.
 */
abstract class MessageAdapter(val context: Context,
                              val messageInteractor: MessageInteractor,
                              protected val fileManager: FileManager,
                              val markdownRenderer: MarkdownRenderer) : DelegateRecyclerAdapter() {
    /**
     * Store ongoing file subscriptions here
     */
    private var fileEventObservers: CompositeDisposable? = null

    /**
     * Map tracking partial file progress
     */
    val fileProgress = HashMap<String, Long>()

    /**
     * Holds the current search term, if in search mode.
     */
    var searchTerm: String = ""
        set(value) {
            // Storing the term before notifying lets rebinds read the new value; the payload is
            // wrapped in a list because onBindViewHolder casts every payload to List. SEARCH_TERM
            // has no branch here, so it reaches only bindMessageLayout and super.onBindViewHolder.
            field = value
            notifyItemRangeChanged(0, data.size, listOf(MessagePartialUpdate.SEARCH_TERM))
        }

    /**
     * Indicates if search mode is active.
     */
    open var searchMode = false

    /**
     * Flag to keep track of if unlocking messages is enabled in the active session's settings.
     */
    val autoUnlock = SelrofenSession.getActiveSession()?.settings?.isUnlockMessagesEnabled ?: false

    /**
     * Flag to track if presence is enabled both in the config and in the preferences.
     */
    val presenceEnabled = SelrofenConfig.isPresenceEnabled() && PreferenceUtil.isPresenceEnabled(context)

    /**
     * Holds the ID of a particular message to highlight.
     */
    var highlightMessageID: String? = null
        set(value) {
            // Changing the highlight rebinds every row with SELECTED_STATE, so the previously
            // highlighted row is cleared and the new one marked in the same pass.
            field = value
            notifyItemRangeChanged(0, data.size, listOf(MessagePartialUpdate.SELECTED_STATE))
        }

    /**
     * Holds the ID of a message mentioning the current user to highlight.
     */
    var highlightMentionMessageID: String? = null
        set(value) {
            // Same rebind as highlightMessageID; both IDs feed the SELECTED_STATE layout pass,
            // which reads them through bindMessageLayout.
            field = value
            notifyItemRangeChanged(0, data.size, listOf(MessagePartialUpdate.SELECTED_STATE))
        }

    /**
     * Holds the ID of an unacknowledged message to highlight.
     */
    var highlightUnacknowledgedMessageID: String? = null
        set(value) {
            // Same whole-range SELECTED_STATE rebind as the other highlight setters.
            field = value
            notifyItemRangeChanged(0, data.size, listOf(MessagePartialUpdate.SELECTED_STATE))
        }

    /**
     * The result picks the delegate in DelegateRecyclerAdapter; for example, a
     * DecryptionErrorMessageModel whose messageClass is the control class yields -200, and any
     * item matching no branch yields TYPE_UNKNOWN (-1).
     */
    override fun getViewType(item: Any): Int {
        return when (item) {
            is DecryptionErrorMessageModel -> when (item.messageClass) {
                SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL -> TYPE_DECRYPTION_ERROR_CONTROL
                SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION -> TYPE_DECRYPTION_ERROR_VERIFICATION
                else -> TYPE_DECRYPTION_ERROR
            }
            is DateHeader -> TYPE_DATE_HEADER
            is TextMessageModel -> TYPE_TEXT
            is PhotoMessageModel -> TYPE_PHOTO
            is FileMessageModel -> TYPE_FILE
            is CallMessageModel -> TYPE_CALL
            is ControlMessageModel -> TYPE_CONTROL
            is VerificationMessageModel -> TYPE_VERIFICATION
            is VoiceMemoModel -> TYPE_VOICE_MEMO
            is LocationMessageModel -> TYPE_LOCATION
            is ScreenshotMessageModel -> TYPE_SCREENSHOT
            is PreviewDataMessageModel -> TYPE_PREVIEW
            is InvalidMessageModel -> TYPE_INVALID
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * Creation is left to the delegate in super; only MessageViewHolder instances get the
     * long-press menu attached afterward.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        if (viewHolder is MessageViewHolder) {
            bindMultiSelect(viewHolder)
        }
        return viewHolder
    }

    /**
     * An empty payload list means a full bind running every step; otherwise only the steps named
     * in each payload list run. Either way super.onBindViewHolder runs last so the delegate can
     * bind content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int,
                                  payloads: MutableList<Any>) {
        val item = data[position]

        if (holder is MessageViewHolder) {
            if (item is MessageModel) {
                // Layout is bound on every pass, full or partial, so a SELECTED_STATE payload
                // binds it a second time in the same call.
                bindMessageLayout(holder, item)

                if (payloads.isEmpty()) {
                    bindMessageDate(holder, item)
                    bindMessageSender(holder, item)
                    bindMessageSentState(holder, item)
                    bindMessageReadState(holder, item)
                    bindMessageTimestamp(holder, item)
                    bindMessageExpiration(holder, item)
                    bindMessageErrorView(holder, item)
                    bindMessageStarState(holder, item)
                    bindMessageReactions(holder, item)
                    bindMessageReadReceiptStatus(holder, item)
                } else {
                    // Each payload must be a List, as every notify in this class sends; values
                    // without a branch, such as FILE_STATE or PREVIEW_FILE_STATE, are skipped here
                    // and left to the delegate.
                    payloads.forEach { payload ->
                        (payload as List<*>).forEach {
                            when (it) {
                                MessagePartialUpdate.SELECTED_STATE -> bindMessageLayout(holder, item)
                                MessagePartialUpdate.DATE -> bindMessageDate(holder, item)
                                MessagePartialUpdate.SENDER -> bindMessageSender(holder, item)
                                // A send-state change also refreshes expiration and the error
                                // view, since both depend on whether the message was sent.
                                MessagePartialUpdate.SEND_STATE -> {
                                    bindMessageSentState(holder, item)
                                    bindMessageExpiration(holder, item)
                                    bindMessageErrorView(holder, item)
                                }
                                // A read-state change also rebinds reactions alongside the read
                                // indicator.
                                MessagePartialUpdate.READ_STATE -> {
                                    bindMessageReadState(holder, item)
                                    bindMessageReactions(holder, item)
                                }
                                MessagePartialUpdate.TIMESTAMP -> bindMessageTimestamp(holder, item)
                                MessagePartialUpdate.EXPIRATION -> bindMessageExpiration(holder, item)
                                MessagePartialUpdate.STAR_STATE -> bindMessageStarState(holder, item)
                                MessagePartialUpdate.REACTIONS -> bindMessageReactions(holder, item)
                                MessagePartialUpdate.READ_RECEIPT_STATE -> {
                                    bindMessageReadReceiptStatus(holder, item)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs for every holder type, including date headers and non-message items, after the
        // message-level steps above.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun start() {
        super.start()

        // File subscriptions exist only between start and stop, so progress and state events are
        // not processed while the adapter is stopped.
        subscribe()
    }

    override fun stop() {
        super.stop()

        // Disposal follows super.stop, ending both file streams stored by subscribe.
        unsubscribe()
    }

    fun pause() {
        //Pause all voice memos
        val voiceMemoAdapter = adapters[TYPE_VOICE_MEMO] as? VoiceMemoAdapter
        // The safe cast makes this a no-op when no VoiceMemoAdapter is registered under
        // TYPE_VOICE_MEMO.
        voiceMemoAdapter?.pauseVoiceMemos()
    }

    fun stopVoiceMemoByGuid(guid: String) {
        //Stop the voice memo with the given guid
        val voiceMemoAdapter = adapters[TYPE_VOICE_MEMO] as? VoiceMemoAdapter
        // Same lookup as pause; nothing happens if the voice memo delegate is absent.
        voiceMemoAdapter?.stopVoiceMemoByGuid(guid)
    }

    private fun bindMultiSelect(viewHolder: RecyclerView.ViewHolder) {
        // Only holders reporting supportsMoreOptions get a long-press handler.
        if (viewHolder is MessageViewHolder && viewHolder.supportsMoreOptions) {
            // The position is read when the press happens, not when the holder is created, so
            // recycled or moved rows resolve to their current item; an unbound holder gives -1,
            // getOrNull returns null and the press is not consumed. The handler assumes the item
            // at that position is a MessageModel.
            viewHolder.onLongClickListener = android.view.View.OnLongClickListener { _ ->
                val messageModel = (data.getOrNull(viewHolder.adapterPosition) ?: return@OnLongClickListener false) as MessageModel
                messageInteractor.showMessageOptions(viewHolder.itemView, viewHolder, messageModel)
                // Returning true consumes the long press once the options menu is shown.
                true
            }
        }
    }

    /**
     * Both file streams go into one CompositeDisposable. Matching work runs on the io scheduler
     * against a copy of data, and the notify calls run on the main thread.
     */
    private fun subscribe() {
        Timber.d("Subscribing to file events")
        val subscription = CompositeDisposable()

        // File state events
        subscription.add(
                fileManager.stateEvents()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map { (guid, _) ->
                            val affectedMessagePositions = ArrayList(data)
                                    .filterGuidIndexed(guid)
                                    .map { it.first }

                            // The guid travels with the positions so the main-thread step can tell
                            // a preview's main file from its preview file.
                            Pair(affectedMessagePositions, guid)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ (affectedMessagePositions, guid) ->
                            affectedMessagePositions.forEach { position ->
                                val dataItem = data.getOrNull(position) ?: return@forEach
                                // Positions are re-read from live data because the list may have
                                // changed since the io-thread snapshot; stale positions past the
                                // end are skipped.
                                if (dataItem is PreviewDataMessageModel) {
                                    when (guid) {
                                        // If the guid equals both metaData.guid and previewGuid,
                                        // only this first branch fires.
                                        dataItem.metaData.guid -> {
                                            notifyItemChanged(position, listOf(MessagePartialUpdate.FILE_STATE))
                                        }
                                        dataItem.metaData.previewGuid -> {
                                            notifyItemChanged(position, listOf(MessagePartialUpdate.PREVIEW_FILE_STATE))
                                        }
                                    }
                                } else {
                                    // Photo, file and voice memo items have a single guid, so any
                                    // match is a plain FILE_STATE refresh.
                                    notifyItemChanged(position, listOf(MessagePartialUpdate.FILE_STATE))
                                }
                            }
                        }, Timber::e))

        // File progress events, updates buffered - 100ms window or 500 items whichever comes first
        subscription.add(
                fileManager.progressEvents()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .buffer(100, TimeUnit.MILLISECONDS, 500)
                        .filter { it.isNotEmpty() }
                        .map { list ->
                            list.sortedBy { it.second }.distinctBy { it.first }
                        }
                        .map { progressList ->
                            val affectedMessages = ArrayList<Int>()

                            // With sortedBy then distinctBy, the first entry per guid is the one
                            // with the smallest progress; for example, (a,10) and (a,40) in one
                            // batch leave (a,10). fileProgress is written here on the io thread.
                            progressList.forEach { (guid, progress) ->
                                fileProgress[guid] = progress

                                // A position can be added more than once when a preview item
                                // matches two guids in the same batch, which gives it two
                                // notifications.
                                ArrayList(data).filterGuidIndexed(guid).forEach { (position, _) ->
                                    affectedMessages.add(position)
                                }
                            }

                            // Positions come from the io-thread snapshot, so they are checked only
                            // by the try block below.
                            affectedMessages
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ affectedMessages ->
                            // Update changed messages
                            affectedMessages.forEach {
                                // A position from the snapshot may no longer be valid, so a
                                // failure is logged and the remaining positions are still
                                // notified.
                                try {
                                    notifyItemChanged(it, listOf(MessagePartialUpdate.FILE_STATE))
                                } catch (e: Exception) {
                                    Timber.e(e)
                                }
                            }
                        }, Timber::e))

        // The stored disposable is what unsubscribe later disposes.
        fileEventObservers = subscription
    }

    private fun unsubscribe() {
        // Disposing makes the stored CompositeDisposable unusable, which is why subscribe builds a
        // new one on each start.
        fileEventObservers?.dispose()
    }

    /**
     * Utility extension function to filter a list by guid mapped by index.
     */
    private fun List<Any>.filterGuidIndexed(guid: String): List<Pair<Int, Any>> {
        // Indices are paired before filtering so results keep their positions in the original
        // list; for example, [DateHeader, photo with guid g] filtered by g gives [(1, photo)].
        // Only photo, file, voice memo and preview items can match.
        return mapIndexed { index, item -> Pair(index, item) }
                .filter { (_, item) ->
                    when (item) {
                        is PhotoMessageModel -> guid == item.metaData.guid
                        is FileMessageModel -> guid == item.metaData.guid
                        is VoiceMemoModel -> guid == item.metaData.guid
                        is PreviewDataMessageModel -> {
                            // Preview items match on either their main file guid or their preview
                            // image guid.
                            guid == item.metaData.guid || guid == item.metaData.previewGuid
                        }
                        else -> false
                    }
                }
    }

    //region Abstract Methods
    /**
     * implementations should bind the message date here.
     */
    abstract fun bindMessageDate(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message sender here.
     */
    abstract fun bindMessageSender(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message sending state here.
     */
    abstract fun bindMessageSentState(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message read state here.
     */
    abstract fun bindMessageReadState(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message timestamp here.
     */
    abstract fun bindMessageTimestamp(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message expiration here.
     */
    abstract fun bindMessageExpiration(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the error view here.
     */
    abstract fun bindMessageErrorView(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message star state here.
     */
    abstract fun bindMessageStarState(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind emoji reactions to message models here.
     */
    abstract fun bindMessageReactions(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message layout here.
     */
    abstract fun bindMessageLayout(holder: MessageViewHolder, item: MessageModel)

    /**
     * implementations should bind the message read/receipt here.
     */
    abstract fun bindMessageReadReceiptStatus(holder: MessageViewHolder, item: MessageModel)
    //endregion

    companion object {
        // Non-message and error types use negative values and regular messages use positive
        // values. Each value is returned by getViewType and also serves as the key into the
        // delegate map.
        const val TYPE_UNKNOWN = -1
        const val TYPE_DECRYPTION_ERROR = -100
        const val TYPE_DECRYPTION_ERROR_CONTROL = -200
        const val TYPE_DECRYPTION_ERROR_VERIFICATION = -300
        const val TYPE_DATE_HEADER = -400
        // Regular message types, start numbering at 100
        const val TYPE_TEXT = 100
        const val TYPE_PHOTO = 200
        const val TYPE_FILE = 300
        const val TYPE_CALL = 400
        const val TYPE_CONTROL = 500
        const val TYPE_VERIFICATION = 600
        // Also used directly as the map key by pause and stopVoiceMemoByGuid to find the voice
        // memo delegate.
        const val TYPE_VOICE_MEMO = 700
        const val TYPE_LOCATION = 800
        const val TYPE_SCREENSHOT = 900
        const val TYPE_PREVIEW = 1100
        const val TYPE_INVALID = 1200
    }
}
