/*
 * Binds text chat messages into TextMessageViewHolder rows: the message body with highlighting,
 * markdown and linkified phone numbers, emails and web URLs, plus a reply quote, link preview
 * cards, bot button chips and an inline translation. onBindViewHolder either runs every bind step
 * in a fixed order or, for partial-update payloads, only the steps named by each
 * MessagePartialUpdate part. Reply and link preview images arrive asynchronously: FileManager
 * state events are filtered on an IO thread until the decrypted file exists, then bound on the
 * main thread, with subscriptions tied to the hosting BaseActivity's activeUIBag. Link preview
 * views carry a LinkPreviewTag so late image results find the right card and bind it only once,
 * and reply image loads are tracked per ImageView so a rebind cancels the previous one.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.core.view.children

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.messages.viewholder.TextMessageViewHolder
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.asText
import com.selrofen.enterprise.util.toBitmap
import com.selrofen.enterprise.util.displayDescription
import com.selrofen.enterprise.util.displayTitle
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.downloadAttachment
import com.selrofen.enterprise.util.downloadLinkImageMeta
import com.selrofen.enterprise.util.loadImageAttachmentPreview
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.showLoadingPreview
import com.selrofen.enterprise.util.stopLoadingPreview
import com.selrofen.enterprise.util.FileUtil
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.StringUtils
import com.selrofen.files.FileManager
import com.selrofen.markdown.EnhancedMovementMethod
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto
import com.selrofen.util.getDecryptedFile

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.FileInputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.Stack
import java.util.WeakHashMap

import timber.log.Timber

/**
 * Delegate for TextMessageModel rows; the two layout resources are handed unchanged to every
 * TextMessageViewHolder it creates, so a caller can reuse this binding logic with a different
 * bubble or content layout. The context is cast to BaseActivity wherever an async load is started,
 * so it must be one for reply images or link images to load.
 */
class TextMessageAdapter(
    private val messageAdapter: MessageAdapter,
    private val context: Context,
    private val messageInteractor: MessageInteractor,
    private val fileManager: FileManager,
    private val phoneNumberUtil: PhoneNumberUtil,
    @LayoutRes private val containerLayout: Int = R.layout.layout_message_chat_bubble,
    @LayoutRes private val contentLayout: Int = R.layout.layout_message_content_text
) : DelegateAdapter<TextMessageViewHolder, TextMessageModel>(messageAdapter) {

    /**
     * Resolved on first use, which is the first bindMessageText call, and then reused for every
     * later bind.
     */
    private val selfUser: SelrofenUserInterface by lazy { SelrofenUser.getSelfUser() }
    /**
     * Read once from the context theme at construction; a theme change after that is not picked up
     * by this adapter instance.
     */
    private val highlightColor: Int =
        ViewUtil.getAttributeColor(context, R.attr.chat_mention_text_color)

    /**
     * Bold face for bot chips marked preferred and for the table chip; plain DEFAULT is used for
     * all other chips.
     */
    private val preferBotButtonTypeface: Typeface by lazy { Typeface.DEFAULT_BOLD }
    private val defaultBotButtonTypeface: Typeface by lazy { Typeface.DEFAULT }
    /**
     * Maps each reply preview ImageView to its pending file-state subscription so a rebind can
     * dispose it; weak keys let entries vanish once the view itself is collected.
     */
    private val replyImageLoads = WeakHashMap<ImageView, Disposable>()

    override fun onCreateViewHolder(parent: ViewGroup): TextMessageViewHolder =
        TextMessageViewHolder(parent, containerLayout, contentLayout)

    /**
     * Each payload element is expected to be a List of MessagePartialUpdate values; a non-List
     * element throws a ClassCastException at the cast.
     */
    override fun onBindViewHolder(holder: TextMessageViewHolder, item: TextMessageModel, payload: List<Any>) {
        if (payload.isNotEmpty()) {
            for (update in payload) {
                // Parts are applied in arrival order, and a part repeated across payloads simply
                // reruns its bind step; parts not listed in the when are ignored.
                for (part in (update as List<*>)) {
                    when(part) {
                        MessagePartialUpdate.CONTENT -> {
                            bindMessageText(holder, item)
                        }
                        // A changed search term only alters highlighting, which lives in the text
                        // binding, so it reuses the same step as CONTENT.
                        MessagePartialUpdate.SEARCH_TERM -> {
                            bindMessageText(holder, item)
                        }
                        MessagePartialUpdate.REPLY -> {
                            bindMessageReply(holder, item)
                        }
                        MessagePartialUpdate.LINKS -> {
                            bindMessageLinkPreviews(holder, item)
                        }
                        MessagePartialUpdate.MESSAGE_BUTTON -> {
                            bindMessageButtons(holder, item)
                        }
                        MessagePartialUpdate.TRANSLATION_STATE -> {
                            bindMessageTranslation(holder, item)
                        }
                    }
                }
            }
        } else {
            // Full bind with no payload: every section is rebuilt so no state from the recycled
            // row's previous message survives.
            bindMessageText(holder, item)
            bindMessageReply(holder, item)
            bindMessageLinkPreviews(holder, item)
            bindMessageButtons(holder, item)
            bindMessageTranslation(holder, item)
        }
    }

    private fun bindMessageText(holder: TextMessageViewHolder, item: TextMessageModel) {
        // Applies mention highlighting, search-term highlighting and the model's text cut list
        // before markdown runs, so the markdown renderer sees the already-highlighted spans.
        val content = StringUtils.highlightText(
            item.text,
            context,
            selfUser,
            highlightColor,
            item.mentions,
            messageAdapter.searchTerm,
            item.textCutList
        )
        // The v2 renderer is used only when markdown UI is enabled and the message declares
        // markdownVersion 2; every other combination, including markdown UI turned off, goes
        // through formatV1.
        val formattedMessageText = if (PreferenceUtil.enableMarkdownUI(context) && item.markdownVersion == 2L) messageAdapter.markdownRenderer.format(SpannableString.valueOf(content)) else messageAdapter.markdownRenderer.formatV1(SpannableString.valueOf(content))
        val spannableMessageText = SpannableStringBuilder(formattedMessageText)
        // URL spans carried by item.text are appended to the formatted builder through
        // appendSpanUrl, using the span's string form as both URL and link text.
        val spanString = Editable.Factory().newEditable(item.text)
        spanString.getSpans(0, spanString.length, URLSpan::class.java)?.forEach { urlSpan ->
            SelrofenEnterpriseUtil.appendSpanUrl(
                context,
                spannableMessageText,
                urlSpan.toString(),
                linkText = urlSpan.toString()
            )
        }
        // Text is set before Linkify runs below, because addLinks scans and rewrites the
        // TextView's current text.
        holder.messageText?.setText(spannableMessageText)

        if (messageAdapter.searchMode) {
            holder.messageText?.setTextIsSelectable(false)
        }

        holder.messageText?.setTextIsSelectable(false)
        // The holder's long-click handler is attached to the text view itself, so long presses on
        // the body reach the same handler as the rest of the bubble.
        holder.messageText?.setOnLongClickListener(holder.onLongClickListener)

        if (PreferenceUtil.enableMarkdownUI(context)) {
            // The enhanced movement method is installed only with markdown UI on; otherwise the
            // view keeps whatever movement method it already had.
            holder.messageText?.movementMethod = EnhancedMovementMethod().getsInstance()
        }

        holder.messageText?.apply {
            setLinkTextColor(ViewUtil.getAttributeColor(this@TextMessageAdapter.context, R.attr.chat_bubble_autolink_color))

            // Phone matches pass through validPhoneFilter, emails are linked unfiltered, and web
            // matches pass through validUrlFilter, so bare domains and invalid numbers stay plain
            // text.
            Linkify.addLinks(this, Patterns.PHONE, null, validPhoneFilter, null)
            Linkify.addLinks(this, Patterns.EMAIL_ADDRESS, null)
            Linkify.addLinks(this, Patterns.WEB_URL, null, validUrlFilter, null)
        }
    }

    /**
     * Decides per Linkify match whether a phone-like run of text becomes a link, by parsing it
     * with libphonenumber and keeping only numbers that library considers valid.
     */
    private val validPhoneFilter = Linkify.MatchFilter { text, start, end ->
        try {
            val phone = text.subSequence(start, end).toString()
            // A leading plus means an international number, which libphonenumber can parse without
            // a region hint.
            val phoneNumber = if (phone.startsWith("+")) {
                phoneNumberUtil.parse(phone, null)
            } else {
                // Without a plus, the device locale's country supplies the region; if the locale
                // has no country, US is used as the region.
                val defaultCountryIso = Locale.getDefault().country
                if (defaultCountryIso?.isEmpty() == false) {
                    phoneNumberUtil.parse(phone, defaultCountryIso)
                } else {
                    phoneNumberUtil.parse(phone, "US")
                }
            }
            phoneNumberUtil.isValidNumber(phoneNumber)
        } catch (e: Exception) {
            Timber.e(e)
            true
        }
    }

    // Only linkify web urls that start with http or www
    private val validUrlFilter = Linkify.MatchFilter { text, start, end ->
        val url = text.subSequence(start, end).toString()
        url.startsWith("http", true) || url.startsWith("www", true)
    }

    /**
     * Deferred to the next global layout pass, so the collapse is applied after the view has been
     * laid out with the new translation content.
     */
    private fun setupTruncatedMessageView(holder: TextMessageViewHolder) {
        holder.messageText!!.afterLayoutConfiguration {
            // collapse the original text to a single line below its translation
            holder.messageText?.ellipsize = TextUtils.TruncateAt.END
            holder.messageText?.isSingleLine = true
            holder.translateTruncateMessageButton?.setVisible(true)
        }
    }

    /**
     * Starts by hiding every translation view and restoring the original text to multi-line, so a
     * recycled row never keeps the previous message's translation state; the when below then turns
     * on only what the current state needs.
     */
    private fun bindMessageTranslation(
        holder: TextMessageViewHolder,
        item: TextMessageModel
    ) {
        val translationData = item.translationData
        holder.translationSpinner?.setVisible(false)
        holder.translationLayout?.setVisible(false)
        holder.translatedMessageText?.setVisible(false)
        holder.translatedSourceLangText?.setVisible(false)
        holder.translateTruncateMessageButton?.setVisible(false)
        holder.translationErrorMessage?.setVisible(false)
        holder.messageText?.ellipsize = null
        holder.messageText?.isSingleLine = false

        // Only received messages with translation data show anything; sent messages or missing
        // data keep the fully reset, hidden state.
        if (translationData != null && item.inbox) {
            val translationState = item.translationState
            when (translationState) {
                SelrofenMessage.TranslationState.IN_PROGRESS -> {
                    holder.translationErrorMessage?.setVisible(false)
                    holder.translationLayout?.setVisible(true)
                    holder.translationLayout?.setBackgroundResource(R.drawable.message_reply_background)
                    holder.translationSpinner?.setVisible(true)
                    // The rotation animation is started on every bind in this state and is cleared
                    // only when the state moves to COMPLETED or FAILED.
                    holder.translationSpinner?.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.translation_rotation)
                    )
                }
                SelrofenMessage.TranslationState.COMPLETED -> {
                    // Translated text is formatted with the same markdown version rules as the
                    // message body, so both render alike.
                    val translatedText = translationData.translationPayload
                    val sourceLanguage = translationData.sourceLanguage
                    holder.translationSpinner?.clearAnimation()
                    holder.translationSpinner?.setVisible(false)
                    holder.translationErrorMessage?.setVisible(false)
                    holder.translationLayout?.setVisible(true)
                    holder.translationLayout?.setBackgroundResource(R.drawable.message_reply_background)
                    holder.translatedMessageText?.setVisible(true)
                    if (PreferenceUtil.enableMarkdownUI(context) && item.markdownVersion == 2L) {
                        holder.translatedMessageText?.setText(messageAdapter.markdownRenderer.format(SpannableString.valueOf(translatedText)),
                            TextView.BufferType.SPANNABLE
                        )
                    } else {
                        holder.translatedMessageText?.setText(messageAdapter.markdownRenderer.formatV1(SpannableString.valueOf(translatedText)),
                            TextView.BufferType.SPANNABLE
                        )
                    }
                    holder.translatedSourceLangText?.setVisible(true)
                    // Builds the source language label from its ISO code; for example "de" becomes
                    // "German" on an English-locale device.
                    val languageName = getLanguageFromIsoCode(sourceLanguage)
                    holder.translatedSourceLangText?.text =
                        context.getString(R.string.translation_source_language, languageName)
                    // Once a translation is shown, the original text collapses to one ellipsized
                    // line and the button for the truncated message becomes visible.
                    setupTruncatedMessageView(holder)
                }
                SelrofenMessage.TranslationState.FAILED -> {
                    holder.translationSpinner?.clearAnimation()
                    holder.translationSpinner?.setVisible(false)
                    holder.translatedMessageText?.setVisible(false)
                    holder.translatedSourceLangText?.setVisible(false)
                    holder.translationLayout?.setVisible(true)
                    holder.translationLayout?.setBackgroundResource(R.drawable.message_reply_background)
                    holder.translationErrorMessage?.setVisible(true)
                    // In the failed state the error text is the only tap target; the tap is
                    // forwarded with the whole item so the interactor can decide how to retry.
                    holder.translationErrorMessage?.setOnClickListener {
                        messageInteractor.onTranslationErrorMessageClicked(item)
                    }
                    setupTruncatedMessageView(holder)
                }
                // Repeats the reset from the top of the method, leaving everything hidden and the
                // original text at full length.
                SelrofenMessage.TranslationState.UNKNOWN -> {
                    holder.translationSpinner?.setVisible(false)
                    holder.translationLayout?.setVisible(false)
                    holder.translatedMessageText?.setVisible(false)
                    holder.translatedSourceLangText?.setVisible(false)
                    holder.translateTruncateMessageButton?.setVisible(false)
                    holder.translationErrorMessage?.setVisible(false)
                    holder.messageText?.ellipsize = null
                    holder.messageText?.isSingleLine = false
                }
            }
        }
    }

    private fun bindMessageReply(holder: TextMessageViewHolder, item: TextMessageModel) {
        // Cancels any pending reply image load started for this ImageView by an earlier bind, so a
        // download completing later cannot paint the previous message's image into a reused row.
        holder.replyImagePreview?.let { replyImageLoads.remove(it)?.dispose() }
        holder.replyLayout?.setVisible(item.replyData != null)
        holder.replyLayout?.setBackgroundResource(R.drawable.message_reply_background)
        holder.replyCloseButton?.setVisible(false)
        holder.replyImagePreview?.setVisible(false)
        holder.replyImageLoadingView?.setVisible(false)
        holder.replyFileExtensionText?.setVisible(false)
        // The sender name is shown only for an available reply; a deleted original shows just the
        // placeholder text below.
        holder.replySenderName?.setVisible(item.replyData != null && item.replyData?.isAvailable == true)

        item.replyData?.let { replyData ->
            if (!replyData.isAvailable) {
                // Deleted original: the click listener is cleared so tapping the quote does
                // nothing.
                holder.replySenderName?.text = ""
                holder.replyContent?.text = context.getString(R.string.message_reply_deleted)
                holder.replyLayout?.setOnClickListener(null)
            } else {
                holder.replySenderName?.text = replyData.senderName
                // Tapping an available quote asks the interactor to scroll to the original message
                // by its ID.
                holder.replyLayout?.setOnClickListener {
                    messageAdapter.messageInteractor.scrollToMessage(
                        replyData.messageID
                    )
                }
                // Preview kind is chosen in priority order: attachment first, then location, and
                // plain text only when neither is present.
                if (replyData.attachmentMetaData != null) {
                    bindAttachmentReplyData(holder, replyData.attachmentMetaData)
                } else if (replyData.location != null) {
                    bindLocationReplyData(holder, replyData.location)
                } else {
                    // Reply text uses the quoting message's markdownVersion, not a version of the
                    // original message.
                    if (PreferenceUtil.enableMarkdownUI(context) && item.markdownVersion == 2L) {
                        holder.replyContent?.setText(
                            messageAdapter.markdownRenderer.format(SpannableString.valueOf(replyData.contentText)),
                            TextView.BufferType.SPANNABLE
                        )
                    } else {
                        holder.replyContent?.setText(
                            messageAdapter.markdownRenderer.formatV1(SpannableString.valueOf(replyData.contentText)),
                            TextView.BufferType.SPANNABLE
                        )
                    }
                }
            }
        }
    }

    private fun bindAttachmentReplyData(
        holder: TextMessageViewHolder,
        attachmentMetaData: AttachmentMetaData
    ) {
        // Inline image preview only for image MIME types within the auto-download size limit;
        // larger images fall to the file branch below, which shows the extension and a file icon.
        if (attachmentMetaData.mimeType.startsWith("image")
            && attachmentMetaData.size <= SelrofenConfig.maxAutoDownloadSize) {

            holder.replyContent?.text = attachmentMetaData.name
            // The loading indicator is made visible up front; loadImageAttachmentPreview receives
            // it and is responsible for hiding it.
            holder.replyImageLoadingView?.setVisibility(View.VISIBLE)

            holder.replyImagePreview?.apply {
                val params = layoutParams
                params?.apply {
                    width = resources.getDimensionPixelSize(R.dimen.reply_image_preview_width)
                    height = resources.getDimensionPixelSize(R.dimen.reply_image_preview_height)
                }
                setVisibility(View.VISIBLE)

                // If the decrypted file is already on disk the preview loads at once; otherwise it
                // waits for a download.
                if (ContextUtils.getDecryptedFile(context, attachmentMetaData).exists()) {
                    loadAttachmentReplyImage(this, attachmentMetaData, holder)
                } else {
                    // With files disabled the method returns before subscribing or downloading,
                    // leaving the sized preview and loading indicator visible.
                    if (!SelrofenConfig.areFilesEnabled()) return

                    // Waits for a state event whose guid matches this attachment and whose
                    // decrypted file now exists, checked on the IO thread, then loads the preview
                    // on the main thread.
                    fileManager.stateEvents()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .filter { (guid, _) ->
                            guid == attachmentMetaData.guid &&
                                ContextUtils.getDecryptedFile(context, attachmentMetaData).exists()
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                loadAttachmentReplyImage(
                                    this,
                                    attachmentMetaData,
                                    holder
                                )
                            },
                            Timber.Forest::e
                        ).also { replyImageLoads[this] = it }.disposeBy(
                            (context as BaseActivity).activeUIBag
                        )

                    // The download is requested after the listener is in place.
                    fileManager.downloadAttachment(context, attachmentMetaData, true)
                }
            }
        } else if (attachmentMetaData.audioDuration > 0) {
            val voiceMemoTextColorID =
                ViewUtil.getAttributeResID(context, R.attr.chat_input_text_color)
            holder.replyContent?.text =
                context.getString(R.string.reply_preview_type_voice_memo)
            holder.replyImagePreview?.apply {
                val params = layoutParams
                params?.apply {
                    width = resources.getDimensionPixelSize(R.dimen.reply_icon_preview_width)
                    height = resources.getDimensionPixelSize(R.dimen.reply_icon_preview_height)
                }
                setVisibility(View.VISIBLE)
                setImageDrawable(
                    ViewUtil.getDrawable(
                        context,
                        R.drawable.ic_search_voice_memo_reply,
                        voiceMemoTextColorID
                    )
                )
            }
        } else {
            val fileInfoTextColorID =
                ViewUtil.getAttributeResID(context, R.attr.chat_input_text_color)
            holder.replyContent?.text = attachmentMetaData.name
            holder.replyFileExtensionText?.apply {
                setVisibility(View.VISIBLE)
                // The extension label is derived from the name and MIME type and upper-cased in
                // the default locale, e.g. a name ending in .pdf shows PDF.
                text = FileUtil.getFileNameExtension(
                    attachmentMetaData.name,
                    attachmentMetaData.mimeType
                ).uppercase(Locale.getDefault())
            }
            holder.replyImagePreview?.apply {
                val params = layoutParams
                params?.apply {
                    width = resources.getDimensionPixelSize(R.dimen.reply_icon_preview_width)
                    height = resources.getDimensionPixelSize(R.dimen.reply_icon_preview_height)
                }
                setVisibility(View.VISIBLE)
                setImageDrawable(
                    ViewUtil.getDrawable(
                        context,
                        R.drawable.ic_file_rest,
                        fileInfoTextColorID
                    )
                )
            }
        }
    }

    /**
     * Runs func once, on the first global layout after registration: the listener removes itself
     * before calling func, so later layout passes do not repeat it.
     */
    fun View.afterLayoutConfiguration(func: () -> Unit) {
        viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@afterLayoutConfiguration.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    func()
                }
            }
        )
    }

    /**
     * Delegates to loadImageAttachmentPreview with the holder's reply loading view, shared by the
     * immediate and the event-driven load paths in bindAttachmentReplyData.
     */
    private fun loadAttachmentReplyImage(
        view: ImageView,
        data: AttachmentMetaData,
        holder: TextMessageViewHolder
    ) {
        view.loadImageAttachmentPreview(
            data,
            250L,
            holder.replyImageLoadingView
        )
    }

    private fun bindLocationReplyData(
        holder: TextMessageViewHolder,
        location: MessageProto.MessageBody.Location
    ) {
        // An expiration of -1, or a current time at or past the expiration, means a one-off last
        // location; e.g. expiration 1000 with clock 999 is live, while clock 1000 is last
        // location.
        val isLastLocationShare =
            location.shareExpiration == -1L || App.appContext.appClock.currentTime >= location.shareExpiration
        holder.replyContent?.text = if (isLastLocationShare)
            context.getString(R.string.reply_preview_type_last_location)
        else
            context.getString(R.string.reply_preview_type_live_location)
        val iconResID =
            if (isLastLocationShare) R.drawable.ic_location_reply else R.drawable.ic_live_location_reply
        val fileInfoTextColorID =
            ViewUtil.getAttributeResID(context, R.attr.chat_input_text_color)
        holder.replyImagePreview?.apply {
            val params = layoutParams
            params?.apply {
                width = resources.getDimensionPixelSize(R.dimen.reply_icon_preview_width)
                height = resources.getDimensionPixelSize(R.dimen.reply_icon_preview_height)
            }
            setVisibility(View.VISIBLE)
            setImageDrawable(ViewUtil.getDrawable(context, iconResID, fileInfoTextColorID))
        }
    }

    private fun bindMessageButtons(holder: TextMessageViewHolder, item: TextMessageModel) {
        // Buttons are hidden and cleared when the sender is not a bot, when there is neither table
        // metadata nor any button, or while the message is unread.
        val noButtonsToShow = item.tableMeta == null && item.buttons.isNullOrEmpty()
        if (!item.senderIsBot || noButtonsToShow || item.readState == ReadState.UNREAD) {
            holder.messageButtonGroup?.visibility = View.GONE
            holder.messageButtonGroup?.removeAllViews()
            return
        }

        // A layout without a button group binds nothing further.
        val messageButtonGroup = holder.messageButtonGroup ?: return
        messageButtonGroup.visibility = View.VISIBLE

        val chipRecycledPool = LinkedList<Chip>()

        // Detaches every current child and keeps the Chips in a pool, so chips from the previous
        // bind are reused instead of inflated again; non-Chip children are dropped.
        while (messageButtonGroup.childCount > 0) {
            val chip = messageButtonGroup.getChildAt(0)
            messageButtonGroup.removeView(chip)
            if (chip is Chip) {
                chipRecycledPool.add(chip)
            }
        }

        val inflater = LayoutInflater.from(context)

        // The table chip, when present, is added first and always uses the preferred style plus a
        // table icon.
        item.tableMeta?.let { tableMeta ->
            val chip = generateMessageButtonChip(
                inflater,
                true,
                tableMeta.tableName,
                messageButtonGroup,
                chipRecycledPool
            )
            chip.setChipIconResource(R.drawable.ic_bot_table)
            chip.setOnClickListener {
                messageInteractor.onTableButtonClicked(item.messageID, item.tableMeta)
            }
            messageButtonGroup.addView(chip)
        }

        for (button in item.buttons) {
            // Buttons with no displayable text are skipped and get no chip.
            val text = button.asText(context) ?: continue
            // A button counts as preferred only when the flag is both present and true.
            val preferred = button.hasPreferred() && button.preferred
            val chip = generateMessageButtonChip(
                inflater,
                preferred,
                text,
                messageButtonGroup,
                chipRecycledPool
            )
            // Clears any icon a recycled chip may still carry from having been the table chip.
            chip.chipIcon = null
            chip.setOnClickListener {
                messageInteractor.onMessageButtonClicked(item.messageID, button)
            }
            messageButtonGroup.addView(chip)
        }
    }

    /**
     * Returns a chip from the pool or a newly inflated one, with text, typeface and padding set
     * but not yet added to the parent; the caller adds it.
     */
    private fun generateMessageButtonChip(
        layoutInflater: LayoutInflater,
        preferStyle: Boolean,
        text: String,
        parent: ChipGroup,
        chipRecycledPool: LinkedList<Chip>
    ): Chip {
        val chip = chipRecycledPool.poll() ?: run {
            layoutInflater.inflate(
                R.layout.item_message_button_chip,
                parent as ViewGroup,
                false
            ) as Chip
        }
        val botMinTextWidth = context.resources.getDimensionPixelSize(R.dimen.bot_min_text_width)
        val botTextWidth = chip.paint.measureText(text)

        // Pads short labels symmetrically up to the minimum width, e.g. minimum 120 px and text 80
        // px gives 20 px on each side; text at or beyond the minimum gets 0.
        val textPadding = 0F.coerceAtLeast(botMinTextWidth - botTextWidth) / 2

        chip.text = text
        chip.setTypeface(
            if (preferStyle) preferBotButtonTypeface else defaultBotButtonTypeface
        )
        chip.textStartPadding = textPadding
        chip.textEndPadding = textPadding
        return chip
    }

    private fun bindMessageLinkPreviews(holder: TextMessageViewHolder, item: TextMessageModel) {
        // In search mode the method returns at once and any existing preview views stay as they
        // were.
        if (messageAdapter.searchMode)
            return

        val linkPreviews = Stack<View>()
        var links = item.links

        val validLinks = links.filter { link ->
            if (!item.text.contains(link.url) || !link.url.startsWith("https://")) {
                Timber.i("Text message does not contain link or doesn't start with https://. Removing link preview.")
                false
            } else {
                true
            }
        }
        // Of those, only links with a page title, a description or a URL get a card.
        links = validLinks.toMutableList().let { mutableLinks ->
            mutableLinks.filter { additionalLink ->
                additionalLink.hasPageTitle() || additionalLink.hasDescription() || additionalLink.hasUrl()
            }
        }

        // Existing child views are collected for reuse; the stack's top is the last child.
        holder.linksLayout?.let { vg ->
            for (i in 0 until vg.childCount) {
                linkPreviews.add(vg.getChildAt(i))
            }
        }

        // The 8 dp top margin is converted to pixels for the current display, e.g. 16 px at
        // density 2.
        val defaultMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8.0f,
            context.resources.displayMetrics
        ).toInt()

        // Inflates extra cards only when there are more links than reusable views, appending each
        // to the layout and to the stack.
        while (linkPreviews.size < links.size) {
            val newLinkPreviewLayout =
                LayoutInflater.from(context).inflate(R.layout.layout_link_preview, null)
            val lp =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.setMargins(0, defaultMargin, 0, 0)
            newLinkPreviewLayout.layoutParams = lp
            linkPreviews.add(newLinkPreviewLayout)
            holder.linksLayout?.addView(newLinkPreviewLayout)
        }

        if (links.isNotEmpty()) {
            holder.linksLayout?.visibility = View.VISIBLE
            val linkImageMeta = item.linkImageMeta
            // An image GUID exists only when the link image metadata carries both a key and a
            // GUID; without it, no image load is started.
            val linkGuid = if (linkImageMeta?.hasKey() == true && linkImageMeta.hasGuid()) linkImageMeta.getGuid() else null

            // Links are walked in reverse while views are popped from the stack, whose top is the
            // last child. The last link therefore lands in the last view, the first link in the
            // first view, and each tag records the link's own index in item.links, which the
            // image binding reads.
            links.reversed().forEach { link ->
                val index = item.links.indexOf(link)
                val linkPreviewLayout = linkPreviews.pop()
                // only attach a new tag when the index or guid changed
                val tag = linkPreviewLayout.tag as? LinkPreviewTag
                // A new tag resets loaded to false; an unchanged index and GUID keeps the old tag,
                // so a card whose images were already bound does not show a loading preview again.
                if (tag == null || (tag.linkIndex != index || tag.linkGuid != linkGuid)) {
                    linkPreviewLayout.tag = LinkPreviewTag(index, linkGuid, false)
                }
                // Basic data is bound synchronously; images for URL-based icons and pictures
                // arrive later through bindLinkImageData.
                bindLinkPreviewBasicData(linkPreviewLayout, link, item, linkGuid)
            }

            // The link layout is held weakly so a pending load does not keep the view alive, and
            // bindLinkImageData does nothing once it has been collected.
            if (linkGuid != null) {
                val weakLinkPreviewsLayout = WeakReference<ViewGroup>(holder.linksLayout)

                // If the decrypted image data file is present it is parsed on the IO thread right
                // away; otherwise the code waits for the matching file state event and then
                // requests the download.
                if (context.getDecryptedFile(linkGuid).exists()) {
                    Single.just(linkGuid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(this::loadLinkImageData)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { linkImageData -> bindLinkImageData(linkGuid, linkImageData, item.links, weakLinkPreviewsLayout) },
                            Timber.Forest::e
                        ).disposeBy((context as BaseActivity).activeUIBag)
                } else {
                    (context as BaseActivity).activeUIBag.let { uiBag ->
                        fileManager.stateEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .filter { (guid, _) -> guid == linkGuid && context.getDecryptedFile(linkGuid).exists() }
                            .map { loadLinkImageData(linkGuid) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { linkImageData -> bindLinkImageData(linkGuid, linkImageData, item.links, weakLinkPreviewsLayout) },
                                Timber.Forest::e
                            ).disposeBy(uiBag)

                        // Non-null here because a GUID could only be derived from this same
                        // metadata.
                        fileManager.downloadLinkImageMeta(
                            context, SelrofenUser.getUserWithServerIDHash(item.senderIDHash) as SelrofenUserInterface, item.linkImageMeta!!
                        ).disposeBy(uiBag)
                    }
                }
            }
        }

        // Views left on the stack were not needed; e.g. three existing cards and one link bind the
        // link into the third card and remove the first two.
        while (linkPreviews.isNotEmpty()) {
            linkPreviews.pop().let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
            }
        }
    }

    /**
     * Stored as a card's view tag: linkIndex is the position in the model's unfiltered links list,
     * linkGuid names the image data file, and loaded is set once images have been bound.
     */
    data class LinkPreviewTag(val linkIndex: Int, val linkGuid: String?, var loaded: Boolean = false)

    /**
     * Requires the card's tag to be a LinkPreviewTag, which bindMessageLinkPreviews sets before
     * calling; a card without one throws at the cast.
     */
    private fun bindLinkPreviewBasicData(linkPreviewLayout: View, link: LinkProto.Link, item: TextMessageModel, linkGuid: String?): View {
        val tag = linkPreviewLayout.tag as LinkPreviewTag
        val linkIcon = linkPreviewLayout.findViewById<ImageView>(R.id.linkIcon)
        val linkImage = linkPreviewLayout.findViewById<ImageView>(R.id.linkImage)
        val linkSiteName = linkPreviewLayout.findViewById<TextView>(R.id.linkSiteName)
        val linkTitle = linkPreviewLayout.findViewById<TextView>(R.id.linkTitle)
        val linkDescription = linkPreviewLayout.findViewById<TextView>(R.id.linkDescription)
        val linkOption = linkPreviewLayout.findViewById<ImageView>(com.selrofen.pro.R.id.optionsButton)

        /**
         * Site name falls back to the raw URL; with neither, the view keeps its previous text.
         */
        if (link.hasSiteName()) {
            linkSiteName?.text = link.siteName
        } else if (link.hasUrl()) {
            linkSiteName?.text = link.url
        }

        /**
         * Missing or blank titles and descriptions are hidden rather than shown empty.
         */
        if (!link.hasPageTitle() || link.pageTitle.isBlank()) {
            linkTitle?.visibility = View.GONE
        } else {
            linkTitle?.visibility = View.VISIBLE
            linkTitle?.text = link.displayTitle
        }

        if (!link.hasDescription() || link.description.isBlank()) {
            linkDescription?.visibility = View.GONE
        } else {
            linkDescription?.visibility = View.VISIBLE
            linkDescription?.text = link.displayDescription
        }

        linkImage?.apply {
            when {
                // Embedded image bytes take precedence over an image URL; bytes that fail to
                // decode hide the image view.
                link.hasImage() -> {
                    stopLoadingPreview()
                    val imageByteString = link.image
                    val bmp = imageByteString.toBitmap()
                    if (bmp == null) {
                        visibility = View.GONE
                    } else {
                        setImageBitmap(bmp)
                        visibility = View.VISIBLE
                    }
                }
                // For a URL-only image, the loading preview shows until bindLinkImageData marks
                // the card loaded.
                link.hasImageUrl() && linkGuid != null -> {
                    if (!tag.loaded) {
                        showLoadingPreview()
                    }
                    visibility = View.VISIBLE
                }
                else -> {
                    stopLoadingPreview()
                    visibility = View.GONE
                }
            }
        }

        linkIcon?.apply {
            when {
                link.hasFavIcon() -> {
                    stopLoadingPreview()
                    val imageByteString = link.favIcon
                    val bmp = imageByteString.toBitmap()
                    if (bmp == null) {
                        // An undecodable favicon falls back to the same tinted placeholder shape
                        // used when there is no icon at all.
                        setImageDrawable(
                            ViewUtil.getDrawable(
                                context,
                                R.drawable.shape,
                                ViewUtil.getAttributeResID(context, R.attr.primary_4)
                            )
                        )
                    } else {
                        setImageBitmap(bmp)
                    }
                }
                link.hasFavIconUrl() && linkGuid != null -> {
                    if (!tag.loaded) {
                        showLoadingPreview(1)
                    }
                }
                else -> {
                    stopLoadingPreview()
                    setImageDrawable(
                        ViewUtil.getDrawable(
                            context,
                            R.drawable.shape,
                            ViewUtil.getAttributeResID(context, R.attr.primary_4)
                        )
                    )
                }
            }
        }

        linkPreviewLayout.setOnClickListener {
            // The URL is checked again at tap time against the same https and contained-in-text
            // rules; a failing link shows a toast and files a warning report instead of
            // navigating.
            val validUrl = link.hasUrl() && link.url.startsWith("https://") && item.text.contains(link.url)
            if (validUrl) {
                messageInteractor.navigateToUrl(link.url, false)
            } else {
                Toast.makeText(context, R.string.saved_items_invalid_link_detected, Toast.LENGTH_SHORT).show()
                SelrofenBugReporter.report(Exception("Invalid link url detected when opening link preview"), Severity.WARNING)
            }
        }

        linkOption?.setOnClickListener {
            messageInteractor.showLinkPreviewOptions(it, link, item.linkImageMeta, item)
        }

        return linkPreviewLayout
    }

    /**
     * Fills icon and image from bitmaps keyed by their URLs; a missing icon becomes the
     * placeholder shape, while a missing image hides the image view.
     */
    private fun bindLinkPreviewImages(linkPreviewLayout: View, link: LinkProto.Link, images: HashMap<String, Bitmap?>) {
        val linkIcon = linkPreviewLayout.findViewById<ImageView>(R.id.linkIcon)
        val linkImage = linkPreviewLayout.findViewById<ImageView>(R.id.linkImage)

        linkIcon?.apply {
            val iconBmp: Bitmap? = if (link.hasFavIconUrl()) images[link.favIconUrl] else null
            stopLoadingPreview()
            if (iconBmp == null) {
                setImageDrawable(
                    ViewUtil.getDrawable(
                        context,
                        R.drawable.shape,
                        ViewUtil.getAttributeResID(context, R.attr.primary_4))
                )
            } else {
                setImageBitmap(iconBmp)
            }
            visibility = View.VISIBLE
        }
        linkImage?.apply {
            val imageBmp = if (link.hasImageUrl()) { images[link.imageUrl] } else { null }
            stopLoadingPreview()
            setImageBitmap(imageBmp)
            visibility = if (imageBmp == null) View.GONE else View.VISIBLE
        }
    }

    /**
     * Runs on the main thread after the image data file has been parsed; every card whose tag
     * matches this GUID and is not yet loaded is bound, then marked loaded so later events for the
     * same GUID skip it.
     */
    private fun bindLinkImageData(
        linkGuid: String,
        images: HashMap<String, Bitmap?>,
        links: List<LinkProto.Link>,
        linkPreviews: WeakReference<ViewGroup>
    ) {
        linkPreviews.get()?.let { linkPreviewsLayout ->

            try {
                linkPreviewsLayout.children.forEach { child ->
                    val tag = child.tag as? LinkPreviewTag ?: return@forEach
                    // Cards from another GUID, already-loaded cards and children without a tag are
                    // skipped.
                    if (tag.linkIndex in 0..links.size && linkGuid == tag.linkGuid && !tag.loaded) {
                        val link = links[tag.linkIndex]
                        bindLinkPreviewImages(child, link, images)
                        tag.loaded = true
                    }
                }
            } catch (e: Exception) {
                // Any exception while binding is logged, and cards not reached before it stay in
                // their loading state.
                Timber.e(e)
                Timber.e("Failed to load link image data")
            }
        }
    }

    /**
     * Runs on an IO thread: reads the decrypted file for the GUID and maps each favicon and image
     * URL to its decoded bitmap, which may be null if decoding fails.
     */
    private fun loadLinkImageData(guid: String): HashMap<String, Bitmap?> {
        val images = HashMap<String, Bitmap?>()
        val linkImageDataFile = context.getDecryptedFile(guid)
        // Opened outside the try, so a missing file throws from here and reaches the subscriber's
        // error handler rather than the catch below.
        val inputStream: InputStream = FileInputStream(linkImageDataFile)
        try {
            val linkImageData: LinkProto.LinkImageData? = LinkProto.LinkImageData.parseFrom(inputStream)
            // Only the first entry for a given URL is kept, because later duplicates fail the
            // containsKey check.
            linkImageData?.dataItemList?.forEach { entry ->
                if (entry.hasFavIconUrl() &&
                    entry.hasFaviconImage() &&
                    !images.containsKey(entry.favIconUrl)
                ) {
                    images[entry.favIconUrl] = entry.faviconImage.toBitmap()
                }
                if (entry.hasImageUrl() &&
                    entry.hasOgImage() &&
                    !images.containsKey(entry.imageUrl)
                ) {
                    images[entry.imageUrl] = entry.ogImage.toBitmap()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            Timber.e("Failed to parse LinkImageData: $guid")
        } finally {
            inputStream.close()
        }
        return images
    }

    /**
     * Resolves the language name in the device's default locale.
     */
    private fun getLanguageFromIsoCode(isoCode: String): String {
        val locale = Locale(isoCode)
        return locale.displayLanguage
    }

    companion object {
        /**
         * Same load as the reply preview uses, for callers (AttachmentReplyImageLoader) that hold no
         * adapter instance.
         */
        fun loadImage(view: ImageView, data: AttachmentMetaData, holder: TextMessageViewHolder) {
            view.loadImageAttachmentPreview(data, 250L, holder.replyImageLoadingView)
        }
    }
}
