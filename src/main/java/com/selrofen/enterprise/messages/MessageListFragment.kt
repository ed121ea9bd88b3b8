/*
 * Shows a conversation's messages in a RecyclerView and turns presenter callbacks into on-screen
 * UI: option popups, the reaction picker, link and report sheets, search, scrolling and reaction
 * animations. Subclasses provide the presenter, adapter and layout manager; the adapter and layout
 * manager are built lazily on first use, which is normally in onViewCreated. User actions go to
 * the presenter, and the presenter calls back through the MessageListView methods. The fragment
 * keeps two pieces of state across calls: the id of the open options dialog, which lets refresh
 * and dismiss calls target only that dialog, and a pending scroll target, which holds back scroll
 * reports until the target row is visible. Lifecycle callbacks start, pause and stop the adapter
 * and the app clock subscription, but only while a session exists.
 */
package com.selrofen.enterprise.messages

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding4.widget.afterTextChangeEvents
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.base.helpers.DividerItemDecoration
import com.selrofen.enterprise.chat.MessageListPresenter
import com.selrofen.enterprise.chat.MessageListPresenter.MessageListView
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.emoji.Emoji
import com.selrofen.enterprise.emoji.EmojiClickListener
import com.selrofen.enterprise.emoji.EmojiList
import com.selrofen.enterprise.emoji.EmojiPickerDialog
import com.selrofen.enterprise.messageTranslation.TranslationSettingsActivity
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.CallMessageModel
import com.selrofen.enterprise.messages.model.ControlMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.ScreenshotMessageModel
import com.selrofen.enterprise.util.runDelayedOnUiThread
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.enterprise.customviews.AdvancedRecyclerView
import com.selrofen.enterprise.views.AttachmentView
import com.selrofen.files.FileManager
import com.selrofen.proto.LinkProto
import com.selrofen.session.Session

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Base fragment for message lists, generic over the view contract and the presenter that drives
 * it. It also receives emoji clicks from the reaction picker and passes them on as reaction
 * updates.
 */
@Suppress(
    "TooManyFunctions",
    "LargeClass",
    "NestedBlockDepth",
    "ReturnCount",
    "MaxLineLength",
)
abstract class MessageListFragment<UI : MessageListView, Presenter : MessageListPresenter<UI>> :
    ValidSessionFragment(),
    MessageListView,
    EmojiClickListener {

    val sessionManager = App.appContext.sessionManager
    /**
     * Read once when the fragment is constructed and false when there is no active session. Unlike
     * the session getter below, it does not follow later changes to the setting. It decides which
     * message findAndMarkMessageRead picks.
     */
    val autoUnlock = SelrofenSession.getActiveSession()?.settings?.isUnlockMessagesEnabled ?: false

    /**
     * Read in onViewCreated to decide whether to add list dividers, so a subclass must set it
     * before the view is created.
     */
    protected open var searchMode: Boolean = false
    abstract val presenter: Presenter
    protected var searchView: SearchView? = null
    protected var searchMenuItem: MenuItem? = null
    /**
     * Holds the debounced search-text subscription. It is replaced each time search expands and
     * disposed when search collapses.
     */
    protected var searchDisposable: Disposable? = null

    private var appClockListener: Disposable? = null
    /**
     * Built on first access through the abstract factory, so the subclass must be ready to create
     * it by the time the view is set up or a lifecycle method touches it.
     */
    val messageAdapter: MessageAdapter by lazy { createAdapter() }
    val layoutManager: LinearLayoutManager by lazy { createLayoutManager() }
    abstract fun createAdapter(): MessageAdapter
    abstract fun createLayoutManager(): LinearLayoutManager
    val fileManager: FileManager by lazy { App.appContext.fileManager }

    /**
     * Lazy so that the listener's closure over layoutManager and presenter is created only when
     * the list is wired up.
     */
    private val scrollListener: RecyclerView.OnScrollListener by lazy { createScrollListener() }
    /**
     * Either an adapter position the user is being scrolled to, NO_TARGET, or PENDING_TARGET.
     * While it holds a target, the scroll listener does not report scroll positions to the
     * presenter.
     */
    private var targetScrollPosition = NO_TARGET

    /**
     * At most one options sheet is tracked at a time. Each show method overwrites this field and
     * the id below, and the dialog's dismiss listener clears both.
     */
    private var smartOptionDialog: SmartOptionDialogBuilder? = null
    private var smartOptionDialogId: Int? = null
    private var emojiPicker: EmojiPickerDialog? = null

    /**
     * Looked up from the session manager on every access, so callers below act only while a
     * session is active at that moment.
     */
    val session: Session?
        get() = sessionManager.activeSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.i("Creating MessageListFragment")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_message_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an active session the list is left unconfigured: it has no layout manager, no
        // adapter and no scroll listener.
        session?.let {
            val messageRecyclerView = view.findViewById<AdvancedRecyclerView>(R.id.messageRecyclerView)
            messageRecyclerView.layoutManager = layoutManager.apply {
                // Lays out 15 items ahead when the list first appears, which covers a screen of
                // message bubbles.
                initialPrefetchItemCount = 15
            }

            messageRecyclerView.adapter = messageAdapter
            messageRecyclerView.setHasFixedSize(true)
            // Lets long-pressed rows in the list raise the fragment's context menu.
            registerForContextMenu(messageRecyclerView)

            messageRecyclerView.addOnScrollListener(scrollListener)

            if (searchMode) {
                val divider = ViewUtil.getDrawable(messageRecyclerView.context, R.drawable.list_divider)
                messageRecyclerView.addItemDecoration(DividerItemDecoration(divider))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        Timber.d("Creating message options menu")
        inflater.inflate(R.menu.menu_search, menu)

        val searchItem = menu.findItem(R.id.menu_search)
        // mutate() gives this menu item its own copy of the drawable state, so the tint does not
        // spread to other users of the same icon resource.
        searchItem?.icon?.let {
            it.mutate()
            it.setColorFilter(
                ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        searchItem?.let {
            // The action view is cast directly to SearchView, so the menu_search item must declare
            // an appcompat SearchView as its action view.
            initializeSearch(it, it.actionView as SearchView)
        }
    }

    /**
     * Called on every keystroke with no debounce, apart from the debounced path that sets the
     * adapter's search term. The default does nothing.
     */
    open fun onQueryChange(newText: String?) {}

    abstract override fun openMessageReactionList(vGroupId: String, messageId: String)

    /**
     * The debounced subscription below calls this with the full text of the field. Subclasses may
     * override it to search elsewhere instead of only highlighting in the adapter.
     */
    protected open fun handleSearchEntered(searchTerm: String) {
        messageAdapter.searchTerm = searchTerm
    }

    protected open fun handleSearchMenuExpanded(searchItem: MenuItem, searchView: SearchView) {
        searchView.findViewById<EditText>(R.id.search_src_text)?.let {
            // Waits for 200 ms without a text change before searching, so typing "hello" quickly
            // sends one search rather than five. Results are handled on the main thread because
            // they touch the adapter.
            searchDisposable = it
                .afterTextChangeEvents()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleSearchEntered(it.view.text.toString())
                }
        }

        // While search is expanded, every other item in the menu is hidden so that the search
        // field can use the toolbar.
        menu?.let {
            for (i in 0 until it.size()) {
                val item = it.getItem(i)
                if (searchItem.itemId != item.itemId) {
                    item.isVisible = false
                }
            }
        }
    }

    protected open fun handleSearchMenuCollapsed(searchItem: MenuItem, searchView: SearchView) {
        // Clears the highlight before the subscription is disposed, and restores the items that
        // the expand step hid.
        messageAdapter.searchTerm = ""
        searchDisposable?.dispose()

        menu?.let {
            for (i in 0 until it.size()) {
                val item = it.getItem(i)
                if (searchItem.itemId != item.itemId) {
                    item.isVisible = true
                }
            }
        }
    }

    private fun initializeSearch(searchItem: MenuItem, searchView: SearchView) {
        searchMenuItem = searchItem
        this.searchView = searchView

        // Animates child changes inside the SearchView's internal bar as it opens and closes.
        searchView.findViewById<LinearLayout>(R.id.search_bar)?.let {
            it.layoutTransition = LayoutTransition()
        }

        // Lets the expanded SearchView fill the whole toolbar width instead of its default
        // maximum.
        searchView.maxWidth = Integer.MAX_VALUE

        searchItem.setOnActionExpandListener(
            object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    handleSearchMenuExpanded(searchItem, searchView)
                    // Returning true allows the expand or collapse to go ahead.
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    handleSearchMenuCollapsed(searchItem, searchView)
                    return true
                }
            })

        searchView.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submitting only drops focus. The search itself runs from the debounced text
                    // subscription.
                    searchView.clearFocus()
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    onQueryChange(newText)
                    return true
                }
            })
    }

    @Suppress("LongMethod")
    override fun showMessageOptions(
        anchorView: View,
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
        showTranslation: Boolean,
    ) {
        Timber.d(
            "Showing message options for ${message.id}: showStar $showStar, " +
                "showPin $showPin, showReply: $showReply, showReact: $showReactions, showReactionsList $showReactionsList, " +
                "showResend $showResend, showRecall $showRecall, showDelete $showDelete, showCopy: $showCopy, " +
                "showReport: $showReport, showTranslate: $showTranslation"
        )

        // Recorded before the sheet is built, so onRefreshMessageOptions and dismissMessageOptions
        // can match later calls against this message.
        smartOptionDialogId = message.id
        val builder = SmartOptionDialogBuilder().apply {
            setDismissListener {
                smartOptionDialogId = null
                smartOptionDialog = null
            }

            // An empty popup listener is registered; callbacks from the builder are ignored.
            setPopupListener { _, _ -> }

            if (showReactions) {
                val usernameHash = SelrofenSession.getActiveSession()?.usernameHash
                val quickReactionEmojis = emojiList.getQuickReactionEmojis()
                // Builds one (emoji, selected, loading) triple per quick-reaction emoji. selected
                // is true when the current user's username hash is among that reaction's user
                // keys, and loading copies the reaction's pending flag. An emoji no one has used
                // gives (emoji, false, false).
                val emojiSetTriples = quickReactionEmojis.map { emoji ->
                    val reactionData = message.reactions.find { emoji.id == it.emoji.id }
                    val selected = reactionData?.users?.keys?.any { it == usernameHash } ?: false
                    val loading = reactionData?.loading ?: false
                    Triple(emoji, selected, loading)
                }
                addReactionsOption(emojiSetTriples) { emoji, selected ->
                    if (emoji.id == "add") {
                        showReactionsPicker(anchorView, message, emojiList)
                    } else {
                        presenter.updateReaction(message.messageID, emoji)
                        if (selected) {
                            SelrofenAnalytics.logEvent(getString(R.string.countly_reactions_quick_reaction_remove))
                        } else {
                            SelrofenAnalytics.logEvent(getString(R.string.countly_reactions_quick_reaction_add))
                        }
                    }
                }
            }

            if (showReactionsList) {
                addSimpleOption(
                    R.drawable.ic_reaction_smile,
                    R.string.button_reactions
                ) {
                    // Runs only while the fragment is attached to an activity.
                    activity?.let { activity ->
                        openMessageReactionList(message.vGroupID, message.messageID)
                        SelrofenAnalytics.logEvent(getString(R.string.countly_reactions_context_menu_clicked))
                    }
                }
            }

            if (showReply) {
                addSimpleOption(R.drawable.ic_reply, R.string.button_reply_to_message) {
                    presenter.startReplying(message)
                }
            }

            if (showEdit) {
                addSimpleOption(R.drawable.edit_message_icon, R.string.button_edit_message) {
                    presenter.startEditing(message)
                }
            }

            if (showStar) {
                // Both the icon and the label follow the message's current starred state, so the
                // same option either stars or unstars.
                addSimpleOption(
                    if (message.isStarred) {
                        R.drawable.ic_star_bubble_selected
                    } else {
                        R.drawable.ic_star_bubble_unselected
                    },
                    if (message.isStarred) {
                        R.string.button_unstar_message
                    } else {
                        R.string.button_star_message
                    }
                ) {
                    presenter.starMessage(message)
                }
            }

            if (showCopy) {
                addSimpleOption(R.drawable.copy, R.string.button_copy_message) {
                    presenter.copyMessage(message)
                }
            }

            if (showTranslation) {
                // When translation is off, the option opens translation settings with a flag that
                // shows the request came from a conversation, instead of translating.
                if (presenter.isTranslationEnabled(requireContext())) {
                    addSimpleOption(
                        R.drawable.ic_language,
                        R.string.pref_title_and_button_translate_message
                    ) { presenter.translateMessage(message) }
                } else {
                    addSimpleOption(
                        R.drawable.ic_language,
                        R.string.pref_title_and_button_enable_message_translation
                    ) {
                        val intent = Intent(context, TranslationSettingsActivity::class.java)
                        intent.putExtra(
                            "enableTranslationFromConvo",
                            true
                        )
                        context?.startActivity(intent)
                    }
                }
            }

            if (showPin) {
                // Secure rooms get room-specific wording; every other room type gets the
                // conversation wording.
                val saveMessageString = when (roomType) {
                    SelrofenConvo.RoomType.SECURE_ROOM -> R.string.button_save_file_room
                    else -> R.string.button_save_file_conversation
                }
                addSimpleOption(R.drawable.ic_save_to_room, saveMessageString) {
                    presenter.saveFile(message)
                }
            }

            if (showResend) {
                addSimpleOption(R.drawable.ic_resend_grey, R.string.button_resend_message) {
                    presenter.resendMessage(message)
                }
            }

            if (showMessageInfo) {
                addSimpleOption(
                    R.drawable.message_info_icon,
                    R.string.button_message_info
                ) {
                    presenter.showMessageInfo(message)
                }
            }

            if (showReport) {
                addSimpleCriticalOption(
                    R.drawable.ic_report_message,
                    R.string.button_report_message
                ) {
                    presenter.reportMessage(message)
                }
            }

            // A single delete entry covers both cases. showRecall is passed on, so the presenter
            // can tell a recall from a local delete.
            if (showDelete || showRecall) {
                addSimpleCriticalOption(
                    R.drawable.ic_delete,
                    R.string.button_delete
                ) {
                    presenter.deleteMessage(message, showRecall)
                }
            }
        }

        smartOptionDialog = builder.show(requireActivity(), anchorView)
    }

    override fun showReactionsPicker(
        anchorView: View,
        message: MessageModel,
        emojiList: EmojiList
    ) {
        // The picker is given the reactions the current user already made, found by the isSelf
        // flag on each reaction's users, so they appear preselected. Its clicks return through
        // onEmojiClicked.
        emojiPicker = EmojiPickerDialog(
            context = requireContext(),
            messageID = message.messageID,
            selectedEmojis = message.reactions
                .filter { it.users.values.any { it.isSelf } }
                .map { it.emoji },
            emojiList = emojiList,
            clickListener = this
        ).show(requireContext(), anchorView) as EmojiPickerDialog
    }

    override fun showLinkPreviewOptions(
        anchorView: View,
        link: LinkProto.Link,
        linkImageMeta: LinkProto.LinkImageMeta?,
        message: MessageModel,
        showSaveLink: Boolean,
        roomType: SelrofenConvo.RoomType
    ) {
        Timber.d("Showing link preview options for ${message.id}")

        smartOptionDialogId = message.id
        val builder = SmartOptionDialogBuilder().apply {
            setDismissListener {
                smartOptionDialogId = null
                smartOptionDialog = null
            }

            setPopupListener { _, _ -> }

            // Copy link is always offered. Saving is offered only when the caller allows it.
            addSimpleOption(
                R.drawable.copy_icon,
                R.string.button_copy_link
            ) {
                presenter.copyLink(link.url)
            }

            if (showSaveLink) {
                val saveMessageString = when (roomType) {
                    SelrofenConvo.RoomType.SECURE_ROOM -> R.string.button_save_link_room
                    else -> R.string.button_save_link_conversation
                }
                addSimpleOption(R.drawable.ic_save_to_room, saveMessageString) {
                    presenter.saveLink(link, linkImageMeta, message)
                }
            }
        }

        smartOptionDialog = builder.show(requireActivity(), anchorView)
    }

    override fun onRefreshMessageOptions(message: MessageModel, emojiList: EmojiList) {
        // Ignores refreshes for any message other than the one whose sheet is open. For example,
        // with a sheet open for id 42, a refresh for id 17 returns here.
        if (smartOptionDialogId == null || smartOptionDialogId != message.id) {
            return
        }

        Timber.d("Refreshing message options for id: ${message.id}")
        smartOptionDialog?.let { builder ->
            if (builder.hasReactionOption()) {
                val usernameHash = SelrofenSession.getActiveSession()?.usernameHash
                val quickReactionEmojis = emojiList.getQuickReactionEmojis()
                val emojiSetTriples = quickReactionEmojis.map { emoji ->
                    val reactionData = message.reactions.find { emoji.id == it.emoji.id }
                    val selected = reactionData?.users?.keys?.any { it == usernameHash } ?: false
                    val loading = reactionData?.loading ?: false
                    Triple(emoji, selected, loading)
                }
                builder.refreshReactionsOption(emojiSetTriples)
            }
        }

        // An open picker also gets the updated set of the user's own reactions.
        emojiPicker?.updateSelectedEmojis(
            message.reactions.filter {
                it.users.values.any { it.isSelf }
            }.map { it.emoji }
        )
    }

    override fun dismissMessageOptions(targetMessageId: Int?) {
        Timber.d("Dismissing message options for id: $targetMessageId")

        // A null id, or any id at or below NO_TARGET, dismisses whatever sheet is open. A real id
        // dismisses only when it matches the open sheet. For example, -1 always closes it, while
        // 17 leaves open a sheet shown for id 42.
        if (targetMessageId == null || targetMessageId <= NO_TARGET || smartOptionDialogId == targetMessageId) {
            smartOptionDialog?.dismiss()
        }
    }

    override fun showReportSheet(user: SelrofenUserInterface, message: SelrofenMessageInterface?) {
        Timber.d("Showing report dialog for ${user.userAlias}")
        SelrofenAnalytics.logEvent(getString(R.string.countly_report_button))

        // The report sheet has no message id, so the user's hash code fills the id slot, and
        // dismiss calls with that value can close this sheet.
        smartOptionDialogId = user.hashCode()
        val reasons = resources.getStringArray(R.array.report_reasons)
        val builder = SmartOptionDialogBuilder().apply {
            setDismissListener {
                smartOptionDialogId = null
                smartOptionDialog = null
            }

            addTitle(R.string.report_user_sheet_title, R.attr.primary_1, 24, false)
            addDescription(R.string.report_user_description, arrayOf<Any>(user.primaryName), false)

            // Each reason string in the report_reasons array becomes its own option. Choosing one
            // builds a report intent for that reason, user and optional message.
            reasons.forEach { reason ->
                addSubMenuOption(reason) {
                    SelrofenAnalytics.logEvent(getString(R.string.countly_report_reason, reason))
                    val intent = SelrofenUtil.createReportContentIntent(requireContext(), reason, user, message)
                    // startActivity would throw when no app can handle the intent, so the resolve
                    // check shows a toast instead.
                    if (intent.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(intent)
                    } else {
                        showToast(getString(R.string.no_application_available))
                    }
                }
            }
        }

        smartOptionDialog = builder.show(requireActivity())
    }

    override fun navigateToUrl(url: String, showWarning: Boolean) {
        val openIntent = Intent(Intent.ACTION_VIEW)
        openIntent.data = Uri.parse(url)

        // Nothing is shown or opened unless some installed app can view the URI; otherwise the
        // user sees a toast.
        if (openIntent.resolveActivity(requireContext().packageManager) != null) {
            if (showWarning) {
                // When a warning is needed, the URL is shown in a confirmation sheet and opened
                // only after the user chooses Open. Cancel has an empty action.
                SmartOptionDialogBuilder()
                    .addTitle(R.string.bot_button_external_link_title, R.attr.primary_1, 24, false)
                    .addDescription(R.string.bot_button_external_link_message, arrayOf<Any>(url))
                    .addSimpleOption(R.drawable.ic_open, R.string.button_open_link) {
                        startActivity(openIntent)
                    }
                    .addSimpleCriticalOption(R.drawable.ic_close_white_24dp, R.string.dialog_button_cancel) {}
                    .show(requireActivity())
            } else {
                startActivity(openIntent)
            }
        } else {
            showToast(getString(R.string.no_application_available))
        }
    }

    /**
     * Runs on every app clock tick and asks the adapter to rebind visible rows with the EXPIRATION
     * payload only, so rows can update their expiration display without a full rebind.
     */
    protected open fun handleAppClockTick() {
        if (messageAdapter.itemCount == 0) return

        try {
            val firstVisibleItem: Int
            val lastVisibleItem: Int
            // Small lists are refreshed in full. With 7 items the range is start 0, count 7; with
            // 40 items and rows 12 to 20 visible, the range is start 12, count 9.
            if (messageAdapter.itemCount <= 10) {
                firstVisibleItem = 0
                lastVisibleItem = messageAdapter.itemCount
            } else {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1
            }
            // A -1 from the layout manager would give a bad range, which the catch below swallows.
            messageAdapter.notifyItemRangeChanged(
                firstVisibleItem,
                lastVisibleItem - firstVisibleItem,
                listOf(MessagePartialUpdate.EXPIRATION)
            )
        } catch (e: Exception) {
            /* no-op */
        }
    }

    override fun onStart() {
        super.onStart()

        session?.let {
            // Clock ticks are received on the main thread because handling them touches the
            // adapter. The subscription lasts until onStop.
            appClockListener = App.appContext.appClock.subscribe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleAppClockTick() }

            messageAdapter.start()
        }
    }

    override fun onBackPressed(): Boolean {
        // An attachment popup is found by its tag in the window's root view, not through the
        // fragment's own views.
        val popup =
            activity?.window?.decorView?.rootView?.findViewWithTag<View>("AttachmentView") as AttachmentView?
        popup?.let {
            (activity?.window?.decorView?.rootView as? ViewGroup)?.removeView(it)
            // Removing the popup uses up the back press. Without a popup the parent class handles
            // it.
            return true
        } ?: return super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()

        // Pauses the adapter only with a session, the same condition under which onStart started
        // it.
        session?.let { messageAdapter.pause() }
    }

    override fun onStop() {
        super.onStop()

        Timber.d("Stopping MessageListFragment")
        // Disposed here so clock ticks stop while the fragment is not visible. onStart subscribes
        // again.
        appClockListener?.dispose()
        session?.let {
            messageAdapter.stop()
        }

        // Also closes any options sheet left open so it does not outlive the visible fragment.
        dismissMessageOptions()
    }

    override fun onDestroy() {
        super.onDestroy()

        session?.let {
            Timber.i("Cleaning up decrypted files")
            // Removes decrypted files through the file manager when the fragment is destroyed,
            // only while a session is active.
            fileManager.cleanupDecryptedFiles(false)
        }
    }

    /**
     * Reached from the reaction picker, which passes the message id it was opened with.
     */
    override fun onEmojiClicked(messageID: String, emoji: Emoji) {
        presenter.updateReaction(messageID, emoji)
    }

    override fun onStartLoadingPage() {
        Timber.i("Started loading page")

        addLoadingItem()
    }

    override fun onEndLoadingPage(allPagesLoaded: Boolean) {
        Timber.i("Finished loading page. Loaded all pages: $allPagesLoaded")

        // Once all pages are loaded, the adapter's page-request callback is replaced with a no-op,
        // so scrolling to the end asks for nothing more. Otherwise the loading flag is cleared so
        // the next page can be requested.
        if (allPagesLoaded) {
            Timber.d("Removing page listener")
            messageAdapter.onPageRequestedListener = {}
        } else {
            messageAdapter.isLoadingPage = false
        }

        removeLoadingItem()
    }

    fun addLoadingItem() {
        Timber.i("Showing progress bar")

        // Sets the bar visible only if it is not visible already.
        if (requireView().findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
    }

    fun removeLoadingItem() {
        Timber.i("Hiding progress bar")

        // INVISIBLE rather than GONE keeps the bar's layout space, so the list does not shift when
        // loading ends.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Both positions are -1 when no row is visible.
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                // Do not update when we haven't scrolled to the target yet.
                if (
                    targetScrollPosition != NO_TARGET &&
                    targetScrollPosition !in (firstVisibleItem..lastVisibleItem)
                ) {
                    return
                }

                // Only the first visible position is reported. The presenter derives what it needs
                // from it, such as which messages were seen.
                presenter.onMessageListScrolled(firstVisibleItem)

                if (targetScrollPosition != NO_TARGET) {
                    Timber.d("Clearing pending target scroll position since target is being shown")

                    // A real target counts as reached as soon as it shows on screen. After that,
                    // normal scroll reporting resumes.
                    targetScrollPosition = NO_TARGET
                }
            }
        }
    }

    /**
     * Marks that a scroll target is coming but its position is not yet known, so scroll events
     * from intermediate layout passes are not reported.
     */
    protected fun setPendingTargetScrollPosition() {
        Timber.d("Setting pending target scroll position to PENDING_TARGET")

        targetScrollPosition = PENDING_TARGET
    }

    protected fun clearPendingTargetScrollPosition() {
        // Does nothing unless a pending marker is set; a concrete target is left for the scroll
        // listener to clear. When a marker was set, the current position is reported once because
        // reports were held back while it was pending.
        if (targetScrollPosition == PENDING_TARGET) {
            Timber.d("Clearing pending target scroll position and emitting current position")

            presenter.onMessageListScrolled(layoutManager.findFirstVisibleItemPosition())
            targetScrollPosition = NO_TARGET
        }
    }

    protected fun smoothScrollToPosition(position: Int) {
        Timber.d("Setting pending target scroll position to $position")

        // Set before the scroll starts, so every onScrolled callback during the animation sees the
        // target.
        targetScrollPosition = position
        requireView().findViewById<AdvancedRecyclerView>(R.id.messageRecyclerView)
            .smoothScrollToPosition(position)
    }

    protected fun directScrollToPosition(position: Int, centerOffset: Boolean) {
        Timber.d("Setting pending target scroll position to $position")

        targetScrollPosition = position
        // With centerOffset, the item's top is placed half the list height down. A layout manager
        // 1600 px tall gives an offset of 800 px.
        val offset = if (centerOffset) layoutManager.height / 2 else 0
        layoutManager.scrollToPositionWithOffset(position, offset)
    }

    override fun animatePendingActionResult(
        messageID: String,
        actionType: PendingAction.ActionType,
        targetId: String?,
        success: Boolean
    ) {
        // Animation results can arrive after the fragment has left its activity, and requireView
        // below would then throw, so these calls are dropped.
        if (activity == null || !isAdded || isDetached) return

        when (actionType) {
            // A successful add only needs a rebind. Failures and successful removals play an
            // animation first, and each animation path ends in refreshMessage. Both reaction
            // action types require a non-null targetId.
            PendingAction.ActionType.ADD_REACTION -> {
                if (success) {
                    presenter.refreshMessage(messageID)
                } else {
                    animateReactionFailed(messageID, targetId!!)
                }
            }
            PendingAction.ActionType.REMOVE_REACTION -> {
                if (success) {
                    animateReactionRemoved(messageID, targetId!!)
                } else {
                    animateReactionFailed(messageID, targetId!!)
                }
            }
            else -> presenter.refreshMessage(messageID)
        }
    }

    private fun animateReactionRemoved(messageID: String, reactionId: String) {
        val messageRecyclerView = requireView().findViewById<AdvancedRecyclerView>(R.id.messageRecyclerView)
        // The reaction chip is found by its tag "messageID::reactionId", so it is found only while
        // that message row is bound and in the view tree.
        val reactionView =
            messageRecyclerView.findViewWithTag<View>("$messageID::$reactionId") as ViewGroup?
        val reactionIcon = reactionView?.findViewById<TextView>(com.selrofen.pro.R.id.reactionIconTextView)
        val reactionCount = reactionView?.findViewById<TextView>(com.selrofen.pro.R.id.reactionTextView)
        val reactionProgressBar = reactionView?.findViewById<View>(com.selrofen.pro.R.id.reactionProgressBar)
        // A count text that is missing or not a number is treated as 0, which skips the animation
        // and just refreshes.
        val currentCount = reactionCount?.text?.toString()?.toIntOrNull() ?: 0
        if (currentCount > 0 && reactionView != null && reactionIcon != null &&
            reactionCount != null && reactionProgressBar != null
        ) {
            // The icon shrinks to 85% and, with REVERSE and one repeat, grows back, so the pulse
            // runs 2 × 250 ms = 500 ms in total.
            ObjectAnimator.ofPropertyValuesHolder(
                reactionIcon,
                PropertyValuesHolder.ofFloat("scaleX", 0.85f),
                PropertyValuesHolder.ofFloat("scaleY", 0.85f)
            ).apply {
                duration = 250L
                repeatMode = ValueAnimator.REVERSE
                repeatCount = 1
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        Timber.d("Finished Message Reaction Removed animation for: $messageID on $reactionId")
                        // The chip is disabled for the whole animation so a second tap cannot
                        // start an overlapping reaction change. It is enabled again here, before
                        // the message is rebound.
                        reactionView.isEnabled = true
                        presenter.refreshMessage(messageID)
                    }
                })
            }.also { objectAnimator ->
                reactionView.isEnabled = false
                reactionIcon.clearAnimation()
                reactionCount.clearAnimation()
                // Shows the count in place of the progress spinner that was shown while the change
                // was pending.
                reactionCount.visibility = View.VISIBLE
                reactionProgressBar.visibility = View.GONE

                Timber.d("Starting Message Reaction Removed animation for: $messageID on $reactionId")
                objectAnimator.start()
            }
        } else {
            presenter.refreshMessage(messageID)
        }
    }

    private fun animateReactionFailed(messageID: String, reactionId: String) {
        val messageRecyclerView = requireView().findViewById<AdvancedRecyclerView>(R.id.messageRecyclerView)
        val reactionView =
            messageRecyclerView.findViewWithTag<View>("$messageID::$reactionId") as ViewGroup?
        val reactionIcon = reactionView?.findViewById<TextView>(com.selrofen.pro.R.id.reactionIconTextView)
        val reactionCount = reactionView?.findViewById<TextView>(com.selrofen.pro.R.id.reactionTextView)
        val reactionProgressBar = reactionView?.findViewById<View>(com.selrofen.pro.R.id.reactionProgressBar)
        if (reactionView != null && reactionIcon != null && reactionCount != null && reactionProgressBar != null) {
            // Spring property for a view's vertical offset; the spring animation reads and writes
            // translationY through it.
            val floatPropertyAnimY = object : FloatPropertyCompat<View>("translationY") {
                override fun getValue(view: View): Float = view.translationY

                override fun setValue(view: View, value: Float) {
                    view.translationY = value
                }
            }
            // Springs the count from -25 px back to 0. Stiffness 1500 with damping ratio 0.2 is a
            // fast, strongly underdamped spring, so the count bounces before it settles.
            SpringAnimation(reactionCount, floatPropertyAnimY, 0f).apply {
                spring.stiffness = 1500f
                spring.dampingRatio = 0.2f

                addEndListener { _, canceled, _, _ ->
                    runDelayedOnUiThread(
                        if (canceled) 0L else 500L
                    ) {
                        Timber.d("Finished Message Reaction Fail animation for: $messageID on $reactionId")
                        reactionCount.clearAnimation()
                        reactionView.isEnabled = true
                        presenter.refreshMessage(messageID)
                    }
                }

                reactionView.isEnabled = false
                reactionIcon.clearAnimation()
                reactionCount.clearAnimation()
                // Sets the starting offset before start(), so the spring moves the count from 25
                // px above its resting place.
                reactionCount.translationY = -25f
                // The count is tinted with the error color while the animation runs.
                reactionCount.setTextColor(
                    reactionCount.context.resources
                        .getColor(R.color.error_text_color)
                )
                reactionCount.visibility = View.VISIBLE
                reactionProgressBar.visibility = View.GONE

                Timber.d("Starting Message Reaction Fail animation for: $messageID on $reactionId")
                start()
            }
        } else {
            presenter.refreshMessage(messageID)
        }
    }

    override fun stopVoiceMemoByGuid(guid: String) = messageAdapter.stopVoiceMemoByGuid(guid)

    override fun findAndMarkMessageRead(newestViewedMessagePosition: Int) {
        // Rejects positions outside the adapter's data. For example, a position of 30 with 30
        // items is out of range and only logged.
        if (newestViewedMessagePosition < 0 || newestViewedMessagePosition >= messageAdapter.data.size) {
            Timber.e(
                "Unable to mark message as read. Newest position: $newestViewedMessagePosition, " +
                    "adapter size: ${messageAdapter.data.size}, adapter count: ${messageAdapter.itemCount}"
            )
            return
        }

        val adapterHasUnread = messageAdapter.data.any {
            it is MessageModel && it.readState == ReadState.UNREAD
        }
        // When messages are not auto-unlocked and some message is unread, only an unread
        // screenshot notice is marked. Otherwise the first message model at or after the position
        // is marked.
        val messageToMark = if (!autoUnlock && adapterHasUnread) {
            findLastScreenshotMessageToMarkRead(newestViewedMessagePosition)
        } else {
            // Non-message rows in the range are skipped. If none remain, nothing is marked.
            messageAdapter.data.subList(newestViewedMessagePosition, messageAdapter.data.size)
                .filterIsInstance<MessageModel>().firstOrNull()
        }

        messageToMark?.let {
            presenter.readMessage(it)
        }
    }

    override fun findAndMarkErrorMessageAcknowledged() {
        val firstVisibleMessage = layoutManager.findFirstVisibleItemPosition()
        // The range ends at the last fully visible row, so a message only partly on screen is not
        // acknowledged yet.
        val lastVisibleMessage = layoutManager.findLastCompletelyVisibleItemPosition()
        if (firstVisibleMessage < 0 ||
            lastVisibleMessage < 0 ||
            lastVisibleMessage >= messageAdapter.data.size
        ) {
            Timber.e("Unable to check and mark error message as acknowledged")
            return
        }
        // Walks the visible rows inclusively and acknowledges each message that still needs its
        // error acknowledged.
        for (i in firstVisibleMessage..lastVisibleMessage.toInt()) {
            val item = messageAdapter.data[i]
            if (item is MessageModel) {
                if (item.needsErrorMessageAcknowledged) {
                    presenter.acknowledgeErrorMessage(item)
                }
            }
        }
    }
    private fun findLastScreenshotMessageToMarkRead(newestViewedMessagePosition: Int): MessageModel? {
        var toMarkRead: MessageModel? = null
        // Scans from the given position to the end of the data, skipping call and control
        // messages. The first unread screenshot is kept, and any later unread message clears it.
        // For positions 4 to 6 holding an unread screenshot, an unread text and an unread
        // screenshot, the result is the screenshot at 6. With only the first two, the result is
        // null.
        messageAdapter.data.subList(newestViewedMessagePosition, messageAdapter.data.size).forEach { item ->
            if (item is MessageModel &&
                listOf(CallMessageModel::class, ControlMessageModel::class).none { it.isInstance(item) }
            ) {
                when {
                    item is ScreenshotMessageModel && item.readState == ReadState.UNREAD -> {
                        if (toMarkRead == null) {
                            toMarkRead = item
                        }
                    }
                    // Any other unread message discards the screenshot found so far.
                    item.readState == ReadState.UNREAD -> {
                        toMarkRead = null
                    }
                }
            }
        }
        return toMarkRead
    }

    companion object {
        /**
         * Both markers are negative so they never match a real adapter position, which is always 0
         * or more. NO_TARGET means no target is pending. PENDING_TARGET means a target is expected
         * but its position is not yet known.
         */
        const val NO_TARGET = -1
        const val PENDING_TARGET = -2
    }
}
