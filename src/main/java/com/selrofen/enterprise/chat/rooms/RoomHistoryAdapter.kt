/*
 * Renders a room's history of control messages as list rows, each showing the sender's avatar,
 * name, timestamp and a localized sentence about what happened. The only item type accepted is
 * RoomHistoryControlModel. onBindViewHolder fills the row and then calls the base class binding.
 * The sentence comes from bindControlMessageText; for file-vault setting changes it goes through
 * getFileManagementRoomHistoryMessage and per-action helpers, which pick root or in-folder wording
 * from parentFolderName. The messageID given at construction marks one row to highlight; after one
 * second it is cleared and that row is redrawn normally.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.getControl
import com.selrofen.enterprise.util.getShownName
import com.selrofen.proto.MessageProto.MessageBody.Control

import timber.log.Timber

/**
 * messageID is mutable because the highlight is meant to show only once: the delayed callback in
 * onBindViewHolder sets it to null.
 */
class RoomHistoryAdapter(
    private val context: Context,
    private val roomType: SelrofenConvo.RoomType,
    private var messageID: String?
) : DelegateRecyclerAdapter() {

    /**
     * Only a real change triggers a redraw, and then every row is rebound so avatars pick up the
     * new hideExternalIcon value.
     */
    var isGuestMode: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyItemRangeChanged(0, itemCount)
            }
        }

    init {
        // The key must match what getViewType returns, or control rows would have no adapter to
        // create or bind them.
        addAdapter(TYPE_CONTROL, RoomHistoryControlAdapter(this, context, roomType))
    }

    /**
     * Any item that is not a RoomHistoryControlModel throws, so a new row model needs both a case
     * here and an adapter registered in init.
     */
    override fun getViewType(item: Any): Int {
        when (item) {
            is RoomHistoryControlModel -> return TYPE_CONTROL
            else -> throw IllegalArgumentException("Unknown object: ${item::class.simpleName}")
        }
    }

    /**
     * Read once, on first use; later preference changes are not seen by this adapter instance.
     */
    private val isFileManagementEnabled: Boolean by lazy {
        PreferenceUtil.isFileManagementEnabled(context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = data[position]
        // Holders or items of other types skip this custom binding but still reach the base class
        // call at the end.
        if (holder is RoomHistoryViewHolder && item is RoomHistoryControlModel) {
            val sender = item.controlMessage.sender
            // This cast assumes that every control-message sender implements SelrofenUserInterface.
            // It throws if one does not.
            holder.userImageView.bindUserProfile(sender as SelrofenUserInterface, hideExternalIcon = isGuestMode)
            holder.contactUsername.text = sender.getShownName(context)
            holder.dateText.text = CoreUtils.formatTimestamp(item.controlMessage.msgTimestamp, false, false)
            bindControlMessageText(holder, item.controlMessage.getControl())

            // The long-press copy of the raw control message is attached only in non-production
            // builds.
            if (!BuildUtils.isProductionVariant()) {
                holder.itemView.setOnLongClickListener {
                    val description = item.controlMessage.getControl().toString()
                    val clipboardManager = context.getSystemService(ClipboardManager::class.java)
                    clipboardManager!!.setPrimaryClip(
                        ClipData.newPlainText(
                            context.getString(R.string.app_name),
                            description
                        )
                    )
                    Toast.makeText(context, context.getString(R.string.context_menu_copy_log_success), Toast.LENGTH_SHORT).show()
                    true
                }
            }

            // Briefly highlight the targeted message, then clear the highlight
            if (!messageID.isNullOrEmpty() && messageID == item.controlMessage.srvMsgID) {
                // The highlight color is set here and stays until the delayed callback below
                // causes a rebind.
                holder.roomHistoryLayout.setBackgroundColor(
                    ViewUtil.getAttributeColor(
                        context,
                        R.attr.secondary_1_alpha_12
                    )
                )
                // After 1000 ms messageID is cleared, so the rebind caused by notifyItemChanged
                // takes the else branch and restores the window background. adapterPosition is
                // read when the callback runs, so a row that moved in the meantime is refreshed at
                // its current position.
                Handler().postDelayed({
                    messageID = null
                    notifyItemChanged(holder.adapterPosition)
                }, 1000)

            } else {
                // Holders are recycled, so the background must be reset here or a reused row could
                // keep an earlier highlight.
                holder.roomHistoryLayout.setBackgroundColor(
                    ViewUtil.getAttributeColor(
                        context,
                        R.attr.windowBackground
                    )
                )
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    private fun bindControlMessageText(holder: RoomHistoryViewHolder, controlMessage: Control) {
        val message: String
        // Only LEAVE and UPDATE produce text. The group or room wording depends on whether
        // roomType is GROUP_CONVERSATION.
        when (controlMessage.actionCase) {
            Control.ActionCase.LEAVE -> {
                message = if (roomType == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
                    context.getString(R.string.room_history_group_leave)
                } else {
                    context.getString(R.string.room_history_room_leave)
                }
            }

            Control.ActionCase.UPDATE -> {
                val update = controlMessage.update
                // The checks run in order (just created, added members, deleted members, settings
                // changes) and only the first match is shown. An update that both adds and removes
                // members reports only the additions.
                message = if (update.justCreated) {
                    if (roomType == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
                        context.getString(R.string.room_history_group_created)
                    } else {
                        context.getString(R.string.room_history_room_created)
                    }
                } else if (update.addedMembersCount > 0) {
                    // One member gets the singular string. Otherwise the count is formatted in;
                    // for example, 3 added members give room_history_added_members with 3.
                    val memberCount = update.addedMembersList.size
                    // The re-added wording is used only when the field is present and true; an
                    // absent field counts as a normal add.
                    if (update.hasReAdded() && update.reAdded) {
                        if (memberCount == 1) {
                            context.getString(R.string.room_history_readded_member)
                        } else {
                            context.getString(R.string.room_history_readded_members, memberCount)
                        }
                    } else {
                        if (memberCount == 1) {
                            context.getString(R.string.room_history_added_member)
                        } else {
                            context.getString(R.string.room_history_added_members, memberCount)
                        }
                    }
                } else if (update.deletedMembersCount > 0) {
                    val memberCount = update.deletedMembersList.size
                    if (memberCount == 1) {
                        context.getString(R.string.room_history_removed_member)
                    } else {
                        context.getString(R.string.room_history_removed_members, memberCount)
                    }
                } else {
                    // Starts as the generic settings text. Each MASTERS or FILEVAULT entry
                    // overwrites it, so the last one wins: for changes [MASTERS, FILEVAULT] the
                    // file message is shown. Any other identifier is only logged.
                    var parsedMessage = context.getString(R.string.room_history_changed_room_settings)
                    update.changesList.forEach {
                        when (it) {
                            Control.Settings.Identifier.MASTERS -> {
                                parsedMessage = context.getString(R.string.room_history_changed_moderators)
                            }

                            Control.Settings.Identifier.FILEVAULT -> {
                                // An absent fileVaultInfo is passed as null, which makes the
                                // helper fall back to the generic saved-items text.
                                val message = if (update.hasFileVaultInfo()) update.fileVaultInfo else null
                                parsedMessage = getFileManagementRoomHistoryMessage(message)
                            }

                            else -> {
                                Timber.d("Ignoring change: ${it.name}")
                            }
                        }
                    }
                    parsedMessage
                }
            }

            else -> {
                Timber.d("Ignoring control message type: ${controlMessage.actionCase.name}")
                // An empty string still replaces any text left in a recycled row.
                message = ""
            }
        }
        holder.controlMessageText.text = message
    }

    private fun getFileManagementRoomHistoryMessage(fileVaultInfo: Control.FileVaultInfo?): String {
        // Falls back to the generic text when there is no info, the action list is empty, or file
        // management is disabled. Only the first action is ever described; any later actions in
        // the list are ignored.
        if (fileVaultInfo?.actionList?.firstOrNull() == null || !isFileManagementEnabled) {
            return context.getString(R.string.room_history_changed_saved_items)
        }

        val fileManagementAction = fileVaultInfo.actionList.first()
        // The folder name is worked out once for all actions, even though SAVE and RENAME do not
        // use it.
        val parentFolderName = fileManagementAction.parentFolderName

        return when (fileManagementAction.action) {
            Control.FileMgtAction.ActionType.CREATE -> {
                getCreateFolderMessage(fileManagementAction, parentFolderName)
            }

            Control.FileMgtAction.ActionType.DELETE -> {
                getDeleteActionMessage(fileManagementAction, parentFolderName)
            }

            Control.FileMgtAction.ActionType.SAVE -> {
                // SAVE names only the file, never a folder.
                context.getString(R.string.room_history_file_saved_to_room, fileManagementAction.name)
            }

            Control.FileMgtAction.ActionType.MOVE -> {
                getMoveActionMessage(fileManagementAction, parentFolderName)
            }

            Control.FileMgtAction.ActionType.RENAME -> {
                getRenameActionMessage(fileManagementAction)
            }

            Control.FileMgtAction.ActionType.UPLOAD -> {
                getUploadActionMessage(fileManagementAction, parentFolderName)
            }
            else -> context.getString(R.string.room_history_changed_saved_items)
        }
    }

    private fun getUploadActionMessage(fileManagementAction: Control.FileMgtAction, parentFolderName: String): String {
        // "/" is the marker parentFolderName returns for the root.
        return if (parentFolderName == "/") {
            context.getString(R.string.room_history_file_uploaded_in_root, fileManagementAction.name)
        } else {
            context.getString(
                R.string.room_history_file_uploaded_in_folder,
                fileManagementAction.name,
                parentFolderName
            )
        }
    }

    private fun getDeleteActionMessage(fileManagementAction: Control.FileMgtAction, parentFolderName: String): String {
        // Only FILE and FOLDER targets have specific wording; any other target gets the generic
        // text.
        return when (fileManagementAction.target) {
            Control.FileMgtAction.TargetType.FILE -> {
                getFileDeleteMessage(fileManagementAction, parentFolderName)
            }

            Control.FileMgtAction.TargetType.FOLDER -> {
                getFolderDeleteMessage(fileManagementAction, parentFolderName)
            }

            else -> context.getString(R.string.room_history_changed_saved_items)
        }
    }

    private fun getFolderDeleteMessage(fileManagementAction: Control.FileMgtAction, parentFolderName: String): String {
        // Any impacted file at all selects the "with contents" wording; zero means the folder was
        // empty.
        val hasContents = fileManagementAction.impactedFileCount > 0
        return if (parentFolderName == "/") {
            val resource = if (hasContents) {
                R.string.room_history_folder_with_contents_deleted_in_root
            } else {
                R.string.room_history_empty_folder_deleted_in_root
            }
            context.getString(resource, fileManagementAction.name)
        } else {
            val resource = if (hasContents) {
                R.string.room_history_folder_with_contents_deleted_in_folder
            } else {
                R.string.room_history_empty_folder_deleted_in_folder
            }
            context.getString(resource, fileManagementAction.name, parentFolderName)
        }
    }

    private fun getFileDeleteMessage(fileManagementAction: Control.FileMgtAction, parentFolderName: String): String {
        return if (parentFolderName == "/") {
            context.getString(R.string.room_history_file_deleted_in_root, fileManagementAction.name)
        } else {
            context.getString(
                R.string.room_history_file_deleted_in_folder,
                fileManagementAction.name,
                parentFolderName
            )
        }
    }

    private fun getCreateFolderMessage(fileManagementAction: Control.FileMgtAction, parentFolderName: String): String {
        return if (parentFolderName == "/") {
            context.getString(R.string.room_history_folder_created_in_root, fileManagementAction.name)
        } else {
            context.getString(
                R.string.room_history_folder_created_in_folder,
                fileManagementAction.name,
                parentFolderName
            )
        }
    }

    private fun getRenameActionMessage(fileManagementAction: Control.FileMgtAction): String {
        return when (fileManagementAction.target) {
            Control.FileMgtAction.TargetType.FILE,
            Control.FileMgtAction.TargetType.FOLDER -> {
                // The old name comes first and the new name second in the format arguments.
                context.getString(
                    R.string.room_history_file_folder_renamed,
                    fileManagementAction.oldName,
                    fileManagementAction.name
                )
            }

            else -> context.getString(R.string.room_history_changed_saved_items)
        }
    }

    private fun getMoveActionMessage(fileManagementAction: Control.FileMgtAction, parentFolderName: String): String {
        return when (fileManagementAction.target) {
            // The folder name taken from the action's path is the place the item was moved to, so
            // "/" selects the moved-to-root wording.
            Control.FileMgtAction.TargetType.FILE -> {
                if (parentFolderName == "/") {
                    context.getString(R.string.room_history_file_moved_to_root, fileManagementAction.name)
                } else {
                    context.getString(
                        R.string.room_history_file_moved,
                        fileManagementAction.name,
                        parentFolderName
                    )
                }
            }
            Control.FileMgtAction.TargetType.FOLDER -> {
                if (parentFolderName == "/") {
                    context.getString(R.string.room_history_folder_moved_to_root, fileManagementAction.name)
                } else {
                    context.getString(
                        R.string.room_history_folder_moved,
                        fileManagementAction.name,
                        parentFolderName
                    )
                }
            }
            else -> {
                context.getString(R.string.room_history_changed_saved_items)
            }
        }
    }

    // An empty path means the "saved from messages" folder; a path ending in "/" means the root
    private val Control.FileMgtAction.parentFolderName: String
        get() = path.ifEmpty {
            // Because ifEmpty is inline, this return leaves the getter itself, so the localized
            // folder name is returned as it is and skips the last-segment step below.
            return context.getString(R.string.saved_from_messages_folder_name)
        }.let {
            // Keeps only the text after the last slash: "a/b/Docs" gives "Docs", "Docs" gives
            // "Docs", and "a/b/" or "/" leave nothing and become "/".
            it.substringAfterLast("/").ifEmpty {
                "/"
            }
        }

    companion object {
        /**
         * The adapter's only view type; getViewType and the adapter registered in init both use
         * it.
         */
        const val TYPE_CONTROL = 100
    }
}
