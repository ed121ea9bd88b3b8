/*
 * Runs one conversation's screen as the view of a ConversationPresenter. The presenter is built
 * lazily from the app and session services, attached in onStart and detached in onStop, and it
 * drives the screen through the view methods here: title, banners, menus, dialogs, scrolling and
 * the edit and reply bars. User input flows back as presenter calls for sending text or voice
 * memos, attachments, timers, mentions and moderators. Guard chat blocker changes are queued and
 * applied one at a time with slide transitions, with processingUpdate holding the queue until
 * finishedProcessingUpdate releases it. Rx work tied to the view lives in viewBag.
 */
package com.selrofen.enterprise.chat

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.db.SelrofenSecurityLevel
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.selrofen.activity.UserActivityType
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.calling.CallActivity
import com.selrofen.enterprise.chat.chatblocker.ChatBlockerUpdate
import com.selrofen.enterprise.chat.mentions.MentionClickListener
import com.selrofen.enterprise.chat.mentions.MentionTokenizer
import com.selrofen.enterprise.chat.mentions.MentionsAdapter
import com.selrofen.enterprise.chat.mentions.UserMention
import com.selrofen.enterprise.chat.reaction.MessageReactionListActivity
import com.selrofen.enterprise.chat.rooms.AddRoomMembersFragment
import com.selrofen.enterprise.chat.rooms.FileDirectoryActivity
import com.selrofen.enterprise.chat.rooms.RoomHistoryFragment
import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.convo.helpers.TimerType
import com.selrofen.enterprise.convo.privatechat.PrivateChatInfoActivity
import com.selrofen.enterprise.convo.rooms.SecureRoomInfoActivity
import com.selrofen.enterprise.customviews.MessageInputEditText
import com.selrofen.enterprise.helpers.ScreenshotManager
import com.selrofen.enterprise.location.LocationEvent
import com.selrofen.enterprise.messages.MessageListFragment
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.files.FileUploadConfirmationActivity
import com.selrofen.enterprise.chat.rooms.FileAttachmentSelector
import com.selrofen.enterprise.chat.rooms.FileAttachmentSelectorImpl
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.enterprise.messages.model.TableMeta
import com.selrofen.enterprise.messages.model.TableRow
import com.selrofen.enterprise.chat.bottable.BotTableBottomSheetDialog
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.messageTranslation.TranslationSettingsActivity
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.loadImageAttachmentPreview
import com.selrofen.enterprise.views.InactiveUserBannerStyle
import com.selrofen.enterprise.views.SecurityRiskModeratorBannerStyle
import com.selrofen.enterprise.views.SecurityRiskNonModeratorBannerStyle
import com.selrofen.enterprise.views.SelectExpirationDialog
import com.selrofen.enterprise.views.UnverifiedUserBannerStyle
import com.selrofen.enterprise.views.UserStatusBannerStyle
import com.selrofen.files.FileImportResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * The conversation screen: the message list of one conversation (vGroupID argument) above the
 * compose bar, with its banners, the guard chat blocker and the typing indicator. Hosted by
 * [ConversationActivity].
 */
class ConversationFragment :
    MessageListFragment<ConversationPresenter.ConversationView, ConversationPresenter>(),
    ConversationPresenter.ConversationView,
    AddRoomMembersFragment.OnContactsSelectedListener {

    /**
     * Empty when the argument is missing; the presenter and every lookup then use the empty ID.
     */
    val vGroupID: String
        get() = arguments?.getString(ARG_VGROUP_ID) ?: ""

    /**
     * The Lazy is kept on its own so onStop can ask whether the presenter exists without building
     * it.
     */
    private val presenterLazy = lazy { createPresenter() }
    override val presenter: ConversationPresenter by presenterLazy

    /** The presenter under the name the dialog callbacks use. */
    val convoPresenter: ConversationPresenter
        get() = presenter

    /** Chat blocker changes waiting to be shown, applied one at a time. */
    val guardChatBlockerQueue = ArrayList<ChatBlockerUpdate>()

    /** Chat blockers currently shown. */
    val currentGuardChatList = ArrayList<ChatBlockerUpdate>()

    /** Set when a blocker change could not reach the view; the blocker is redrawn on resume. */
    var guardChatBlockerNeedRefresh = false

    /**
     * True while one blocker show or hide runs, including its transition. While it is set, new
     * updates stay queued until finishedProcessingUpdate clears it.
     */
    private var processingUpdate = false
    /**
     * Holds subscriptions tied to the view (message updates, location lookups, reply image loads);
     * cleared in onDestroyView.
     */
    private val viewBag = CompositeDisposable()
    /**
     * The inflated blocker layout, cached by obtainGuardChatBlock on first use.
     */
    private var guardChatBlock: ConstraintLayout? = null
    /**
     * A shared file that arrived while the fragment was not resumed; onResume sends it on and
     * clears this.
     */
    private var pendingSharedUri: Uri? = null

    /** The composer's voice memo controls: record, play back, delete; send goes through the send button. */
    val voiceMemo by lazy { VoiceMemoRecorder(this, REQUEST_RECORD_AUDIO_PERMISSION) }

    /**
     * Read from preferences on each access, so a changed setting applies to the next send.
     */
    private val markdownUI: Boolean
        get() = PreferenceUtil.enableMarkdownUI(requireContext())

    private fun createPresenter(): ConversationPresenter {
        val appContext = App.appContext
        // The active session is asserted non-null and this throws without one. The lifecycle
        // methods below check session before first touching the presenter.
        val session = appContext.sessionManager.activeSession!!
        // The message ID argument may be null and is passed on as it is.
        return ConversationPresenter(
            vGroupID,
            arguments?.getString(ARG_MESSAGE_ID),
            requireActivity(),
            appContext.appClock,
            appContext.convoRepository,
            appContext.messageRepository,
            session.roomStateManager,
            appContext.switchboard,
            appContext.fileManager,
            ScreenshotManager(requireContext(), appContext.lifecycleMonitor, appContext.convoRepository, appContext.fileManager),
            session.userStatusManager,
            appContext.networkMonitor,
            appContext.loginManager,
            appContext.fileVaultManager,
            appContext.sessionManager,
            session.userActivityManager,
            session.translationInterface
        )
    }

    /**
     * The adapter gets the presenter for message actions and the app's markdown renderer.
     */
    override fun createAdapter(): MessageAdapter =
        ChatAdapter(requireContext(), presenter, fileManager, App.appContext.markdownRenderer)

    // Messages arrive newest first, so the list is laid out from the bottom.
    override fun createLayoutManager(): LinearLayoutManager =
        LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)

    /**
     * The layout depends on the markdown setting. Ids looked up below as View must exist in both
     * layouts, while those looked up as View? may be missing from either.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = if (PreferenceUtil.enableMarkdownUI(requireContext())) {
            R.layout.fragment_base_conversation_new
        } else {
            R.layout.fragment_base_conversation
        }
        val root = inflater.inflate(layout, container, false)
        // The message list goes into the content area above the compose bar.
        val content = root.findViewById<ViewGroup>(R.id.content)
        // The base class builds the message list into the content area, and it is placed first
        // among that area's children.
        super.onCreateView(inflater, content, savedInstanceState)?.let { content.addView(it, 0) }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a session the view stays unwired; onStart, onResume and onPause make the same
        // check.
        if (session == null) {
            return
        }
        val input = view.findViewById<MessageInputEditText>(R.id.messageInput)
        view.findViewById<View>(R.id.sendButton).setOnClickListener { onSendClicked() }
        // Buttons looked up as View? are optional, since not every layout has them, and a missing
        // one is skipped.
        view.findViewById<View?>(R.id.addButton)?.setOnClickListener { presenter.onAttachmentButtonClicked() }
        view.findViewById<View?>(R.id.attachmentButton)?.setOnClickListener { presenter.onAttachmentButtonClicked() }
        view.findViewById<View?>(R.id.expirationButton)?.setOnClickListener { presenter.onExpirationButtonClicked() }
        view.findViewById<View?>(R.id.borButton)?.setOnClickListener { presenter.onBurnOnReadButtonClicked() }
        view.findViewById<View?>(R.id.overflowTimerButton)?.setOnClickListener { presenter.onOverflowTimerButtonClicked() }
        view.findViewById<View?>(R.id.overflowMarkdownButton)?.setOnClickListener { presenter.onOverflowMarkdownButtonClicked() }
        setUpMentions(input, view.findViewById(R.id.mentionsList))
        // Binds the recorder's controls inside this view.
        voiceMemo.bind(view)
        // The user's typing and recording are announced through the session's user activity manager (it throttles the pings).
        input.doAfterTextChanged { if (!it.isNullOrEmpty()) session?.userActivityManager?.sendUserActivity(vGroupID, UserActivityType.TYPING) }
        // A recording ping goes out at each chronometer tick, but only while a memo is recording.
        view.findViewById<Chronometer?>(R.id.record_chronometer)?.setOnChronometerTickListener {
            if (voiceMemo.isRecording) session?.userActivityManager?.sendUserActivity(vGroupID, UserActivityType.RECORDING_AUDIO)
        }
        view.findViewById<View?>(R.id.mentionsButton)?.setOnClickListener {
            // Starts a mention so the mention list opens at the cursor.
            input.text?.insert(input.selectionStart.coerceAtLeast(0), "@")
        }
        // Closing the reply or edit bar goes through the presenter, which then calls back to
        // dismiss the bar.
        view.findViewById<View>(R.id.replyLayout).findViewById<View>(R.id.replyCloseButton)
            .setOnClickListener { presenter.stopReplying() }
        view.findViewById<View>(R.id.editLayout).findViewById<View>(R.id.editCloseButton)
            .setOnClickListener { presenter.stopEditing() }
        view.findViewById<View>(R.id.scrollDownFloatingButton).setOnClickListener { scrollToBottom() }
        // Jumps to the first unread mention in reading order, through scrollToFirst.
        view.findViewById<View>(R.id.unreadMentionFloatingButton).setOnClickListener { scrollToFirst(unreadMentionMessageMatcher) }
        // The presenter finds the unacknowledged messages, and its answer comes back through the
        // scroll methods.
        view.findViewById<View>(R.id.unAcknowledgedErrorMessageFloatingButton).setOnClickListener {
            presenter.lookupUnacknowledgedMessages()
        }
        // Ignore only hides the banner here, while tapping the banner itself starts adding
        // moderators.
        view.findViewById<View>(R.id.addModeratorsBanner).findViewById<View?>(R.id.ignoreButton)?.setOnClickListener {
            showAddModeratorsBanner(false)
        }
        view.findViewById<View>(R.id.addModeratorsBanner).setOnClickListener { presenter.addModerators() }
        // Banners and bars start hidden until presenter callbacks show them.
        view.findViewById<View>(R.id.callInProgressBanner).visibility = View.GONE
        view.findViewById<View>(R.id.addModeratorsBanner).visibility = View.GONE
        view.findViewById<View>(R.id.classificationBanner).visibility = View.GONE
        view.findViewById<View>(R.id.replyLayout).visibility = View.GONE
        view.findViewById<View>(R.id.editLayout).visibility = View.GONE
        clearUserActivityIndicator()
        // Tapping the title opens the conversation's info screen.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setOnClickListener { openConversationInfo() }

        // The adapter's page request asks the presenter for the next page of messages.
        messageAdapter.onPageRequestedListener = { presenter.loadNextPage() }
        // Each emission replaces the adapter's items on the main thread; errors are only logged.
        presenter.messageModelUpdates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ messageAdapter.setItems(it) }, Timber::e)
            .also { viewBag.add(it) }

        // Arguments persist with the fragment, so this runs on every view creation.
        arguments?.getString(ARG_SHARED_TEXT)?.let { shareContent(it, null) }
        // The fragment is not resumed at this point, so a shared file is parked in
        // pendingSharedUri and sent in onResume.
        arguments?.getParcelable<Uri>(ARG_SHARED_URI)?.let { shareContent(null, it) }
    }

    override fun onStart() {
        super.onStart()
        if (session != null) {
            // Attaching lets the presenter push state into the view methods until onStop.
            presenter.attachView(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (session == null) return
        // Screenshot detection runs only while the screen is resumed and is paused again in
        // onPause.
        presenter.resumeScreenshotDetection()
        presenter.clearUnreadMessageCount()
        // A blocker change that came in without a view is drawn now from the current list.
        if (guardChatBlockerNeedRefresh) {
            guardChatBlockerNeedRefresh = false
            redrawGuardChatBlock()
        }
        pendingSharedUri?.let {
            pendingSharedUri = null
            // Cleared before use, so a second resume does not send the same file again.
            attachmentSelector().confirmAttachment(ConfirmFileAttachmentData(it, false), fromShare = true)
        }
    }

    override fun onPause() {
        if (session != null) {
            presenter.pauseScreenshotDetection()
            // The unsent text is saved as the draft every time the screen is left, an empty string
            // included.
            view?.findViewById<MessageInputEditText>(R.id.messageInput)?.let {
                presenter.updateDraft(it.text?.toString() ?: "")
            }
        }
        super.onPause()
    }

    override fun onStop() {
        // Detached whenever onStart attached it, also when the session has gone since (a device reset).
        if (presenterLazy.isInitialized() && presenter.isAttached()) {
            presenter.detachView()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        // Disposes the message, location and reply image subscriptions together with the view.
        viewBag.clear()
        // Releases the recorder together with the view it was bound to.
        voiceMemo.release()
        super.onDestroyView()
    }

    /**
     * Puts shared text into the input, or starts sending a shared file.
     */
    fun shareContent(sharedText: String?, sharedUri: Uri?) {
        // Shared text replaces the input and puts the cursor at its end.
        sharedText?.let { text ->
            view?.findViewById<MessageInputEditText>(R.id.messageInput)?.apply {
                setText(text)
                setSelection(text.length)
            }
        }
        sharedUri?.let {
            // A file is handed to the selector only while the fragment is resumed; otherwise it
            // waits for onResume.
            if (isResumed) attachmentSelector().confirmAttachment(ConfirmFileAttachmentData(it, false), fromShare = true) else pendingSharedUri = it
        }
    }

    /**
     * "@" in the input starts a mention query: the conversation's members that match are listed above the input,
     * and a tap inserts that mention.
     */
    private fun setUpMentions(input: MessageInputEditText, mentionsList: RecyclerView) {
        input.tokenizer = MentionTokenizer()
        mentionsList.layoutManager = LinearLayoutManager(requireContext())
        mentionsList.visibility = View.GONE
        // Suggestions are rebuilt on every token, from the presenter's member list (empty when
        // null) filtered by the token and the explicit mention character.
        input.setQueryTokenReceiver { token ->
            val suggestions = UserMention.getSuggestions(presenter.generateMentionList() ?: emptyList(), token,
                MentionTokenizer.MENTION_EXPLICIT_CHAR)
            // A new adapter per query; a tap inserts the mention and hides the list.
            mentionsList.adapter = MentionsAdapter(requireContext(), suggestions, object : MentionClickListener {
                override fun onMentionClicked(mention: UserMention) {
                    input.insertMention(mention)
                    mentionsList.visibility = View.GONE
                }
            })
            // The list is hidden when nothing matches.
            mentionsList.visibility = if (suggestions.isEmpty()) View.GONE else View.VISIBLE
            // The receiver answers for the single MENTIONS_BUCKET.
            listOf(MENTIONS_BUCKET)
        }
    }

    private fun onSendClicked() {
        // A recorded voice memo goes out in place of the text; one still recording stops first.
        voiceMemo.stop()
        // A recorded memo goes straight to the selector as a voice memo with bypassConfirm set.
        // The return leaves any typed text in the input for a later send.
        voiceMemo.recordedFile?.let {
            attachmentSelector().confirmAttachment(ConfirmFileAttachmentData(Uri.fromFile(it), true, bypassConfirm = true,
                fileName = it.name, mimeType = VoiceMemoRecorder.MIME_TYPE, isVoiceMemo = true))
            return
        }
        // requireView throws without a view, but this is reached only from the send button's
        // click.
        val input = requireView().findViewById<MessageInputEditText>(R.id.messageInput)
        val text = input.text?.toString() ?: ""
        // An empty text is not sent.
        if (text.isBlank()) {
            return
        }
        // Mention spans go along with the text, and the last argument is 1 with the markdown UI
        // and 0 without.
        presenter.sendMessage(text, input.mentionsText.mentionSpans, if (markdownUI) 1L else 0L)
        // Input and draft are cleared only after the text has been handed to the presenter.
        input.setText("")
        presenter.clearDraft()
    }

    // ATTACHMENTS

    override fun showAttachmentSelectDialog() {
        // The order of the options must match the indexes in the click handler: 0 is a file, 1 is
        // location, and anything else opens quick responses.
        val options = arrayOf(getString(R.string.conversation_attach_file),
            getString(R.string.accessibility_content_description_location),
            getString(R.string.conversation_quick_responses))
        AlertDialog.Builder(requireContext())
            .setItems(options) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> attachmentSelector().selectFileAttachment()
                    1 -> sendCurrentLocation(true)
                    else -> startActivityForResult(Intent(requireContext(), QuickResponsesActivity::class.java), REQUEST_QUICK_RESPONSE)
                }
            }
            .show()
    }

    /**
     * The picker and the confirm screen go through the selector, which asks the network whether
     * files are allowed and warns of the room's lowest security level (read when it is made).
     */
    private fun attachmentSelector(): FileAttachmentSelector = FileAttachmentSelectorImpl(
        this, vGroupID, presenter.getShownNameInfo(), lowestSecurityLabel, view?.findViewById(R.id.messageInput))

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            // A quick response is put into the input, not sent.
            REQUEST_QUICK_RESPONSE -> data.getStringExtra(QuickResponsesActivity.RESULT_EXTRA_QUICK_RESPONSE)?.let {
                shareContent(it, null)
            }
            // A picked file goes to the confirmation step, not straight out.
            FileAttachmentSelectorImpl.REQUEST_SELECT_FILE -> data.data?.let {
                attachmentSelector().confirmAttachment(ConfirmFileAttachmentData(it, false))
            }
            FileAttachmentSelectorImpl.REQUEST_CONFIRM_ATTACHMENT -> {
                data.getParcelableExtra<FileImportResult>(FileUploadConfirmationActivity.RESULT_DETAILS)?.let {
                    // A confirmed plain file is sent with duration 0.
                    presenter.sendAttachment(it, 0)
                }
            }
            FileAttachmentSelectorImpl.REQUEST_SEND_VOICE_MEMO -> {
                data.getParcelableExtra<FileImportResult>(FileUploadConfirmationActivity.RESULT_DETAILS)?.let {
                    // A voice memo is sent with the recorder's duration.
                    presenter.sendAttachment(it, voiceMemo.duration)
                }
                // The memo file is deleted after a voice memo result even when no details came
                // back.
                voiceMemo.delete()
            }
        }
    }

    override fun showOverflowMarkdownSelectDialog() {
        val input = requireView().findViewById<MessageInputEditText>(R.id.messageInput)
        // The marks follow the order of the labels below: bold, italic, strikethrough.
        val options = arrayOf("**", "_", "~~")
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.markdown_bold), getString(R.string.markdown_italic),
                getString(R.string.markdown_strikethrough))) { _, which ->
                val mark = options[which]
                // The start is kept at 0 or more and the end at the start or more, so a missing
                // selection still gives valid indexes.
                val start = input.selectionStart.coerceAtLeast(0)
                val end = input.selectionEnd.coerceAtLeast(start)
                // The end mark is inserted first so the start index stays valid. For example, "hi"
                // selected at 0 to 2 with bold becomes "hi**" and then "**hi**"; with no selection
                // both marks land at the cursor.
                input.text?.insert(end, mark)
                input.text?.insert(start, mark)
            }
            .show()
    }

    override fun showOverflowTimerSelectDialog() {
        // Index 0 opens the expiration timer, and anything else opens burn-on-read.
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.message_timer_dialog_title), getString(R.string.message_bor_dialog_title))) { _, which ->
                if (which == 0) presenter.onExpirationButtonClicked() else presenter.onBurnOnReadButtonClicked()
            }
            .show()
    }

    override fun showExpirationDialog(currentExpiration: Long, minExpiration: Long, maxExpiration: Long) {
        val dialog = SelectExpirationDialog()
        dialog.type = TimerType.TTL
        dialog.currentValue = currentExpiration
        dialog.minValue = minExpiration
        dialog.maxValue = maxExpiration
        // The listener gets the same bounds the dialog shows.
        dialog.callback = ExpirationDialogListener(dialog, this, minExpiration, maxExpiration)
        dialog.show(childFragmentManager, "SelectExpirationDialog")
    }

    override fun showBurnOnReadDialog(currentBurnOnRead: Long, minBurnOnRead: Long, maxBurnOnRead: Long) {
        // Burn-on-read uses the same dialog class as expiration, with the BOR type and its own
        // tag.
        val dialog = SelectExpirationDialog()
        dialog.type = TimerType.BOR
        dialog.currentValue = currentBurnOnRead
        dialog.minValue = minBurnOnRead
        dialog.maxValue = maxBurnOnRead
        dialog.callback = BurnOnReadDialogListener(dialog, this, minBurnOnRead, maxBurnOnRead)
        dialog.show(childFragmentManager, "SelectBurnOnReadDialog")
    }

    // CONVERSATION STATE

    override fun refreshConversation() {
        // The convo repository tells its listeners from its own thread.
        activity?.runOnUiThread { presenter.refreshConversation() }
    }

    override fun refreshConversationState(state: ConversationPresenter.ConversationState, isGuestMode: Boolean) {
        // Ignored while there is no view.
        val root = view ?: return
        activity?.findViewById<Toolbar>(R.id.toolbar)?.title = state.title
        val input = root.findViewById<MessageInputEditText>(R.id.messageInput)
        // The hint is set on every refresh; the draft below is restored only when the input is
        // empty.
        input.hint = state.messageHint
        // The draft is restored only into an empty input, so typing is never overwritten.
        if (input.text.isNullOrEmpty() && state.draft.isNotEmpty()) {
            input.setText(state.draft)
            input.setSelection(state.draft.length)
        }
        // Each timer button follows its flag in the state on every refresh.
        root.findViewById<View?>(R.id.expirationButton)?.visibility = if (state.enableExpiration) View.VISIBLE else View.GONE
        root.findViewById<View?>(R.id.borButton)?.visibility = if (state.enableBurnOnRead) View.VISIBLE else View.GONE
        root.findViewById<View?>(R.id.overflowTimerButton)?.visibility =
            if (state.enableOverflowTimerButton) View.VISIBLE else View.GONE
        (messageAdapter as? ChatAdapter)?.isGuestMode = isGuestMode
    }

    override fun showEditMessageErrorDialog() {
        showAlertDialog(getString(R.string.dialog_title_error), getString(R.string.conversation_edit_message_error))
    }

    /**
     * The drawer is optional, and without one nothing happens.
     */
    override fun closeSideBar() {
        view?.findViewById<androidx.drawerlayout.widget.DrawerLayout?>(R.id.drawerLayout)?.closeDrawers()
    }

    override fun updateToolbarTitleIcon(containsExternalUsers: Boolean, name: String) {
        activity?.findViewById<Toolbar>(R.id.toolbar)?.title = name
    }

    override fun updateToolbarSubtitle(convo: SelrofenConvoInterface?, hideExternalInfo: Boolean) {
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar) ?: return
        // A subtitle needs both the toolbar and a conversation.
        convo ?: return
        // The member count shows only outside private chats. The stored lowest security label is
        // passed along, so it should be set before this runs.
        ViewUtil.setupConvoNetworkStatus(toolbar, convo, showMemberCount = !convo.isPrivateChat(),
            sentinelString = lowestSecurityLabel, hideExternalInfo = hideExternalInfo)
    }

    /**
     * Stored for the toolbar subtitle, the attachment selector and the file directory, which read
     * it later.
     */
    override fun setLowestSecurityLevelLabel(lowestSecurityLevelLabel: String?) {
        lowestSecurityLabel = lowestSecurityLevelLabel
    }

    private var lowestSecurityLabel: String? = null

    override fun showGuardToolbar(lowestSecurityLevel: SelrofenSecurityLevel, convo: SelrofenConvoInterface, hideExternalInfo: Boolean) {
        // Posted so it runs after the current pass on the view's queue; without a view it is
        // dropped.
        view?.post(GuardToolbarAction(lowestSecurityLevel, this, convo, hideExternalInfo))
    }

    /**
     * At most one floating button shows, with priority to unread mentions, then unacknowledged
     * messages, then unread messages. For example, counts of 0 mentions, 5 unread and 2
     * unacknowledged show only the unacknowledged button.
     */
    override fun refreshFloatingActionButtonState(unreadMentionMessageCount: Int, unreadMessageCount: Int, unacknowledgedMessageCount: Int) {
        val root = view ?: return
        root.findViewById<View>(R.id.unreadMentionFloatingButton).visibility =
            if (unreadMentionMessageCount > 0) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.unAcknowledgedErrorMessageFloatingButton).visibility =
            if (unacknowledgedMessageCount > 0 && unreadMentionMessageCount == 0) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.scrollDownFloatingButton).visibility =
            if (unreadMessageCount > 0 && unreadMentionMessageCount == 0 && unacknowledgedMessageCount == 0) View.VISIBLE else View.GONE
    }

    override fun refreshOptionsMenu() {
        // Rebuilding the menu runs onPrepareOptionsMenu again, which recomputes the call item.
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_conversation, menu)
    }

    // The call action is offered in 1:1 chats and rooms while the network lets calls start there.
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Read fresh so the call item follows the conversation's current type.
        val convo = App.appContext.convoRepository[vGroupID]
        // A conversation missing from the repository, or one that is neither a private chat nor a
        // room, hides the item.
        menu.findItem(R.id.menu_chat_call)?.isVisible = SelrofenConfig.canStartCall() && when {
            convo?.isPrivateChat() == true -> SelrofenConfig.canStart1To1Call()
            convo?.isSecureRoom() == true -> SelrofenConfig.canStartRoomCall()
            else -> false
        }
    }

    /**
     * The call item goes to the presenter, which picks between a new call, joining one or a
     * dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_chat_call) {
            presenter.initiateCall()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun exitScreen() {
        activity?.finish()
    }

    // SCROLLING

    private fun scrollToBottom() {
        // Position 0 is the newest message, since the list is laid out reversed.
        smoothScrollToPosition(0)
    }

    private fun scrollToFirst(matcher: (MessageModel) -> Boolean) {
        // The data is newest first, so indexOfLast finds the oldest match, which is the first one
        // in reading order.
        val index = messageAdapter.data.indexOfLast { it is MessageModel && matcher(it) }
        // With no match the scroll stays where it is.
        if (index >= 0) {
            directScrollToPosition(index, true)
        }
    }

    override fun setScrollUnreadMessageID(messageID: String) {
        scrollToFirst(selectedMessageMatcher(messageID))
    }

    override fun setScrollMessageID(messageID: String) {
        (messageAdapter as? ChatAdapter)?.searchMessageID = messageID
        // The adapter marks the message before the list scrolls to it.
        messageAdapter.highlightMessageID = messageID
        scrollToFirst(selectedMessageMatcher(messageID))
    }

    override fun dismissSearch(messageID: String) {
        // The search field is collapsed before scrolling to the chosen message.
        searchMenuItem?.collapseActionView()
        setScrollMessageID(messageID)
    }

    // EDIT AND REPLY

    override fun showEditView(message: MessageModel) {
        val root = view ?: return
        val editLayout = root.findViewById<View>(R.id.editLayout)
        // Non-text messages open an empty text to edit.
        val text = (message as? TextMessageModel)?.text?.toString() ?: ""
        editLayout.findViewById<TextView>(R.id.editMessage).text = text
        editLayout.visibility = View.VISIBLE
        // The edit and reply bars exclude each other, so showing one hides the other.
        root.findViewById<View>(R.id.replyLayout).visibility = View.GONE
        root.findViewById<MessageInputEditText>(R.id.messageInput).apply {
            setText(text)
            setSelection(text.length)
            requestFocus()
        }
    }

    override fun dismissEditView() {
        val root = view ?: return
        // The input is cleared only when the edit bar was showing, so a plain dismiss does not
        // wipe typed text.
        if (root.findViewById<View>(R.id.editLayout).visibility == View.VISIBLE) {
            root.findViewById<View>(R.id.editLayout).visibility = View.GONE
            root.findViewById<MessageInputEditText>(R.id.messageInput).setText("")
        }
    }

    override fun showReplyView(message: MessageModel) {
        val root = view ?: return
        val replyLayout = root.findViewById<View>(R.id.replyLayout)
        replyLayout.findViewById<TextView>(R.id.replySenderText).text = message.senderName
        val contentText = replyLayout.findViewById<TextView>(R.id.replyContentText)
        val imageView = replyLayout.findViewById<ImageView>(R.id.replyImagePreview)
        val extensionText = replyLayout.findViewById<TextView>(R.id.replyFileExtensionText)
        // Every preview is reset first, since the bar is reused from one message to the next.
        imageView.visibility = View.GONE
        extensionText.visibility = View.GONE
        replyLayout.findViewById<View>(R.id.replyImageLoadingView).visibility = View.GONE
        when (message) {
            is TextMessageModel -> contentText.text = message.text
            is PhotoMessageModel -> {
                contentText.text = message.metaData.name
                imageView.visibility = View.VISIBLE
                // The image may still need decrypting; showReplyViewLoadImage waits for it.
                showReplyViewLoadImage(imageView, message, this)
            }
            is FileMessageModel -> {
                contentText.text = message.metaData.name
                // The extension is the text after the last dot, upper-cased, so "report.pdf" gives
                // "PDF" and a name without a dot gives an empty label.
                extensionText.text = message.metaData.name.substringAfterLast('.', "").uppercase()
                extensionText.visibility = View.VISIBLE
            }
            else -> contentText.text = ""
        }
        replyLayout.visibility = View.VISIBLE
        // Replying closes an open edit bar.
        root.findViewById<View>(R.id.editLayout).visibility = View.GONE
        root.findViewById<MessageInputEditText>(R.id.messageInput).requestFocus()
    }

    override fun dismissReplyView() {
        view?.findViewById<View>(R.id.replyLayout)?.visibility = View.GONE
    }

    override fun openMessageReactionList(vGroupId: String, messageId: String) {
        MessageReactionListActivity.startActivity(requireContext(), vGroupId, messageId)
    }

    // BANNERS

    override fun showCallInProgressBanner(show: Boolean, eventID: String?) {
        val banner = view?.findViewById<View>(R.id.callInProgressBanner) ?: return
        banner.visibility = if (show) View.VISIBLE else View.GONE
        // The listener is set even when hiding, and with no event ID a tap does nothing.
        banner.setOnClickListener {
            eventID?.let { routeToOngoingCallScreen(vGroupID, it) }
        }
    }

    override fun showOfflineStatusBanner(recoverable: Boolean) {
        bannerManager.show(com.selrofen.enterprise.views.NetworkConnectingBannerStyle(requireContext()))
    }

    override fun dismissNetworkStatusBanner() {
        // Only the connecting banner is dismissed, so any other banner stays.
        if (bannerManager.currentStyle is com.selrofen.enterprise.views.NetworkConnectingBannerStyle) {
            bannerManager.dismiss()
        }
    }

    override fun dismissUnverifiedBanner() {
        // Dismisses only when the filter accepts the banner currently shown.
        bannerManager.currentStyle?.let { if (dismissUnverifiedBannerFilter(it)) bannerManager.dismiss() }
    }

    override fun dismissInactiveBanner() {
        // Dismisses only when the filter accepts the banner currently shown.
        bannerManager.currentStyle?.let { if (dismissInactiveBannerFilter(it)) bannerManager.dismiss() }
    }

    override fun showUnverifiedUserBanner(user: SelrofenUserInterface, convo: SelrofenConvoInterface) {
        bannerManager.show(UnverifiedUserBannerStyle(requireContext(), user, convo, parentFragmentManager))
    }

    override fun showInactiveUserBanner(user: SelrofenUserInterface, convo: SelrofenConvoInterface) {
        bannerManager.show(InactiveUserBannerStyle(requireContext()))
    }

    override fun showWebView(url: String) = navigateToUrl(url, false)

    override fun showUserStatusChangedBanner() {
        bannerManager.show(UserStatusBannerStyle(requireContext()))
    }

    override fun showSecurityRiskModeratorBanner(vgroupID: String, isInactiveBanner: Boolean) {
        bannerManager.show(SecurityRiskModeratorBannerStyle(requireContext(), vgroupID, isInactiveBanner))
    }

    override fun showSecurityRiskNonModeratorBanner(vgroupID: String, isInactiveBanner: Boolean) {
        bannerManager.show(SecurityRiskNonModeratorBannerStyle(requireContext(), vgroupID, isInactiveBanner))
    }

    override fun showAddModeratorsBanner(show: Boolean) {
        view?.findViewById<View>(R.id.addModeratorsBanner)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showUserSpoofWarning(users: List<SelrofenUserInterface>) {
        // Names are joined with commas, and Block hands the same users to the presenter.
        val names = users.joinToString { it.primaryName }
        showAlertDialog(
            getString(R.string.dialog_title_warning),
            getString(R.string.conversation_spoof_warning, names),
            true,
            getString(R.string.conversation_block_users),
            DialogInterface.OnClickListener { _, _ -> presenter.onUserSpoofDialogBlock(users) },
            getString(R.string.button_cancel),
            DialogInterface.OnClickListener { _, _ -> presenter.onUserSpoofDialogCancel() }
        )
    }

    override fun showLimitedGuestAccessAlert() {
        showAlertDialog(getString(R.string.dialog_title_limited_guest_user), getString(R.string.dialog_message_limited_guest_user_error))
    }

    override fun showLimitedGuestAccessUI() {
        val root = view ?: return
        // A ViewStub leaves the hierarchy once inflated, so later calls find nothing and do
        // nothing.
        root.findViewById<ViewStub?>(R.id.guestChatBlockStub)?.inflate()
    }

    override fun showNetworkErrorDialog() {
        showAlertDialog(getString(R.string.dialog_title_network_error), getString(R.string.api_error_network))
    }

    override fun showLegacyVerificationDialog() {
        showAlertDialog(getString(R.string.dialog_title_warning), getString(R.string.conversation_legacy_verification))
    }

    // COACH MARKS: shown by the dashboard's coach mark flow; nothing is queued here.

    override fun startCoachMarks() {
        // Both only mark the presenter's toolbar delay as completed.
        presenter.toolbarDelayCompleted = true
    }

    override fun showDelayedCoachMarks() {
        presenter.toolbarDelayCompleted = true
    }

    // NAVIGATION

    override fun openConversation(vGroupID: String, initialText: String?) {
        startActivity(ConversationActivity.intentFor(requireContext(), vGroupID, sharedText = initialText))
    }

    override fun openConversationFileDirectory(vGroupID: String, destinationFolderPath: String?) {
        FileDirectoryActivity.showFileDirectory(requireContext(), vGroupID, lowestSecurityLabel,
            destinationFolderPath = destinationFolderPath)
    }

    override fun addModerators(vGroupID: String, userIds: ArrayList<String>) {
        val fragment = AddRoomMembersFragment.addRoomModeratorsInstance(requireContext(), vGroupID, userIds)
        // The picker reports its selection back here as its target.
        @Suppress("DEPRECATION")
        fragment.setTargetFragment(this, 0)
        // Shown over the conversation with back stack, so onModeratorsSelected can pop it.
        showOverConversation(fragment)
    }

    override fun onContactsSelected(selectedUsers: List<SelrofenUserInterface>) {
        // Popping closes the picker; the selected contacts are not used here.
        parentFragmentManager.popBackStack()
    }

    override fun onModeratorsSelected(selectedModerators: ArrayList<SelrofenConvoUser>) {
        // The chosen moderators go to the presenter before the picker closes.
        presenter.onSelectedModeratorList(selectedModerators)
        parentFragmentManager.popBackStack()
    }

    override fun showRoomHistory(messageID: String) {
        showOverConversation(RoomHistoryFragment.newInstance(vGroupID, messageID))
    }

    /**
     * Shows a screen over the conversation in the activity's container; back returns here.
     */
    private fun showOverConversation(fragment: androidx.fragment.app.Fragment) {
        // add instead of replace keeps this fragment and its state underneath, and back removes
        // only the added screen.
        parentFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun showTableBottomSheet(tableMeta: TableMeta) {
        BotTableBottomSheetDialog(tableMeta, object : BotTableBottomSheetDialog.ActionListener {
            // A row's response is sent to the bot as the reply.
            override fun onTableItemClicked(item: TableRow) {
                // Blank responses are not sent, and a response goes out without mentions.
                item.response?.takeIf { it.isNotBlank() }?.let { presenter.sendMessage(it, emptyList()) }
            }
        }).show(childFragmentManager, "BotTableBottomSheetDialog")
    }

    override fun launchTranslationSettingsScreen() {
        startActivity(Intent(requireContext(), TranslationSettingsActivity::class.java))
    }

    override fun shareSelrofenGuestInvite(email: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // The guest's email fills the recipient field.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            putExtra(Intent.EXTRA_TEXT, getString(R.string.conversation_guest_invite))
        }
        // The chooser is shown without a title.
        startActivity(Intent.createChooser(intent, null))
    }

    private fun openConversationInfo() {
        // Private chats open the private chat info screen, and every other room type opens the
        // room info screen.
        val target = if (getRoomTypeOf(vGroupID) == SelrofenConvo.RoomType.PRIVATE_CHAT) {
            PrivateChatInfoActivity::class.java
        } else {
            SecureRoomInfoActivity::class.java
        }
        startActivity(Intent(requireContext(), target).putExtra(ARG_VGROUP_ID, vGroupID))
    }

    // LOCATION

    override fun showShareLocation(enableLiveLocationShare: Boolean) {
        // Sends the current location once, with the settings prompt allowed.
        sendCurrentLocation(true)
    }

    /**
     * Sends the device's current location; the progress dialog shows while it is fetched.
     */
    fun sendCurrentLocation(showSettingsPrompt: Boolean) {
        // The lookup runs on an IO thread and answers on the main thread. It is added to viewBag,
        // so a result arriving after the view is gone is dropped.
        App.appContext.locationManager.getLocation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(sendCurrentLocationOnSubscribe())
            .doOnEvent(sendCurrentLocationOnEvent())
            .subscribe(onLocationResponse(showSettingsPrompt), SendCurrentLocationErrorHandler(this))
            .also { viewBag.add(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each retry needs every requested permission granted; an empty result, as from an
        // interrupted request, does nothing.
        if (requestCode == REQUEST_LOCATION_PERMISSION &&
            grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
            sendCurrentLocation(true)
        }
        // Recording starts only after the recorder's own request code returns fully granted.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION &&
            grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
            voiceMemo.record()
        }
    }

    fun displayLocationError() {
        showAlertDialog(getString(R.string.dialog_title_error), getString(R.string.error_unable_to_retrieve_location))
    }

    fun displayLocationDisabledDialog() {
        showAlertDialog(
            getString(R.string.location_disabled_title),
            getString(R.string.location_disabled_message),
            true,
            getString(R.string.dialog_button_settings),
            DialogInterface.OnClickListener { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            },
            getString(R.string.button_cancel),
            null
        )
    }

    fun displayLocationPermissionMissingDialog() {
        showAlertDialog(getString(R.string.location_disabled_title), getString(R.string.location_permission_message))
    }

    // GUARD CHAT BLOCKER

    override fun showGuardChatBlock(id: Int, title: String, message: String, icon: Drawable?, updateDismissButtonString: String?) {
        // Queued rather than shown at once, so a change arriving mid-transition waits its turn.
        guardChatBlockerQueue.add(ChatBlockerUpdate(id, true, title, message, icon, false, updateDismissButtonString))
        processNextChatBlockerUpdate()
    }

    override fun dismissGuardChatBlock(id: Int, fromButtonClick: Boolean) {
        // A dismissal carries only the id and whether a button caused it.
        guardChatBlockerQueue.add(ChatBlockerUpdate(id, false, dismissedFromButtonClicked = fromButtonClick))
        processNextChatBlockerUpdate()
    }

    /**
     * Releases the update being applied and goes on with the next one.
     */
    fun finishedProcessingUpdate(success: Boolean = false) {
        Timber.d("Finished chat blocker update, success: $success")
        // Cleared whether the update succeeded or not, so a failed update cannot stall the queue.
        processingUpdate = false
        if (guardChatBlockerQueue.isNotEmpty()) {
            // The next update is posted instead of run inline, so it starts after the current call
            // stack has returned.
            view?.post { processNextChatBlockerUpdate() }
        }
    }

    private fun processNextChatBlockerUpdate() {
        // Returns at once while an update is running or nothing is queued.
        if (processingUpdate || guardChatBlockerQueue.isEmpty()) return
        val root = view
        // Nothing is applied without an attached view; the queue stays and the flag asks onResume
        // to redraw.
        if (root == null || !isAdded) {
            guardChatBlockerNeedRefresh = true
            return
        }
        processingUpdate = true
        // The lowest id goes first, so blockers keep a stable order.
        val update = guardChatBlockerQueue.minWithOrNull(chatBlockerUpdateIdComparator)!!
        // Only one update leaves the queue per run.
        guardChatBlockerQueue.remove(update)
        // An update replaces any earlier entry with the same id, so each id is shown at most once.
        currentGuardChatList.removeAll { it.id == update.id }
        if (update.showing) {
            currentGuardChatList.add(update)
            currentGuardChatList.sortWith(chatBlockerUpdateIdComparator)
            processShowChatBlocker()
        } else {
            // Hiding the last blocker animates the block out. Hiding one of several only redraws
            // the rest and releases the gate at once; for example, with blockers 2 and 5 shown,
            // dismissing 2 redraws 5 alone.
            if (currentGuardChatList.isEmpty()) {
                processHideChatBlocker(update.dismissedFromButtonClicked)
            } else {
                redrawGuardChatBlock()
                finishedProcessingUpdate(true)
            }
        }
    }

    /**
     * Shows the blocker over the compose bar, animating it in when it was hidden.
     */
    fun processShowChatBlocker() {
        // If the block cannot be made, the gate is released anyway so the queue moves on.
        val block = obtainGuardChatBlock() ?: run { finishedProcessingUpdate(); return }
        redrawGuardChatBlock()
        // Already visible, so the redraw is enough and no transition runs.
        if (block.visibility == View.VISIBLE) {
            finishedProcessingUpdate(true)
            return
        }
        val transition = Slide().addListener(ChatBlockerShowTransitionListener(this))
        // The gate stays held until the show listener ends the transition.
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transition)
        // Setting VISIBLE after beginDelayedTransition is the change the slide animates.
        block.visibility = View.VISIBLE
    }

    private fun processHideChatBlocker(dismissFromButton: Boolean, doneCallback: () -> Unit = processHideChatBlockerDoneCallback) {
        val block = guardChatBlock
        // A block that is missing or not visible needs no animation, and the gate is released at
        // once.
        if (block == null || block.visibility != View.VISIBLE) {
            finishedProcessingUpdate(true)
            return
        }
        // The hide listener gets the block, the button flag and the callback to run when the slide
        // ends.
        val transition = Slide().addListener(
            ChatBlockerHideTransitionListener(this, block, dismissFromButton, doneCallback))
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transition)
        // INVISIBLE keeps the block's space during the slide.
        block.visibility = View.INVISIBLE
    }

    private fun obtainGuardChatBlock(): ConstraintLayout? {
        guardChatBlock?.let { return it }
        val root = view ?: return null
        // The stub exists only until its first inflate; after that the inflated layout is found by
        // its guardLayout id.
        val stub = root.findViewById<ViewStub?>(R.id.guardChatBlockStub)
        val block = (stub?.inflate() ?: root.findViewById<View?>(R.id.guardLayout)) as? ConstraintLayout
        // Starts GONE so the first show animates it in.
        block?.visibility = View.GONE
        guardChatBlock = block
        return block
    }

    private fun redrawGuardChatBlock() {
        val block = obtainGuardChatBlock() ?: return
        // An empty list hides the block without animation.
        if (currentGuardChatList.isEmpty()) {
            block.visibility = View.GONE
            return
        }
        val items = block.findViewById<LinearLayout>(R.id.guardItems)
        // Rows are rebuilt from scratch each time, one per blocker in id order.
        items.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        currentGuardChatList.forEach { blocker ->
            val item = inflater.inflate(R.layout.item_guard_chat_blocker, items, false)
            item.findViewById<TextView>(R.id.guardSecurityLabel).text = blocker.title
            item.findViewById<TextView>(R.id.guardMessage).text = blocker.message
            item.findViewById<ImageView>(R.id.guardIcon).apply {
                setImageDrawable(blocker.icon)
                // A blocker without an icon hides the icon view.
                visibility = if (blocker.icon != null) View.VISIBLE else View.GONE
            }
            items.addView(item)
        }
        // The single button acts on the lowest-id blocker. For example, with blockers 3 and 7
        // shown, a tap tells the presenter and queues the dismissal of 3, and the redraw then
        // shows 7 with its own button text.
        val first = currentGuardChatList.first()
        block.findViewById<Button>(R.id.disableGuardButton).apply {
            text = first.dismissButtonString ?: getString(R.string.conversation_guard_block_dismiss)
            setOnClickListener {
                presenter.onDismissedGuardChatBlock(first.id, true)
                dismissGuardChatBlock(first.id, true)
            }
        }
        block.visibility = View.VISIBLE
    }

    // TYPING INDICATOR

    private fun typingIndicatorText(): TextView? =
        view?.findViewById(R.id.typingIndicatorText1) ?: view?.findViewById(R.id.typingIndicatorText)

    fun setUserActivityIndicator(text: CharSequence) {
        typingIndicatorText()?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    fun clearUserActivityIndicator() {
        typingIndicatorText()?.apply {
            text = ""
            visibility = View.GONE
        }
    }

    fun getUserActivityString(user: SelrofenUserInterface, type: UserActivityType): String {
        val template = when (type) {
            // Recording audio gets its own text, and every other activity reads as typing.
            UserActivityType.RECORDING_AUDIO -> R.string.typing_indicator_one_user_recording_audio
            else -> R.string.typing_indicator_one_user_typing
        }
        return requireContext().getString(template, user.primaryName)
    }

    // CALLS

    override fun routeToNewCallScreen(convo: SelrofenConvoInterface) {
        // Opens the call screen for a new call in this conversation.
        requireContext().startActivity(CallActivity.intentForNewCall(requireContext(), convo.getVGroupID()))
    }

    /**
     * Opens the call screen to join the given call.
     */
    override fun routeToOngoingCallScreen(vGroupId: String, eventId: String) {
        requireContext().startActivity(CallActivity.intentForJoinCall(requireContext(), vGroupId, eventId))
    }

    override fun showJoinActiveCallDialog(vGroupId: String, eventId: String) {
        // Confirming joins the existing call; cancel does nothing.
        showAlertDialog(
            getString(R.string.call_message_one_call_per_room_exists),
            getString(R.string.call_message_join_convo_call),
            true,
            getString(R.string.call_message_join_convo_call),
            DialogInterface.OnClickListener { _, _ -> routeToOngoingCallScreen(vGroupId, eventId) },
            getString(R.string.button_cancel),
            null
        )
    }

    override fun showCallAlertDialog(title: String, message: String) {
        showAlertDialog(title, message)
    }

    override fun showSelrofenUpgradeDialog() {
        showAlertDialog(getString(R.string.dialog_title_notice), getString(R.string.msg_selrofen_pro_upgrade))
    }

    override fun showCallProgressDialog(message: String?) {
        showProgressDialog(message)
    }

    override fun hideCallProgressDialog() {
        dismissProgressDialog()
    }

    override fun updateUserActivityIndicator(userActivity: Map<SelrofenUserInterface, UserActivityType>) {
        updateUserActivityIndicatorText(userActivity)
    }

    private fun updateUserActivityIndicatorText(userActivity: Map<SelrofenUserInterface, UserActivityType>) {
        // The top-level extension buildUserActivityIndicator builds the text.
        buildUserActivityIndicator(userActivity)
    }

    companion object {
        /**
         * Also the extra name that the info screens are opened with.
         */
        const val ARG_VGROUP_ID = "vGroupID"
        const val ARG_MESSAGE_ID = "messageID"
        const val ARG_SHARED_TEXT = "sharedText"
        const val ARG_SHARED_URI = "sharedUri"
        internal const val REQUEST_LOCATION_PERMISSION = 4000
        /**
         * Matched in onRequestPermissionsResult to start recording, and passed to the recorder for
         * its request.
         */
        private const val REQUEST_RECORD_AUDIO_PERMISSION = 4001
        private const val REQUEST_QUICK_RESPONSE = 3002
        /**
         * The one bucket the mention query receiver answers for.
         */
        private const val MENTIONS_BUCKET = "mentions"

        private fun getRoomTypeOf(vGroupID: String) = com.selrofen.enterprise.util.getRoomType(vGroupID)

        /**
         * Acts on one choice of the moderation dialog built for [convoUser]: the member's role is
         * switched (moderator to member or back) through the presenter, then the dialog closes.
         */
        @JvmStatic
        fun onModerateMemberClicked(
            itemAnchor: View,
            convoUser: SelrofenConvoUser,
            convo: SelrofenConvoInterface,
            convoRepository: ConvoRepository,
            moderateDialog: AlertDialog,
            conversationFragment: ConversationFragment,
            v: View
        ) {
            moderateDialog.dismiss()
            // The repository's copy is preferred over the passed conversation, so the list starts
            // from the latest roles.
            val current = convoRepository[convo.getVGroupID()] ?: convo
            val moderators = ArrayList(current.getAllUsers().filter { it.isMaster() })
            // Members are matched by server ID hash, and a click flips the member's role. For
            // example, with moderators A and B, clicking B leaves A, while clicking C gives A, B
            // and C.
            if (moderators.any { it.getUser().getServerIdHash() == convoUser.getUser().getServerIdHash() }) {
                moderators.removeAll { it.getUser().getServerIdHash() == convoUser.getUser().getServerIdHash() }
            } else {
                moderators.add(convoUser)
            }
            // The full new moderator list goes to the presenter as a fresh copy.
            conversationFragment.convoPresenter.onSelectedModeratorList(ArrayList(moderators))
            // The anchor item is enabled again after the choice.
            itemAnchor.isEnabled = true
        }

        /**
         * Shows the replied-to photo in the reply bar once its file is decrypted; until then it
         * waits for the file manager's decrypted event for that file.
         */
        @JvmStatic
        fun showReplyViewLoadImage(imageView: ImageView, message: MessageModel, fragment: ConversationFragment) {
            // Messages that are not photos are ignored.
            val photo = message as? PhotoMessageModel ?: return
            val loading = fragment.view?.findViewById<View>(R.id.replyImageLoadingView)
            // An already decrypted file is loaded at once, with no wait.
            if (fragment.fileManager.getFileState(photo.metaData.guid) == com.selrofen.files.FileState.Decrypted) {
                loading?.visibility = View.GONE
                imageView.loadImageAttachmentPreview(photo.metaData, REPLY_IMAGE_MAX_SIZE)
            } else {
                loading?.visibility = View.VISIBLE
                // Waits for the first state event that ReplyImageFilter accepts for this photo and
                // loads it once. The subscription lives in viewBag, so it ends with the view.
                fragment.fileManager.stateEvents()
                    .filter(ReplyImageFilter(photo))
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReplyImageLoader(imageView, photo, fragment), highlightMessageErrorHandler)
                    .also { fragment.viewBag.add(it) }
            }
        }

        /**
         * 256 × 256 = 65,536, the size limit passed to loadImageAttachmentPreview.
         */
        private const val REPLY_IMAGE_MAX_SIZE = 256L * 256L
    }
}

/**
 * Makes each given word bold where it first appears in the text.
 */
internal fun SpannableStringBuilder.boldText(vararg words: String) {
    // indexOf finds the first occurrence only. For example, "Ann" in "Ann and Ann" bolds just 0 to
    // 3.
    words.forEach { word ->
        val start = indexOf(word)
        // An empty word is skipped because indexOf would give 0 and an empty span.
        if (word.isNotEmpty() && start >= 0) {
            setSpan(StyleSpan(Typeface.BOLD), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
