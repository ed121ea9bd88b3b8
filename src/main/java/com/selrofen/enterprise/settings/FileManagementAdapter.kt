/*
 * Routes a mixed list of FileInfo rows and file messages to three delegate adapters, keyed by
 * view-type ints. The init block registers each delegate under the same constant that getViewType
 * returns, so the two must stay in step. The photo and file delegates share the repository, file
 * manager and click listener.
 */
package com.selrofen.enterprise.settings

import android.content.Context
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMsgClass
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.util.fileMeta
import com.selrofen.files.FileManager

/**
 * Adapter for displaying photos and files attached to messages in the file management UI.
 */
class FileManagementAdapter(
    context: Context,
    convoRepository: ConvoRepository,
    fileManager: FileManager,
    clickListener: FileClickListener
) : DelegateRecyclerAdapter() {

    companion object {
        const val VIEW_TYPE_PHOTO = 1
        const val VIEW_TYPE_FILE = 2
        const val VIEW_TYPE_FILE_INFO = 3
    }

    init {
        addAdapter(VIEW_TYPE_PHOTO, PhotoAdapter(context, this, convoRepository, fileManager, clickListener))
        addAdapter(VIEW_TYPE_FILE, FileAdapter(context, this, convoRepository, fileManager, clickListener))
        addAdapter(VIEW_TYPE_FILE_INFO, FileInfoAdapter(this))
    }

    override fun getViewType(item: Any): Int {
        if (item is FileInfo) {
            return VIEW_TYPE_FILE_INFO
        }

        // Only file-class messages are accepted here. A mimetype such as image/png gives
        // VIEW_TYPE_PHOTO, and application/pdf gives VIEW_TYPE_FILE.
        if (item is SelrofenMessageInterface) {
            if (item.msgClass !== SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
                throw IllegalArgumentException("Invalid message class: ${item.msgClass.name}")
            }

            val fileMeta = item.fileMeta

            return if (fileMeta.mimetype.startsWith("image")) {
                VIEW_TYPE_PHOTO
            } else {
                VIEW_TYPE_FILE
            }
        }

        // Any other item type throws instead of falling back to a default view type.
        throw IllegalArgumentException("Unknown object: ${item::class.simpleName}")
    }
}
