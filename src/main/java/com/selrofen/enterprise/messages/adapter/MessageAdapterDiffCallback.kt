/*
 * Tells DiffUtil how to match and compare chat messages and, for a changed message, which parts of
 * its row to redraw. Rows are matched by id and compared by equality. getChangePayload gathers
 * MessagePartialUpdate flags from the shared fields first, then from fields specific to each
 * message subtype, and returns them as one list.
 */
package com.selrofen.enterprise.messages.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.selrofen.enterprise.messages.model.CallMessageModel
import com.selrofen.enterprise.messages.model.FileMessageModel
import com.selrofen.enterprise.messages.model.LocationMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.enterprise.messages.model.PreviewDataMessageModel
import com.selrofen.enterprise.messages.model.TextMessageModel

/**
 * Declared open so subclasses can change or extend the comparison.
 */
open class MessageAdapterDiffCallback : DiffUtil.ItemCallback<MessageModel>() {
    /**
     * Matching by id alone lets an edited message keep its row and animate in place instead of
     * being removed and re-inserted.
     */
    override fun areItemsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean = oldItem.id == newItem.id
    /**
     * Relies on MessageModel equality, so any field that equality covers can trigger
     * getChangePayload.
     */
    override fun areContentsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean = oldItem == newItem

    @SuppressLint("DiffUtilEquals")
    override fun getChangePayload(oldItem: MessageModel, newItem: MessageModel): Any? {
        // A list, not a set, so a flag reached by two checks appears twice.
        val payloads = mutableListOf<MessagePartialUpdate>()

        // A change to either the date value or its visibility redraws the same date header.
        if (oldItem.dateVisible != newItem.dateVisible || oldItem.date != newItem.date)
            payloads += MessagePartialUpdate.DATE

        // Any of these four fields redraws the whole sender block, e.g. a presence change alone
        // still yields SENDER.
        if (oldItem.senderVisible != newItem.senderVisible ||
                oldItem.senderIDHash != newItem.senderIDHash ||
                oldItem.senderName != newItem.senderName ||
                oldItem.senderPresenceStatus != newItem.senderPresenceStatus)
            payloads += MessagePartialUpdate.SENDER

        if (oldItem.sendState != newItem.sendState)
            payloads += MessagePartialUpdate.SEND_STATE

        if (oldItem.readState != newItem.readState)
            payloads += MessagePartialUpdate.READ_STATE

        if (oldItem.timestamp != newItem.timestamp)
            payloads += MessagePartialUpdate.TIMESTAMP

        if (oldItem.expirationTimestamp != newItem.expirationTimestamp)
            payloads += MessagePartialUpdate.EXPIRATION
        if (oldItem.isStarred != newItem.isStarred)
            payloads += MessagePartialUpdate.STAR_STATE
        if (oldItem.isRestricted != newItem.isRestricted)
            // A change to isRestricted is reported as READ_STATE, not as a flag of its own.
            payloads += MessagePartialUpdate.READ_STATE
        if (oldItem.reactions != newItem.reactions)
            payloads += MessagePartialUpdate.REACTIONS

        // An edit timestamp change shares the TIMESTAMP flag with timestamp, so both together
        // still redraw a single area.
        if (oldItem.lastEditTimestamp != newItem.lastEditTimestamp)
            payloads += MessagePartialUpdate.TIMESTAMP

        // Message specific update items

        if (oldItem is CallMessageModel && newItem is CallMessageModel) {
            if (oldItem.metaData != newItem.metaData)
                payloads += MessagePartialUpdate.CALL_STATE
        }

        if (oldItem is LocationMessageModel && newItem is LocationMessageModel) {
            // Checks both coordinates separately, so moving only the latitude still counts, and
            // lastEditTimestamp also triggers LOCATION.
            if (oldItem.location.latitude != newItem.location.latitude ||
                    oldItem.location.longitude != newItem.location.longitude ||
                    oldItem.location.shareExpiration != newItem.location.shareExpiration ||
                    oldItem.lastEditTimestamp != newItem.lastEditTimestamp ||
                    oldItem.renderStyle != newItem.renderStyle
            )
                payloads += MessagePartialUpdate.LOCATION
        }

        if (oldItem is TextMessageModel && newItem is TextMessageModel) {
            if (oldItem.text != newItem.text)
                payloads += MessagePartialUpdate.CONTENT
            if (oldItem.translationState != newItem.translationState)
                payloads += MessagePartialUpdate.TRANSLATION_STATE
            // Safe calls make two null linkImageMeta values equal, while null against non-null
            // differs and adds LINKS.
            if (oldItem.links != newItem.links || oldItem.linkImageMeta?.guid != newItem.linkImageMeta?.guid || oldItem.linkImageMeta?.key != newItem.linkImageMeta?.key
                    || oldItem.linkImageMeta?.fileHash != newItem.linkImageMeta?.fileHash || oldItem.linkImageMeta?.domain != newItem.linkImageMeta?.domain) {
                payloads += MessagePartialUpdate.LINKS
            }
            // A readState change also redraws the buttons and table of a text message, on top of
            // READ_STATE.
            if (oldItem.tableMeta != newItem.tableMeta || oldItem.buttons != newItem.buttons || oldItem.readState != newItem.readState) {
                payloads += MessagePartialUpdate.MESSAGE_BUTTON
            }
        }

        if (oldItem is PhotoMessageModel && newItem is PhotoMessageModel) {
            if (oldItem.metaData != newItem.metaData)
                payloads += MessagePartialUpdate.FILE_STATE
        }

        if (oldItem is FileMessageModel && newItem is FileMessageModel) {
            if (oldItem.metaData != newItem.metaData)
                payloads += MessagePartialUpdate.FILE_STATE
        }

        if (oldItem is PreviewDataMessageModel && newItem is PreviewDataMessageModel) {
            if (oldItem.metaData != newItem.metaData) {
                when {
                    // Either PREVIEW_FILE_STATE or FILE_STATE is added, never both: a new preview
                    // guid, size or key (compared by content) selects the preview, and any other
                    // metadata change falls back to FILE_STATE.
                    oldItem.metaData.previewGuid != newItem.metaData.previewGuid
                            || oldItem.metaData.previewSize != newItem.metaData.previewSize
                            || !oldItem.metaData.previewKey.contentEquals(newItem.metaData.previewKey)
                    -> payloads += MessagePartialUpdate.PREVIEW_FILE_STATE
                    else -> payloads += MessagePartialUpdate.FILE_STATE
                }
            }
        }

        // Because this repeats the check above it, a star change adds STAR_STATE twice.
        if (oldItem.isStarred != newItem.isStarred) {
            payloads.add(MessagePartialUpdate.STAR_STATE)
        }

        if (oldItem.replyData != newItem.replyData) {
            payloads.add(MessagePartialUpdate.REPLY)
        }

        if (oldItem.readReceiptStatus != newItem.readReceiptStatus) {
            payloads.add(MessagePartialUpdate.READ_RECEIPT_STATE)
        }

        // No flags gives null, so DiffUtil rebinds the row in full; e.g. a change to only
        // sendState and readState yields [SEND_STATE, READ_STATE].
        return payloads.ifEmpty { null }
    }
}
