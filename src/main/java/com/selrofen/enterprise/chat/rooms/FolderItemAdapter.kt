/*
 * Binds folder rows in the directory list, both for normal browsing and, with isMoveAdapter, for
 * choosing a move destination. In move mode, the folder whose uuid matches currentMoveFolderGuid
 * is greyed out and ignores clicks, and the options button is hidden and never gets a listener.
 * Only full binds (empty payload) touch the row, so partial payloads leave it unchanged. Theme
 * colors and tints are resolved once at construction.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.getFormattedDate
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.files.toUUID
import java.util.concurrent.TimeUnit

class FolderItemAdapter(
    private val fileDirectoryAdapter: FileDirectoryAdapter,
    private val fileDirectoryInteractor: FileDirectoryInteractor,
    private val context: Context,
    private val isMoveAdapter: Boolean = false,
    private val currentMoveFolderGuid: String? = null,
    @LayoutRes private val contentLayout: Int = R.layout.item_folder_file
) : DelegateAdapter<DirectoryViewHolder, FolderItemModel>(fileDirectoryAdapter) {
    private val iconTintColor = ViewUtil.getAttributeResID(context, R.attr.folder_icon_tint)
    private val nameActiveColor = ViewUtil.getAttributeColor(context, R.attr.primary_1)
    private val infoActiveColor = ViewUtil.getAttributeColor(context, R.attr.primary_4)
    private val textInactiveColor = ViewUtil.getAttributeColor(context, R.attr.outline)
    private val iconInactiveTintColor = ViewUtil.getAttributeResID(context, R.attr.folder_icon_inactive_tint)

    override fun onCreateViewHolder(parent: ViewGroup): DirectoryViewHolder =
        DirectoryViewHolder(parent.inflate(contentLayout)).apply {
            bindClickListeners(this)
        }

    override fun onBindViewHolder(
        holder: DirectoryViewHolder,
        item: FolderItemModel,
        payload: List<Any>
    ) {
        if (payload.isEmpty()) {
            bindFolderInfo(holder, item)
            bindIcon(holder, item)
        }
    }

    private fun bindIcon(holder: DirectoryViewHolder, item: FolderItemModel) {
        when {
            // This case is checked first, so a generated folder keeps its own icon even when it is
            // the disabled move target; its text is still greyed by bindFolderInfo.
            item.folder.isGeneratedFolder -> {
                holder.icon?.setImageDrawable(
                    ViewUtil.getDrawable(context, R.drawable.saved_from_messages_folder_icon, iconTintColor)
                )
            }
            isDisabledFolderInMoveAdapter(item) -> {
                holder.icon?.setImageDrawable(
                    ViewUtil.getDrawable(context, R.drawable.folder_icon, iconInactiveTintColor)
                )
            }
            else -> {
                holder.icon?.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.folder_icon, iconTintColor))
            }
        }
    }

    private fun bindClickListeners(holder: DirectoryViewHolder) {
        holder.itemLayout?.setOnClickListener {
            (fileDirectoryAdapter.data.getOrNull(holder.bindingAdapterPosition) as? FolderItemModel)?.also {
                val folder = it.folder
                // The current folder in move mode cannot be opened, so the interactor is never
                // told about it.
                if (isDisabledFolderInMoveAdapter(it)) return@setOnClickListener
                fileDirectoryInteractor.onDirectoryItemClicked(folder, holder.optionsButton)
            }
        }

        // Outside move mode the listener is attached; in move mode bindFolderInfo also hides the
        // button, so it cannot be tapped.
        if (!isMoveAdapter) {
            holder.optionsButton?.setOnClickListener { view ->
                (fileDirectoryAdapter.data.getOrNull(holder.bindingAdapterPosition) as? FolderItemModel)?.also {
                    val folder = it.folder
                    fileDirectoryInteractor.onOptionsButtonClicked(view, folder)
                }
            }
        }
    }

    private fun bindFolderInfo(holder: DirectoryViewHolder, item: FolderItemModel) {
        holder.name?.text = item.folder.folder.name
        holder.date?.text = getDateModifiedOrCreated(item)
        // The count is the size of this node's children list.
        holder.size?.text = context.getString(R.string.folder_children_count, item.folder.children.size)
        holder.uploaderName?.setVisible(false)
        holder.firstDivider?.setVisible(false)
        // The uploader label may still hold text from the row that last used this recycled holder.
        holder.uploaderName?.text = ""
        // Both branches set all three colors, because a recycled holder may still carry the
        // inactive color from an earlier bind.
        if (isDisabledFolderInMoveAdapter(item)) {
            holder.name?.setTextColor(textInactiveColor)
            holder.date?.setTextColor(textInactiveColor)
            holder.size?.setTextColor(textInactiveColor)
        } else {
            holder.name?.setTextColor(nameActiveColor)
            holder.date?.setTextColor(infoActiveColor)
            holder.size?.setTextColor(infoActiveColor)
        }
        holder.optionsButton?.setVisible(!isMoveAdapter)
    }

    private fun getDateModifiedOrCreated(item: FolderItemModel): String =
        (if (item.folder.folder.hasModifiedTimestamp()) {
            item.folder.folder.modifiedTimestamp
        } else {
            item.folder.folder.createdTimestamp
        }).getFormattedDate(
            context,
            DATE_PATTERN,
            TimeUnit.SECONDS
        )

    private fun isDisabledFolderInMoveAdapter(item: FolderItemModel) =
        isMoveAdapter && (item.folder.folder.uuid.toUUID().toString() == currentMoveFolderGuid)

    companion object {
        // Month, day and two-digit year, used by getDateModifiedOrCreated.
        const val DATE_PATTERN = "MM/dd/yy"
    }
}
