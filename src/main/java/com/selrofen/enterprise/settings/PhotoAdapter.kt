/*
 * Binds photo rows in the file management list. After the base completed state is applied, a file
 * that is decrypted and on disk is shown: GIFs as an animated drawable, other images through the
 * caching loader scaled to a width. Otherwise decryption is started in the background, unless the
 * file is already decrypting, encrypting or downloading.
 */
package com.selrofen.enterprise.settings

import android.content.Context
import android.view.ViewGroup
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.enterprise.util.getFileMeta
import com.selrofen.enterprise.util.getImageMeta
import com.selrofen.files.FileDecryptionRequest
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import com.selrofen.imagecaching.CachingManager
import com.selrofen.util.getDecryptedFile
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import pl.droidsonroids.gif.GifDrawableBuilder

internal class PhotoAdapter(context: Context,
                            adapter: FileManagementAdapter,
                            convoRepository: ConvoRepository,
                            fileManager: FileManager,
                            clickListener: FileClickListener) : BaseFileManagementAdapter<PhotoManagementViewHolder>(context, adapter, convoRepository, fileManager, clickListener) {

    override fun onCreateViewHolder(parent: ViewGroup): PhotoManagementViewHolder = PhotoManagementViewHolder(parent)

    override fun showCompletedState(holder: PhotoManagementViewHolder, item: SelrofenMessageInterface) {
        super.showCompletedState(holder, item)

        val fileMeta = item.getFileMeta()
        val imageMeta = item.getImageMeta()

        val fileGuid = fileMeta.guid

        val streamState = fileManager.getFileState(fileGuid)
        val file = context.getDecryptedFile(fileMeta)
        // Both checks are needed: a file whose state is Decrypted but which is gone from disk
        // falls through, and since Decrypted is not excluded below, a new decryption is started.
        if (streamState == FileState.Decrypted && file.exists()) {
            if (fileMeta.mimetype == "image/gif") {
                val gifDrawable = GifDrawableBuilder().from(file).build()
                holder.contentView.setImageDrawable(gifDrawable)
            } else {
                // Only the x of the result is used; the metadata width and height with the 500
                // bound set the target width.
                val imgSize = SelrofenUtil.getScaledImageDimension(imageMeta.width, imageMeta.height, 500L)

                val creator = CachingManager.with(context).load(file)

                // A non-positive x, for example from missing metadata, skips the resize and loads
                // the image as stored.
                if (imgSize.x > 0) {
                    creator.resize(imgSize.x, 0)
                }

                creator.into(holder.contentView)
            }
        } else if (streamState != FileState.Decrypting
                &&
                streamState != FileState.Encrypting
                &&
                streamState != FileState.Downloading) {
            // The decryption runs on an IO thread so binding does not block; nothing here waits
            // for it or redraws, so the image appears only when this method runs again with the
            // file decrypted.
            Completable.fromRunnable {
                // The output directory and name are taken from the decrypted file path, so the
                // result lands where getDecryptedFile looks.
                fileManager.decryptFile(FileDecryptionRequest(fileMeta.guid, fileMeta.key.toByteArray(), file.parentFile!!.absolutePath, file.name, true))
            }.subscribeOn(Schedulers.io()).subscribe()
        }

    }
}
