/*
 * Base for delegate adapters that show attachments, giving subclasses shared actions to decrypt
 * and open a file, confirm an export, and overlay a full-window attachment viewer.
 * startFileDecryption decrypts on an IO thread and, if asked, calls openFileExternally on the main
 * thread, which shares the decrypted file through a share URI with apps able to view it. The
 * export and overlay actions need the context to be a BaseActivity and silently do nothing
 * otherwise. Subclasses supply the view holder and model types through DelegateAdapter.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.messages.ExportFileActivity
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.views.AttachmentView
import com.selrofen.files.FileDecryptionRequest
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.decryptedFileDirectory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

abstract class BaseAttachmentAdapter<ViewHolder : RecyclerView.ViewHolder, Model : Any>(attachmentAdapter: DelegateRecyclerAdapter,
                                               val context: Context,
                                               val fileManager: FileManager) :
    DelegateAdapter<ViewHolder, Model>(attachmentAdapter) {

    /**
     * Lazy, so getSelfUser runs only on the first read by a subclass and the result is reused for
     * the adapter's lifetime.
     */
    protected val selfUser: SelrofenUserInterface by lazy { SelrofenUser.getSelfUser() }

    fun startFileDecryption(metaData: AttachmentMetaData, openAfterDecrypting: Boolean, shouldDisplayPreviewData: Boolean = false) {
        // Decryption runs on the IO scheduler and the result is observed on the main thread, where
        // starting an activity or showing a toast is allowed. The disposable is tracked only when
        // the context is a BaseActivity with an activeUIBag.
        val disposable = Observable.just(metaData)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { data ->
                val guid = if (shouldDisplayPreviewData) data.previewGuid!! else data.guid
                // In preview mode previewGuid must be non-null; otherwise the !! throws inside
                // map, and the error handler only logs it with Timber.
                val key = if (shouldDisplayPreviewData) data.previewKey else data.key
                val decryptedFile = if (shouldDisplayPreviewData) {
                                        // The preview target is named from the preview guid with a
                                        // fixed JPEG type, while the full file's target is derived
                                        // from the whole metadata.
                                        context.getDecryptedFile(guid, guid, "image/jpeg")
                                    } else {
                                        ContextUtils.getDecryptedFile(context, data)
                                    }
                // Output goes to decryptedFileDirectory under the chosen target's file name.
                val request = FileDecryptionRequest(guid, key, context.decryptedFileDirectory.absolutePath, decryptedFile.name, true)
                fileManager.decryptFile(request)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if ((result.success || fileManager.getFileState(metaData.guid) == FileState.Decrypted) && openAfterDecrypting) {
                    // Opens when decryption succeeded or the file state for the full guid is
                    // already Decrypted, even in preview mode; with openAfterDecrypting false only
                    // decryption happens.
                    openFileExternally(metaData)
                }
            }, { Timber.e(it) })

        (context as? BaseActivity)?.activeUIBag?.add(disposable)
    }

    fun openFileExternally(metaData: AttachmentMetaData) {
        val file = ContextUtils.getDecryptedFile(context, metaData)
        val uri = fileManager.getFileShareUri(file)
        val type = metaData.mimeType

        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // resolveActivity returns null when no app handles this URI and type, which leaves
        // resInfoList null and leads to the toast.
        val resInfoList = context.packageManager.let { pm ->
            intent.resolveActivity(pm)?.let {
                pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            }
        }
        if (resInfoList != null) {
            // Read access to the URI is granted to each matching package, in addition to the flag
            // carried by the intent.
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
        } else {
            Toast.makeText(context, context.getString(com.selrofen.enterprise.R.string.no_application_available), Toast.LENGTH_SHORT).show()
        }
    }

    fun displayExportFileDialog(metaData: AttachmentMetaData) {
        // The smart cast after this check is what allows showAlertDialog and the export call on
        // context.
        if (context !is BaseActivity) {
            return
        }

        // The dialog is modal; the export starts only from the positive button, after the dialog
        // is dismissed, and cancel just dismisses it.
        context.showAlertDialog(context.getString(com.selrofen.enterprise.R.string.dialog_title_warning),
            context.getString(com.selrofen.enterprise.R.string.msg_export_warning),
            modal = true,
            positiveText = context.getString(com.selrofen.enterprise.R.string.dialog_button_export),
            positiveClickListener = { dialog, _ ->
                dialog.dismiss()
                ExportFileActivity.exportFile(context, metaData)
            }, negativeText = context.getString(com.selrofen.enterprise.R.string.dialog_button_cancel),
            negativeClickListener = { dialog, _ ->
                dialog.dismiss()
            })
    }

    fun displayAttachment(metaData: AttachmentMetaData) {
        if (context !is BaseActivity) {
            return
        }

        val decorView = context.window.decorView
        // The overlay is added to the window's root view so that it covers the whole screen.
        val rootView = decorView.rootView as ViewGroup
        // Adds a viewer only when no view tagged "AttachmentView" is already in the tree, so
        // repeated taps do not stack overlays. The keyboard is dismissed first.
        if (rootView.findViewWithTag<View>("AttachmentView") == null) {
            context.dismissKeyboard()
            rootView.addView(AttachmentView(rootView.context, metaData = metaData))
        }
    }

}
