/*
 * Delegate for file messages whose mimetype is not an image. All binding comes from
 * BaseFileManagementAdapter. This class only supplies the file-management view holder.
 */
package com.selrofen.enterprise.settings

import android.content.Context
import android.view.ViewGroup
import com.lanbetro.repository.ConvoRepository
import com.selrofen.files.FileManager

internal class FileAdapter(
    context: Context,
    adapter: FileManagementAdapter,
    convoRepository: ConvoRepository,
    fileManager: FileManager,
    clickListener: FileClickListener
) : BaseFileManagementAdapter<FileManagementViewHolder>(
    context,
    adapter,
    convoRepository,
    fileManager,
    clickListener
) {
    override fun onCreateViewHolder(parent: ViewGroup): FileManagementViewHolder {
        return FileManagementViewHolder(parent)
    }
}
