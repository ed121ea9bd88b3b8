/*
 * Started through exportFile with an attachment's metadata. onCreate opens the system
 * create-document picker, named and typed after the attachment, and onActivityResult receives the
 * chosen URI. An existing decrypted copy is reused; otherwise the file manager decrypts one. The
 * bytes are then streamed into the document on an IO thread, and the activity finishes after
 * success, failure or cancel.
 */
package com.selrofen.enterprise.messages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selrofen.enterprise.App
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.files.FileDecryptionRequest
import com.selrofen.util.decryptedFileDirectory
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Asks the user where to save an attachment (system document picker), decrypts it and writes the
 * decrypted bytes there, then closes.
 */
class ExportFileActivity : BaseActivity() {

    companion object {
        private const val EXTRA_META_DATA = "metaData"
        private const val REQUEST_CREATE_DOCUMENT = 4301

        fun exportFile(context: Context, metaData: AttachmentMetaData) {
            val intent = Intent(context, ExportFileActivity::class.java).putExtra(EXTRA_META_DATA, metaData)
            // A context that is not an activity has no task to start into, so NEW_TASK is required
            // to launch from it.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily from the launching intent, so onCreate and onActivityResult both see the same
     * metadata.
     */
    private val metaData: AttachmentMetaData? by lazy { intent.getParcelableExtra<AttachmentMetaData>(EXTRA_META_DATA) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without metadata there is nothing to export, and the activity closes at once.
        val data = metaData ?: return finish()
        // The picker is launched only on first creation. After recreation its result is still
        // delivered, so launching it again would open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(data.mimeType.ifBlank { "application/octet-stream" })
                .putExtra(Intent.EXTRA_TITLE, data.name), REQUEST_CREATE_DOCUMENT)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        val target = result?.data
        val data = metaData
        // A cancelled picker, a different request code, a missing URI or missing metadata all
        // simply close the activity.
        if (requestCode != REQUEST_CREATE_DOCUMENT || resultCode != RESULT_OK || target == null || data == null) {
            finish()
            return
        }
        // Decryption and copying run off the main thread, and the result comes back to the main
        // thread to finish the activity.
        activeUIBag.add(Single.fromCallable {
            val file = ContextUtils.getDecryptedFile(this, data)
            // The decryption request writes into decryptedFileDirectory under this file's name, so
            // the copy below reads the freshly decrypted file.
            if (!file.exists()) {
                App.appContext.fileManager.decryptFile(
                    FileDecryptionRequest(data.guid, data.key, decryptedFileDirectory.absolutePath, file.name, true))
            }
            contentResolver.openOutputStream(target)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finish() }, { Timber.e(it, "Unable to export file"); finish() }))
    }
}
