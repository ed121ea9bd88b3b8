/*
 * Renders the rows of a chat list on top of MessageAdapter. The init block registers one delegate
 * adapter per view type, getViewType chooses the type for each item, and the bind* overrides fill
 * the shared parts of a MessageViewHolder: bubble layout and border, sender, send and read state,
 * lock, timestamp, expiry, errors, star and reactions. Each reaction container holds, in order,
 * the visible reaction chips, an optional "more" chip and the "add" chip last. Chips removed from
 * a row go onto three Stack pools shared by every row and are reused before new ones are inflated.
 * Many bind methods behave differently when the adapter's context is a MessageInfoActivity.
 */
package com.selrofen.enterprise.chat

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.TooltipCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.ContentLoadingProgressBar

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.adapter.delegates.CallMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.ControlMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.DateHeaderAdapter
import com.selrofen.enterprise.messages.adapter.delegates.DecryptionErrorControlMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.DecryptionErrorMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.DecryptionErrorVerificationMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.FakeControlMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.FileMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.InvalidMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.LocationMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.PhotoMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.PreviewDataMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.RoomHeaderAdapter
import com.selrofen.enterprise.messages.adapter.delegates.SafeAdapter
import com.selrofen.enterprise.messages.adapter.delegates.ScreenshotMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.TextMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.VerificationMessageAdapter
import com.selrofen.enterprise.messages.adapter.delegates.VoiceMemoAdapter
import com.selrofen.enterprise.messages.info.MessageInfoActivity
import com.selrofen.enterprise.messages.model.CallMessageModel
import com.selrofen.enterprise.messages.model.FailState
import com.selrofen.enterprise.messages.model.FakeControlMessageModel
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.LocationMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.getUploadErrorDeviceType
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.enterprise.messages.model.PreviewDataMessageModel
import com.selrofen.enterprise.messages.model.ReadReceiptStatus
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.RoomHeaderModel
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.messages.model.VoiceMemoModel
import com.selrofen.enterprise.messages.viewholder.MessageViewHolder
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.applyPresence
import com.selrofen.enterprise.util.visible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.getRoomType
import com.selrofen.files.FileManager
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.status.UserPresence

import java.util.Stack
import java.util.concurrent.TimeUnit

import kotlin.math.min

import timber.log.Timber

/**
 * Open subclass of MessageAdapter. It receives the same four dependencies as its parent and passes
 * them on, and also hands them to the delegate adapters it registers in init.
 */
open class ChatAdapter(
    context: Context,
    messageInteractor: MessageInteractor,
    fileManager: FileManager,
    markdownRenderer: MarkdownRenderer
) : MessageAdapter(context, messageInteractor, fileManager, markdownRenderer) {

    /**
     * Read once from resources and used only in updateMessageLayout, to pick the tablet or phone
     * wrap percentage.
     */
    private val isTablet = context.resources.getBoolean(R.bool.isTablet)

    /**
     * Passed to bindUserProfile for each sender avatar. The setter rebinds every row, but only
     * when the value actually changes, so setting the same value again costs nothing.
     */
    var isGuestMode = false
        set(value) {
            if (field != value) {
                field = value
                notifyItemRangeChanged(0, itemCount)
            }
        }

    /**
     * When a bound item's messageID matches this value, bindMessageLayout draws the "searched"
     * border. About one second later the value is reset to null, so the highlight shows only once.
     */
    var searchMessageID: String? = null

    /**
     * Both colours are resolved once and passed to SelrofenEnterpriseUtil.formatTTL in
     * bindMessageExpiration.
     */
    private val ttlWarningColor = ContextCompat.getColor(context, R.color.ttl_caution_color)
    private val ttlCriticalColor = ContextCompat.getColor(context, R.color.ttl_critical_color)

    /**
     * These ContextUtils.toDp results are computed once and used as pixel arguments to setPadding
     * and to layout margins in the bind methods.
     */
    private val value4dp = ContextUtils.toDp(context, 4)
    private val value8dp = ContextUtils.toDp(context, 8)
    private val value12dp = ContextUtils.toDp(context, 12)
    private val value16dp = ContextUtils.toDp(context, 16)
    private val value32dp = ContextUtils.toDp(context, 32)

    // View Pools
    private val reactionViewPool = Stack<View>()
    /**
     * Detached reaction views wait here, grouped by tag, until a later bind pops them. Both DM and
     * non-DM reaction chips go into reactionViewPool.
     */
    private val moreReactionViewPool = Stack<View>()
    private val addReactionViewPool = Stack<View>()

    /**
     * A getter, not a stored value, so PhoneNumberUtil.getInstance() runs on every access. It is
     * read once in init.
     */
    private val phoneNumberUtil get() = PhoneNumberUtil.getInstance()

    /**
     * Lazy, so the string is loaded on the first tooltip that reaches its last name.
     * getReactionToolTip uses its length to reserve room before appending it.
     */
    private val tooltipParticalAnd by lazy {
        context.getString(R.string.tooltip_partical_and)
    }

    /**
     * The four tags identify the kind of each child in a reaction container. The fetch* helpers
     * and the scrapping code route views to the right pool by tag alone.
     */
    companion object {
        const val MSG_REACTION_TAG = "MessageReaction"
        const val MSG_REACTION_TAG_DM = "MessageReactionDM"
        const val MORE_REACTION_TAG = "MoreReaction"
        const val ADD_REACTION_TAG = "AddReaction"
        /**
         * Sixty seconds. A sent message whose timestamp is more than this after its sentTimestamp
         * gets the "delayed" label.
         */
        val DELAYED_MESSAGE_THRESHOLD_SECONDS = TimeUnit.MINUTES.toSeconds(1)
        const val MAX_REACTION_TOOLTIP_CHARACTERS = 80

        /**
         * Fraction of the parent width given to a bubble when stretch-to-fit is off. It becomes
         * matchConstraintPercentWidth in updateMessageLayout.
         */
        const val MESSAGE_DEFAULT_WRAP_PERCENTAGE_PHONE: Float = 0.86F

        const val MESSAGE_DEFAULT_WRAP_PERCENTAGE_TABLET: Float = 0.56F

        /**
         * Extra view type ids. They are returned by getViewType and mapped to their delegates in
         * init.
         */
        const val TYPE_ROOM_HEADER = 10
        const val TYPE_ROOM_DATA_RETENTION_MESSAGE = 11
    }

    /**
     * Registers one delegate per view type id. A type returned by getViewType must have a delegate
     * registered here.
     */
    init {
        addAdapter(TYPE_UNKNOWN, SafeAdapter(this))
        addAdapter(TYPE_ROOM_HEADER, RoomHeaderAdapter(this))
        addAdapter(TYPE_ROOM_DATA_RETENTION_MESSAGE, FakeControlMessageAdapter(this, context))
        addAdapter(TYPE_DECRYPTION_ERROR, DecryptionErrorMessageAdapter(this))
        addAdapter(TYPE_DECRYPTION_ERROR_CONTROL, DecryptionErrorControlMessageAdapter(this, context))
        addAdapter(TYPE_DECRYPTION_ERROR_VERIFICATION, DecryptionErrorVerificationMessageAdapter(this, context))
        addAdapter(TYPE_DATE_HEADER, DateHeaderAdapter(this))
        addAdapter(TYPE_TEXT, TextMessageAdapter(this, context, messageInteractor, fileManager, this@ChatAdapter.phoneNumberUtil))
        addAdapter(TYPE_FILE, FileMessageAdapter(this, context, fileManager))
        addAdapter(TYPE_PHOTO, PhotoMessageAdapter(this, context, fileManager))
        addAdapter(TYPE_VOICE_MEMO, VoiceMemoAdapter(this, context, fileManager))
        addAdapter(TYPE_CALL, CallMessageAdapter(this, context, messageInteractor))
        addAdapter(TYPE_CONTROL, ControlMessageAdapter(this, context, messageInteractor))
        addAdapter(TYPE_VERIFICATION, VerificationMessageAdapter(this))
        addAdapter(TYPE_LOCATION, LocationMessageAdapter(this, context))
        addAdapter(TYPE_SCREENSHOT, ScreenshotMessageAdapter(this, context))
        addAdapter(TYPE_PREVIEW, PreviewDataMessageAdapter(this, context, fileManager))
        addAdapter(TYPE_INVALID, InvalidMessageAdapter(this))
    }

    /**
     * RoomHeaderModel and FakeControlMessageModel are checked before the parent's mapping. Every
     * other item goes to super.getViewType.
     */
    override fun getViewType(item: Any): Int {
        return if (item is RoomHeaderModel) TYPE_ROOM_HEADER
        else if (item is FakeControlMessageModel) TYPE_ROOM_DATA_RETENTION_MESSAGE
        else super.getViewType(item)
    }

    /**
     * Sets the bubble's ConstraintLayout params on every bind. A holder whose container is not
     * inside a ConstraintLayout is skipped silently.
     */
    private fun updateMessageLayout(holder: MessageViewHolder, item: MessageModel) {
        val params = holder.messageContainer.layoutParams as? ConstraintLayout.LayoutParams ?: return
        params.constrainedWidth = true

        // Stretch mode fills the width and centres the bubble, with a percent of 0.
        if (PreferenceUtil.enableStretchToFitMessages(context)) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.horizontalBias = 0.5f
            params.matchConstraintPercentWidth = 0F
        } else {
            // Wrap mode: a width of 0 means match-constraint, so matchConstraintPercentWidth
            // applies (0.86 on a phone, 0.56 on a tablet). A bias of 0 pins incoming bubbles to
            // the left and a bias of 1 pins outgoing ones to the right.
            params.width = 0
            params.horizontalBias = if (item.inbox) 0F else 1F
            params.matchConstraintPercentWidth = if (isTablet) MESSAGE_DEFAULT_WRAP_PERCENTAGE_TABLET else MESSAGE_DEFAULT_WRAP_PERCENTAGE_PHONE
        }
    }

    /**
     * Only holders that support the bubble layout get width, accessibility text and border. The
     * device-source label is updated for every holder.
     */
    override fun bindMessageLayout(holder: MessageViewHolder, item: MessageModel) {

        if (holder.supportsBubbleLayout) {
            updateMessageLayout(holder, item)

            holder.messageContainer.apply {
                // addContentDescription reads the current visibility and text of the lock,
                // reaction, star, time, progress and error views. Its result therefore reflects
                // whatever the other bind methods have left on this holder so far.
                contentDescription = addContentDescription(holder, item)
                if (holder.supportsMoreOptions) {
                    with(ViewUtil) { replaceAccessibilityAction(
                        null,
                        holder.messageContainer.context.getString(R.string.accessibility_call_more_options)
                    ) }
                }
            }

            // Borders are chosen in order of priority: search or highlight first, then mention,
            // then unacknowledged, then screenshot, then the plain sender or user border. Only the
            // first match applies.
            if (searchMessageID == item.messageID || highlightMessageID == item.messageID) {
                if (item.inbox) {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_searched_sender)
                } else {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_searched_user)
                }
                // The search highlight lasts one second. After that both ids are cleared and the
                // row is rebound with its normal border.
                Handler().postDelayed({
                    searchMessageID = null
                    highlightMessageID = null
                    notifyItemChanged(holder.adapterPosition)
                }, 1_000L)
            } else if (highlightMentionMessageID == item.messageID) {
                if (item.inbox) {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_mentioned_sender)

                } else {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_mentioned_user)
                }
            } else if (highlightUnacknowledgedMessageID == item.messageID) {
                holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_mentioned_user)
            } else if (item is PhotoMessageModel && item.metaData.isScreenshot) {
                if (item.inbox) {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_screenshot_sender)
                } else {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_screenshot_user)
                }
            } else {
                if (item.inbox) {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_sender)
                } else {
                    holder.messageContainer.setBackgroundResource(R.drawable.msg_stroked_border_user)
                }
            }
        }

        // The device-source label shows only inside MessageInfoActivity, and only when
        // getUploadErrorDeviceType returns a name. Otherwise it is hidden and its text is null.
        holder.deviceSourceTextView?.let {
            val context = it.context
            val uploadDeviceTypeName = item.getUploadErrorDeviceType(context)

            it.visible = (it.context is MessageInfoActivity && uploadDeviceTypeName != null)
            it.text = uploadDeviceTypeName?.let { typeName ->
                it.context.getString(R.string.message_device_source_text, typeName)
            }
        }

    }

    /**
     * The date container is always hidden here, but the date text is still set on holders that
     * support date headers.
     */
    override fun bindMessageDate(holder: MessageViewHolder, item: MessageModel) {
        if (holder.supportsDateHeader) {
            holder.dateContainer?.visibility = View.GONE
            holder.date?.text = item.date
        }
    }

    /**
     * Applies to holders with sender info and fills the name, badges, presence, avatar and
     * paddings. The !! accesses require senderContainer, senderImageView and senderNameContainer
     * to exist on any such holder.
     */
    override fun bindMessageSender(holder: MessageViewHolder, item: MessageModel) {

        if (holder.supportsSenderInfo) {

            holder.senderName?.text = item.senderName
            // Typeface and colour are reset on each bind, so a recycled holder never keeps styling
            // from its previous item.
            holder.senderName?.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            holder.senderName?.setTextColor(ViewUtil.getAttributeColor(context, R.attr.chat_bubble_text_color))

            holder.senderBotLabel?.visible = item.senderIsBot

            holder.senderBotIcon?.visible = false

            // Incoming messages show the sender's presence and hide the icon when that presence is
            // OFFLINE. For outgoing messages the presenceEnabled flag alone decides between
            // showing ONLINE and hiding.
            holder.senderPresenceIcon?.apply {
                if (item.inbox) {
                    applyPresence(item.senderPresenceStatus)
                    visibility = when (item.senderPresenceStatus) {
                        UserPresence.OFFLINE -> View.GONE
                        else -> View.VISIBLE
                    }
                } else {
                    if (presenceEnabled) {
                        applyPresence(UserPresence.ONLINE)
                        visibility = View.VISIBLE
                    } else {
                        applyPresence(UserPresence.OFFLINE)
                        visibility = View.GONE
                    }
                }
            }

            holder.senderVerifiedIcon?.visibility = if (item.senderIsVerified) View.VISIBLE else View.GONE

            // Looks up the sender by server id hash and binds the avatar. Guest mode is passed
            // through so the avatar can react to it.
            val senderUser = SelrofenUser.getUserWithServerIDHash(item.senderIDHash)

            holder.senderImageView?.bindUserProfile(senderUser, ContextUtils.getFragmentManager(context), isGuestMode)

            // Only the left padding changes: 8 for outgoing and 32 for incoming, keeping the
            // current top, right and bottom values.
            if (!item.inbox) {
                holder.senderContainer!!.setPadding(value8dp, holder.senderContainer!!.paddingTop, holder.senderContainer!!.paddingRight, holder.senderContainer!!.paddingBottom)
            } else {
                holder.senderContainer!!.setPadding(value32dp, holder.senderContainer!!.paddingTop, holder.senderContainer!!.paddingRight, holder.senderContainer!!.paddingBottom)
            }

            // Photo, file, voice memo and location bubbles keep their own content padding. Every
            // other type gets a left inset, plus a right inset of 8 for incoming messages in wrap
            // mode.
            if (item !is PhotoMessageModel && item !is FileMessageModel && item !is VoiceMemoModel && item !is LocationMessageModel) {
                with(holder.messageContent) {
                    if (!PreferenceUtil.enableStretchToFitMessages(context) && item.inbox) {
                        setPadding(value32dp, paddingTop, value8dp, paddingBottom)
                    } else if (item.inbox) {
                        setPadding(value32dp, paddingTop, paddingRight, paddingBottom)
                    } else {
                        setPadding(value8dp, paddingTop, paddingRight, paddingBottom)
                    }
                }
            }

            // A visible sender header adds 12 of top padding to the row and pulls the header up by
            // 16 with a negative margin so it overlaps the bubble.
            if (item.senderVisible) {
                holder.itemView.setPadding(holder.itemView.paddingLeft, value12dp, holder.itemView.paddingRight, holder.itemView.paddingBottom)
                var senderContainerLayoutParams = holder.senderContainer!!.layoutParams as LinearLayout.LayoutParams
                senderContainerLayoutParams.topMargin = -value16dp

                // Outgoing rows put the avatar on the right, 12 past the edge. Incoming rows put
                // it on the left, offset by -(32 + 12) so it sits in the 32 left padding set
                // above. Each branch removes the opposite rule, because the params are reused
                // across binds.
                var userAvatarContainerLayoutParams = holder.senderImageView!!.layoutParams as RelativeLayout.LayoutParams
                if (!item.inbox) {
                    userAvatarContainerLayoutParams.leftMargin = 0
                    userAvatarContainerLayoutParams.rightMargin = -value12dp
                    userAvatarContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    userAvatarContainerLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                } else {
                    userAvatarContainerLayoutParams.leftMargin = -(value32dp + value12dp)
                    userAvatarContainerLayoutParams.rightMargin = 0
                    userAvatarContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    userAvatarContainerLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }

                // On outgoing rows the name is placed left of the avatar. The rule is removed for
                // incoming rows so a recycled view does not keep it.
                var senderNameContainerLayoutParams = holder.senderNameContainer!!.layoutParams as RelativeLayout.LayoutParams
                if (!item.inbox) {
                    senderNameContainerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.userAvatarContainer)
                } else {
                    senderNameContainerLayoutParams.removeRule(RelativeLayout.LEFT_OF)
                }

                holder.senderContainer?.visibility = View.VISIBLE
            } else {
                // Without a sender header the row gets only 4 of top padding and the header is
                // hidden.
                holder.itemView.setPadding(holder.itemView.paddingLeft, value4dp, holder.itemView.paddingRight, holder.itemView.paddingBottom)
                holder.senderContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * Acts only when the receipt status is READ, swapping in the read checkmark and stopping any
     * progress spinner. bindMessageSentState skips SENT items that are READ, so the two methods do
     * not overwrite each other in either call order.
     */
    override fun bindMessageReadReceiptStatus(holder: MessageViewHolder, item: MessageModel) {
        if (holder.supportsSentState && item.readReceiptStatus == ReadReceiptStatus.READ) {

            val readReceiptImage = ViewUtil.getDrawable(context, R.drawable.read_receipt_read_checkmark)
            holder.sendState?.setImageDrawable(readReceiptImage)
            holder.sendState?.visible = !item.inbox && item.failState == null

            holder.sendState?.isSelected = true
            holder.sendProgressImage?.apply {
                clearAnimation()
                visible = false
            }
        }
    }

    /**
     * Sets the checkmark and progress spinner according to sendState. READ receipts on SENT items
     * are left to bindMessageReadReceiptStatus.
     */
    override fun bindMessageSentState(holder: MessageViewHolder, item: MessageModel) {
        if (holder.supportsSentState) {

            when (item.sendState) {

                SendState.SENT -> {
                    // The sent checkmark appears only on outgoing messages without a failState.
                    // isSelected is set to false so the view can show its unselected state.
                    if (item.readReceiptStatus != ReadReceiptStatus.READ) {
                        val readReceiptImage = ViewUtil.getDrawable(context, R.drawable.read_receipt_sent_checkmark)
                        holder.sendState?.setImageDrawable(readReceiptImage)
                        holder.sendState?.visible = !item.inbox && item.failState == null

                        holder.sendState?.isSelected = false
                        holder.sendProgressImage?.apply {
                            clearAnimation()
                            visible = false
                        }
                    }
                }

                // RETRYING and SENDING both hide the checkmark and show a rotating progress image.
                SendState.RETRYING,
                SendState.SENDING -> {
                    holder.sendState?.visible = false

                    // The animation starts only if the spinner is not already visible, so
                    // rebinding a sending row does not restart the rotation.
                    if (holder.sendProgressImage?.visible != true) {
                        holder.sendProgressImage?.apply {
                            visible = true
                            startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely_icon))
                        }
                    }
                }

                // SAVED and FAILED hide both the checkmark and the spinner. Error display is
                // handled in bindMessageErrorView.
                SendState.SAVED,
                SendState.FAILED -> {
                    holder.sendState?.visible = false
                    holder.sendProgressImage?.apply {
                        clearAnimation()
                        visible = false
                    }
                }
            }
        }
    }

    /**
     * Only holders that support unlocking are touched. A read state other than READ or UNREAD,
     * with autoUnlock off, leaves the content and lock views as they were.
     */
    override fun bindMessageReadState(holder: MessageViewHolder, item: MessageModel) {
        if (holder.supportsUnlocking) {
            // A READ message, or any message while autoUnlock is on, shows its content unless it
            // is restricted. A restricted message stays hidden behind the lock with the
            // feature-disabled text. Either way the lock's click listener is removed.
            if (item.readState == ReadState.READ || autoUnlock) {
                if (item.isRestricted) {
                    for (child in holder.messageContent.children) {
                        child.visibility = View.INVISIBLE
                    }
                    holder.readLock?.visible = true
                    holder.lockText?.text = context.getString(R.string.permissions_feature_disabled_message)

                } else {
                    for (child in holder.messageContent.children) {
                        child.visibility = View.VISIBLE
                    }
                    holder.readLock?.visible = false
                }
                holder.readLock?.setOnClickListener(null)
            } else if (item.readState == ReadState.UNREAD) {
                for (child in holder.messageContent.children) {
                    child.visibility = View.INVISIBLE
                }
                holder.readLock?.visible = true
                holder.lockText?.text = context.getString(R.string.msg_click_to_unlock)

                // The lambda captures this bind's item. It is replaced on the next bind, or
                // cleared when the message becomes readable.
                holder.readLock?.setOnClickListener {
                    messageInteractor.readMessage(item)
                }
            }
        }
    }

    /**
     * Builds "<edited>, <delayed> <time>", "<edited> <time>", "<delayed> <time>" or "<time>", with
     * the time formatted from seconds as h:mm a.
     */
    override fun bindMessageTimestamp(holder: MessageViewHolder, item: MessageModel) {

        if (!holder.supportsTimestamp) {
            return
        }

        // Don't display timestamp if the message failed to send or fail to decrypt.
        if (context !is MessageInfoActivity &&
                (item.sendState == SendState.FAILED || item.failState == FailState.DecryptionError)) {
            holder.sendTime?.text = null
            return
        }

        val text = StringBuilder()

        // Both timestamps are treated as seconds. For example, a sentTimestamp of 1000 and a
        // timestamp of 1075 differ by 75, which is over 60, so a SENT message gets the delayed
        // label. A sentTimestamp of 0 never counts as delayed.
        val isDelayedMessage = item.sentTimestamp > 0 &&
                (item.timestamp - item.sentTimestamp) > DELAYED_MESSAGE_THRESHOLD_SECONDS &&
                item.sendState == SendState.SENT

        // The separator after the edited label depends on whether a delayed label follows: ", "
        // then, otherwise a single space.
        if (item.isContentEdited) {
            text.append(context.getString(R.string.message_edited_label))
            text.append(if (isDelayedMessage) ", " else " ")
        }

        if (isDelayedMessage) {
            text.append(context.getString(R.string.message_delayed_label))
            text.append(" ")
        }

        text.append(SelrofenEnterpriseUtil.formatTimestamp(item.timestamp, TimeUnit.SECONDS, "h:mm a"))

        holder.sendTime?.text = text.toString()
    }

    /**
     * Hidden for failed sends and decryption errors. Otherwise it shows the remaining
     * time-to-live, coloured by formatTTL with the warning and critical colours.
     */
    override fun bindMessageExpiration(holder: MessageViewHolder, item: MessageModel) {
        if (!holder.supportsTimestamp) {
            return
        }

        // Don't display expiration if the message failed to send or fail to decrypt.
        if (item.sendState == SendState.FAILED || item.failState == FailState.DecryptionError) {
            holder.expirationTime?.text = null
            holder.expirationTime?.visibility = View.GONE
        } else {
            // The expiration timestamp and the app clock value are subtracted directly, so they
            // must use the same unit. A past expiration gives a negative remaining time.
            val currentTimeSeconds = App.appContext.appClock.currentTime
            val timeRemaining = item.expirationTimestamp - currentTimeSeconds
            holder.expirationTime?.text = SelrofenEnterpriseUtil.formatTTL(timeRemaining, ttlWarningColor, ttlCriticalColor, true)
            holder.expirationTime?.visibility = View.VISIBLE
        }
    }

    /**
     * Calling it with no listener clears and disables the error click. fullView, or a
     * MessageInfoActivity context, also resets the layout before any new listener is set.
     */
    private fun bindMessageErrorClick(holder: MessageViewHolder, fullView: Boolean = false, clickListener: View.OnClickListener? = null) {

        // Reset step: drops any listener left by a previous bind of this recycled holder.
        if (clickListener == null || fullView || context is MessageInfoActivity) {
            holder.errorLayout?.setOnClickListener(null)
            holder.errorLayout?.isClickable = false
        }
        // Setting a listener makes the view clickable again. Inside MessageInfoActivity no
        // listener is ever attached.
        if (clickListener != null && context !is MessageInfoActivity) {
            holder.errorLayout?.setOnClickListener(clickListener)
        }
    }

    /**
     * Early returns run in order: unsupported holder, info screen, SENDING, then no failure at
     * all. Each hides the error row and clears its click. Only a failState, or a FAILED sendState,
     * reaches the when.
     */
    override fun bindMessageErrorView(holder: MessageViewHolder, item: MessageModel) {

        if (!holder.supportsErrors) {
            return
        }

        if (context is MessageInfoActivity) {
            holder.errorLayout?.visibility = View.GONE
            bindMessageErrorClick(holder)
            return
        }

        if (item.sendState == SendState.SENDING) {
            holder.errorLayout?.visibility = View.GONE
            bindMessageErrorClick(holder)
            return
        }

        if (item.failState == null && item.sendState != SendState.FAILED) {
            holder.errorLayout?.visibility = View.GONE
            bindMessageErrorClick(holder)
            return
        }

        // A FAILED sendState with a null failState falls into the else branch and shows the
        // generic failed text, which opens message info on tap.
        when (item.failState) {
            FailState.RetryError -> {
                holder.messageErrorText?.setText(R.string.msg_send_failed_tap_to_retry)
                holder.messageErrorText?.setTextColor(ViewUtil.getAttributeColor(context, R.attr.utility_1))
                holder.errorLayout?.visibility = View.VISIBLE
                bindMessageErrorClick(holder, true) {
                    if (context !is MessageInfoActivity) {
                        messageInteractor.resendMessage(item)
                    }
                }
            }

            FailState.DecryptionError -> {
                holder.messageErrorText?.setText(R.string.msg_message_failed_tap_for_info)
                holder.messageErrorText?.setTextColor(ViewUtil.getAttributeColor(context, R.attr.utility_1))
                holder.errorLayout?.visibility = View.VISIBLE
                bindMessageErrorClick(holder, true) {
                    if (context !is MessageInfoActivity) {
                        MessageInfoActivity.start(context, item.id)
                    }
                }
            }

            FailState.SuspendedError -> {
                holder.messageErrorText?.setText(R.string.msg_send_failed_tap_for_info)
                holder.messageErrorText?.setTextColor(ViewUtil.getAttributeColor(context, R.attr.utility_1))
                holder.errorLayout?.visibility = View.VISIBLE
                bindMessageErrorClick(holder, true) {
                    // The suspension alert needs showAlert from BaseActivity. Any other context
                    // makes the tap do nothing.
                    if (context is BaseActivity && context !is MessageInfoActivity) {
                        context.showAlert(
                            "", context.getString(R.string.error_message_failed_due_suspension), true, context.getString(R.string.dialog_button_ok),
                            { dialog, _ ->
                                dialog.dismiss()
                            }
                        )
                    }
                }
            }

            FailState.SkippedUserError -> {
                holder.messageErrorText?.setText(R.string.msg_tap_for_info)
                holder.messageErrorText?.setTextColor(ViewUtil.getAttributeColor(context, R.attr.utility_1))
                holder.errorLayout?.visibility = View.VISIBLE
                bindMessageErrorClick(holder, true) {
                    if (context !is MessageInfoActivity) {
                        MessageInfoActivity.start(context, item.id)
                    }
                }
            }

            else -> {
                // Any other failure falls back to a generic message.
                holder.messageErrorText?.setText(R.string.msg_send_failed_tap_for_info)
                holder.messageErrorText?.setTextColor(ViewUtil.getAttributeColor(context, R.attr.utility_1))
                holder.errorLayout?.visibility = View.VISIBLE
                bindMessageErrorClick(holder, true) {
                    if (context !is MessageInfoActivity) {
                        MessageInfoActivity.start(context, item.id)
                    }
                }
            }
        }
    }

    override fun bindMessageStarState(holder: MessageViewHolder, item: MessageModel) {
        if (holder.supportsStar) {
            holder.messageStarIcon?.visible = item.isStarred
        }
    }

    /**
     * Binds the reaction chips under a bubble. Views already in the container are reused by
     * position and tag, extras are scrapped to the pools, and then the optional "more" chip and
     * the trailing "add" chip are bound, in that order.
     */
    override fun bindMessageReactions(holder: MessageViewHolder, item: MessageModel) {

        val container = holder.messageReactionContainer ?: return

        if (!holder.supportsReactions) {
            container.removeAllViews()
            return
        }

        // A locked unread message, or one without reactions, empties the container. Every child is
        // pushed to the pool matching its tag, and plain reaction chips lose their tooltip first.
        if ((holder.supportsUnlocking && !autoUnlock && item.readState == ReadState.UNREAD) || item.reactions.isEmpty()) {
            container.visible = false
            while (container.childCount > 0) {
                val view = container.getChildAt(0)
                container.removeView(view)

                if (view.tag != MORE_REACTION_TAG && view.tag != ADD_REACTION_TAG) {
                    TooltipCompat.setTooltipText(view, null)
                    reactionViewPool.push(view)
                    Timber.d("Scrapped an ItemReactionView into the recyclePool: ${reactionViewPool.size}")
                } else {
                    if (view.tag == ADD_REACTION_TAG) {
                        addReactionViewPool.push(view)
                        Timber.d("Scrapped an AddReactionView into the recyclePool: ${addReactionViewPool.size}")
                    } else if (view.tag == MORE_REACTION_TAG) {
                        moreReactionViewPool.push(view)
                        Timber.d("Scrapped an MoreReactionsView into the recyclePool: ${moreReactionViewPool.size}")
                    }
                }
            }
            return
        }

        // Used to mark chips that include the current user's own reaction. With no active session
        // it is null and no chip is selected.
        val currentUserHash = App.appContext.sessionManager.activeSession?.usernameHash

        val inflater = LayoutInflater.from(context)
        container.visible = true

        // With 3 or more reactions, one chip plus the "more" chip is shown. With exactly 2, both
        // are shown. With 1, that one is shown.
        val showMoreReactions = item.reactions.size > 2
        val visibleReactionsCount = if (showMoreReactions || item.reactions.size != 2) 1 else 2

        // sortedByDescending is stable, so reactions with equal user counts keep the emoji order
        // from the first sort. For example, [b:1, a:1, c:3] becomes [c, a, b].
        val visibleReactionResults = item.reactions
            .sortedBy { it.emoji.emoji }
            .sortedByDescending { it.users.size }
            .take(visibleReactionsCount)

        // DM rooms use a different chip layout and tag, and skip the count-width padding below.
        val isInDmRoom = getRoomType(item.vGroupID) == SelrofenConvo.RoomType.PRIVATE_CHAT

        visibleReactionResults.forEachIndexed { i, reactionData ->
            val reactionView = fetchItemReactionView(container, inflater, i, isInDmRoom)
            // Selected when the users map has a key equal to the current user's hash. A loading
            // reaction's chip is disabled until it finishes.
            val myReactionSelected = reactionData.users.any { it.key == currentUserHash }
            reactionView.isSelected = myReactionSelected
            reactionView.isEnabled = !reactionData.loading

            // The listener first asks messageInteractor to toggle the reaction, then logs add or
            // remove. The choice depends on whether the session user was in the users map captured
            // at bind time.
            reactionView.setOnClickListener {
                messageInteractor.updateReaction(item.messageID, reactionData.emoji)
                // Count add, and remove emoji reaction event
                App.appContext.sessionManager.activeSession?.let { session ->
                    val isAddReaction = !reactionData.users.containsKey(session.usernameHash)
                    if (isAddReaction) {
                        SelrofenAnalytics.logEvent(it.context.getString(R.string.countly_reactions_message_bubble_add))
                    } else {
                        SelrofenAnalytics.logEvent(it.context.getString(R.string.countly_reactions_message_bubble_remove))
                    }
                }
            }

            // The tooltip lists reacting users' primary names in sorted order, shortened by
            // getReactionToolTip.
            val users = reactionData.users.values.map { it.primaryName }.sorted()
            TooltipCompat.setTooltipText(reactionView, getReactionToolTip(users))

            val userCount = reactionData.users.size
            reactionView.findViewById<TextView>(R.id.reactionIconTextView).apply {
                // Describe the emoji by its talkback text, then its short code, then the emoji itself.
                text = reactionData.emoji.emoji
                reactionData.emoji.talkback?.let {
                    contentDescription = it
                } ?: run {
                    reactionData.emoji.shortCode?.let {
                        contentDescription = it
                    } ?: run {
                        contentDescription = reactionData.emoji.emoji
                    }
                }
            }

            reactionView.findViewById<TextView>(R.id.reactionTextView)?.apply {
                text = userCount.toString()

                // If is loading, make it invisible to still take up space and keep reaction bubble from resizing.
                if (reactionData.loading) {
                    visibility = View.INVISIBLE
                } else {
                    visibility = View.VISIBLE
                }
            }
            reactionView.findViewById<ContentLoadingProgressBar>(R.id.reactionProgressBar).visibility =
                if (reactionData.loading) View.VISIBLE else View.GONE

            // Pad the bubble to fit the count when not in a dm room
            if (!isInDmRoom) {
                // Padding steps with the number of digits in the count: 0–9, 10–99, 100–999, then
                // anything larger. Negative counts cannot occur for a collection size.
                val viewPadding = when (userCount) {
                    in 0..9 -> container.context.resources.getDimension(R.dimen.message_reaction_bubble_padding_ones)
                    in 10..99 -> container.context.resources.getDimension(R.dimen.message_reaction_bubble_padding_tens)
                    in 100..999 -> container.context.resources.getDimension(R.dimen.message_reaction_bubble_padding_hundreds)
                    else -> container.context.resources.getDimension(R.dimen.message_reaction_bubble_padding_thousands)
                }.toInt()
                reactionView.findViewById<ConstraintLayout>(R.id.reactionContainer).setPadding(viewPadding, 0, viewPadding, 0)
            }
        }

        // Recycle the reaction views past the visible ones
        val visibleChildCount = if (showMoreReactions) 1 else item.reactions.size
        // The range runs one past the last child, where getChildAt returns null and the entry is
        // dropped. For example, with children [R, R, Add] and a single reaction now, index 1 (R)
        // is removed, index 2 (Add) is kept and index 3 is null.
        if (container.childCount >= visibleChildCount) {
            (visibleChildCount..container.childCount).mapNotNull { index ->
                val child = container.getChildAt(index)
                // The && binds tighter than ||, so the add chip is always kept, while the "more"
                // chip is kept only when it is still wanted.
                if (child == null || child.tag == ADD_REACTION_TAG || child.tag == MORE_REACTION_TAG && showMoreReactions) {
                    // Keep the add reaction and more reactions views
                    null
                } else {
                    child
                }
            }.forEach {
                container.removeView(it)
                // A "more" chip removed here goes back to its own pool. Anything else goes to the
                // reaction pool with its tooltip cleared.
                if (it.tag == MORE_REACTION_TAG) {
                    moreReactionViewPool.push(it)
                    Timber.d("Scrapped a MoreReactionsView into the recyclePool: ${moreReactionViewPool.size}")
                } else {
                    reactionViewPool.push(it)
                    TooltipCompat.setTooltipText(it, null)
                    Timber.d("Scrapped an ItemReactionView into the recyclePool: ${reactionViewPool.size}")
                }
            }
        }

        // Bind More Reactions Item
        val moreReactionView = fetchMoreItemsReactionView(container, inflater, showMoreReactions)

        moreReactionView?.apply {
            // The count is all reacting users minus those of the single chip shown. For example,
            // reactions with 3, 2 and 1 users give 6 - 3 = 3. This runs only with
            // showMoreReactions, so the list is never empty.
            val totalReactionNotShown = item.reactions.map { it.users.values }.flatten().size - visibleReactionResults.first().users.size
            val moreReactionTextView = moreReactionView.findViewById<TextView>(R.id.moreReactionsTextView).apply {
                text = context.getString(R.string.message_reactions_more, totalReactionNotShown)
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            TooltipCompat.setTooltipText(moreReactionView, moreReactionTextView.text)
            moreReactionView.setOnClickListener {
                messageInteractor.showMessageReactionList(holder, item)
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_reactions_message_bubble_more))
            }
        }

        // Bind Add Reaction Item
        val addReactionView = fetchAddNewReactionView(container, inflater)
        TooltipCompat.setTooltipText(addReactionView, addReactionView.context.getString(R.string.reaction_bubble_add_tooltip))
        addReactionView.setOnClickListener {
            messageInteractor.showMessageReactionOptions(it, holder, item)
        }
    }

    /**
     * Joins names into a tooltip of about MAX_REACTION_TOOLTIP_CHARACTERS (80) characters. It
     * returns null for an empty list. For ["Ann","Bob","Cy"] it gives "Ann, Bob" + " <and> " +
     * "Cy", where <and> is the tooltip particle string.
     */
    private fun getReactionToolTip(data: List<String>): CharSequence? {
        if (data.isEmpty()) return null
        return with(SpannableStringBuilder()) {
            var hasHitMax = false

            data.forEachIndexed { index: Int, name: String ->
                val isLast = index == data.size - 1
                when (index) {
                    // A first name longer than 74 characters, when more names follow, is cut to 74
                    // characters and followed by "...+N" for the names left out. A single name is
                    // always kept whole.
                    0 -> if (name.length > MAX_REACTION_TOOLTIP_CHARACTERS -6 && data.size > 1) {
                        append(name.subSequence(0, MAX_REACTION_TOOLTIP_CHARACTERS - 6))
                        append("...+${data.size - index - 1}")
                        hasHitMax = true
                    } else {
                        append(name)
                    }
                    else -> if (!isLast) {
                        // The separator is appended before the length check, so a middle name is
                        // added only if the running text including it stays within 80. Otherwise
                        // "...+k" counts this name and all later ones.
                        append(", ")
                        if ((length + name.length) <= MAX_REACTION_TOOLTIP_CHARACTERS) {
                            append(name)
                        } else {
                            append("...+${data.size - index}")
                            hasHitMax = true
                        }
                    } else {
                        // Reserves the two spaces, the particle and up to five characters of the
                        // last name. If that fits within 80, the whole name is appended, even when
                        // it is long.
                        val lastPartical = 2 + tooltipParticalAnd.length + min(5, name.length)

                        if ((length + lastPartical) <= MAX_REACTION_TOOLTIP_CHARACTERS) {
                            append(" $tooltipParticalAnd ")
                            append(name)
                        } else {
                            append(", ...+1")
                            hasHitMax = true
                        }
                    }
                }
                // Returns from the builder block as soon as a "...+" marker is written, so later
                // names are skipped.
                if (hasHitMax) return this
            }
            return this
        }
    }

    /**
     * Returns the chip at the given index. The existing child there is reused only if its tag
     * matches the room kind. Otherwise a pooled or new view is inserted at that index, pushing the
     * old child later where the trimming pass removes it.
     */
    private fun fetchItemReactionView(parent: ViewGroup, inflater: LayoutInflater, index: Int, isDmRoom: Boolean): View {
        // Find Existing View
        if (parent.childCount > 0 && parent.childCount > index) {
            val child = parent.getChildAt(index)
            val tag = child.tag as? String ?: ""
            // A child tagged for the other room kind, or tagged "more" or "add", is not reused at
            // this index.
            if ((isDmRoom && tag == MSG_REACTION_TAG_DM) || (!isDmRoom && tag == MSG_REACTION_TAG)) {
                Timber.d("Found previous ItemReactionView: $index")
                return child!!
            }
        }

        // Check the ViewPool
        return if (reactionViewPool.isNotEmpty()) {
            // Pooled views are popped without checking their tag, so a DM chip from another row
            // can be reused in a non-DM row and the other way round.
            val result = reactionViewPool.pop().apply { parent.addView(this, index) }
            Timber.d("Used an ItemReactionView from the recyclePool: ${reactionViewPool.size}")
            result
        } else {
            // Create a new ItemReactionView
            Timber.d("Creating a new ItemReactionView: $index")
            // Inflated with attachToRoot false so the view can be tagged and inserted at the exact
            // index.
            inflater.inflate(
                if (isDmRoom) R.layout.item_reaction_message_bubble_new_dm else R.layout.item_reaction_message_bubble_new,
                parent,
                false
            ).apply {
                tag = if (isDmRoom) MSG_REACTION_TAG_DM else MSG_REACTION_TAG
                parent.addView(this, index)
            }
        }
    }

    /**
     * Returns the existing, reused or newly added "more" chip, or null when it is not needed. An
     * existing "more" chip that is no longer wanted is removed from the container and not pooled
     * here.
     */
    private fun fetchMoreItemsReactionView(parent: ViewGroup, inflater: LayoutInflater, showMoreReactions: Boolean): View? {

        // Find Existing View
        if (parent.childCount > 0) {
            // the "add reaction" view should be the last entry, so check the second to last view for "more reactions"
            val child = if (parent.childCount > 2) parent.getChildAt(parent.childCount - 2) else parent.getChildAt(parent.childCount - 1)
            // With more than two children, the second-to-last child is checked, because the add
            // chip is expected last. Otherwise the last child is checked.
            if (child?.tag == MORE_REACTION_TAG) {
                Timber.d("Found previous MoreReactionView")
                // Remove previously added view if not needed anymore
                if (!showMoreReactions) {
                    parent.removeView(child)
                    return null
                }
                return child
            }
        }

        // Below this point no "more" chip exists in the checked spot, and one is created only when
        // requested.
        if (!showMoreReactions) return null

        return if (moreReactionViewPool.isNotEmpty()) {
            Timber.d("Used an addReactionView from the recyclePool: ${moreReactionViewPool.size - 1}")
            moreReactionViewPool.pop().apply {
                tag = MORE_REACTION_TAG
                // Add new view before add_new_reaction view (last item)
                val addNewView = parent.children.find { it.tag == ADD_REACTION_TAG }
                if (addNewView != null) {
                    // Inserted just before the add chip when one exists, keeping the add chip
                    // last. Otherwise appended.
                    parent.addView(this, parent.childCount - 1)
                } else {
                    parent.addView(this)
                }
            }
        } else {
            Timber.d("Created a new MoreReactionsView")
            inflater.inflate(R.layout.item_reaction_message_bubble_more, parent, false).apply {
                tag = MORE_REACTION_TAG
                // Add new view before add_new_reaction view (last item)
                val addNewView = parent.children.find { it.tag == ADD_REACTION_TAG }
                if (addNewView != null) {
                    parent.addView(this, parent.childCount - 1)
                } else {
                    parent.addView(this)
                }
            }
        }
    }

    /**
     * Reuses the last child if it is the add chip. Otherwise it appends a pooled or newly inflated
     * one, so the add chip always ends up last because this runs after every other chip is placed.
     */
    private fun fetchAddNewReactionView(parent: ViewGroup, inflater: LayoutInflater): View {
        // Find Existing View
        if (parent.childCount > 0) {
            val child = parent.getChildAt(parent.childCount - 1)
            if (child.tag == ADD_REACTION_TAG) {
                Timber.d("Found previous addReactionView")
                return child
            }
        }

        // Check the ViewPool
        return if (addReactionViewPool.isNotEmpty()) {
            Timber.d("Used an addReactionView from the recyclePool: ${addReactionViewPool.size - 1}")
            // The tag is set again on pooled views, although only add-tagged views are ever pushed
            // to this pool.
            addReactionViewPool.pop().apply {
                tag = ADD_REACTION_TAG
                parent.addView(this)
            }
        } else {
            // Create a new View
            Timber.d("Created a new AddReactionView")
            inflater.inflate(R.layout.item_reaction_message_bubble_add_new, parent, false).apply {
                tag = ADD_REACTION_TAG
                parent.addView(this)
            }
        }
    }

    /**
     * Concatenates the text for each part without separators: sender name, locked notice or
     * type-specific content, reactions, star, time, expiry, sending state and error text. Each
     * part is added only if the holder supports it and its view currently shows it.
     */
    private fun addContentDescription(holder: MessageViewHolder, item: MessageModel): String {
        val builder = StringBuilder()

        if (holder.supportsSenderInfo) {
            builder.append(holder.senderName?.text)
        }

        // A visible lock replaces the message content, so locked messages never expose their text
        // or file names.
        if (holder.supportsUnlocking && holder.readLock?.visibility == View.VISIBLE) {
            builder.append(context.getString(R.string.accessibility_content_description_message_locked))
        } else {
            if (item is TextMessageModel) {
                builder.append(context.getString(R.string.accessibility_content_description_text_message, item.text))

            } else if (item is PhotoMessageModel) {
                builder.append(context.getString(R.string.accessibility_content_description_photo, item.metaData.name))

            } else if (item is PreviewDataMessageModel) {
                builder.append(context.getString(R.string.accessibility_content_description_video, item.metaData.name))

            } else if (item is FileMessageModel) {
                builder.append(context.getString(R.string.accessibility_content_description_file, item.metaData.name))

            } else if (item is VoiceMemoModel) {
                builder.append(context.getString(R.string.accessibility_content_description_voice_memo, audioDurationString(item.metaData.audioDuration)))

            } else if (item is LocationMessageModel) {
                builder.append(context.getString(R.string.accessibility_content_description_location))

            } else if (item is CallMessageModel) {
                builder.append(item.metaData.status)
                builder.append(item.metaData.summary)
            }
        }

        // Reactions are announced when the container has any child, including the "more" and "add"
        // chips.
        if (holder.supportsReactions && (holder.messageReactionContainer != null && holder.messageReactionContainer?.childCount != 0)) {
            builder.append(context.getString(R.string.accessibility_content_description_reactions_present))
        }

        if (holder.supportsStar && (holder.messageStarIcon?.visibility == View.VISIBLE)) {
            builder.append(context.getString(R.string.accessibility_content_description_message_starred))
        }

        if (holder.supportsTimestamp) {
            // The time is omitted when bindMessageTimestamp left the text null or empty, as it
            // does for failed or undecryptable messages outside the info screen.
            if (holder.sendTime?.text != null && holder.sendTime?.text!!.isNotEmpty()) {
                builder.append(context.getString(R.string.accessibility_content_description_timestamp, holder.sendTime?.text))
            }

            // Expiry is announced only when its view is visible and a progress view exists but is
            // not showing. A holder without sendProgressImage never announces expiry.
            if (holder.expirationTime?.visibility == View.VISIBLE && (holder.sendProgressImage != null && holder.sendProgressImage?.visibility != View.VISIBLE)) {
                builder.append(context.getString(R.string.accessibility_content_description_expiration_time, holder.expirationTime?.text))
            }
        }

        if (holder.supportsSentState && (holder.sendProgressImage != null && holder.sendProgressImage?.visibility == View.VISIBLE)) {
            builder.append(context.getString(R.string.accessibility_content_description_message_sending))
        }

        if (holder.supportsErrors && (holder.errorLayout != null && holder.errorLayout?.visibility == View.VISIBLE)) {
            builder.append(holder.messageErrorText?.text)
        }

        return builder.toString()
    }

    /**
     * Splits a duration in milliseconds into whole minutes and the remaining seconds. For example,
     * 125000 ms gives 2 minutes and 5 seconds, formatted by the accessibility time string.
     */
    private fun audioDurationString(milliseconds: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds)
        return context.getString(R.string.accessibility_format_audio_time, minutes, seconds)
    }
}
