/*
 * Imports a file given as intent data into local storage and then either returns it at once or
 * shows a preview with confirm and cancel buttons. onCreate checks the URI and reads the extras.
 * importFile then runs FileManager.importFile on an io thread and comes back to the main thread.
 * There it shows the image, video or generic-file view, or an error alert. The exits are
 * onFailure, onCancel and onSuccess. Each deletes the temporary shared file, sets a result for the
 * caller and finishes the activity.
 */
package com.selrofen.enterprise.messages.files

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.util.CoreMediaUtils
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.FileUtil
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.files.FileImportRequest
import com.selrofen.files.FileImportResult
import com.selrofen.files.FileManager
import com.selrofen.util.getDecryptedFile

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.FileInputStream
import java.util.Locale

import pl.droidsonroids.gif.GifDrawableBuilder
import pl.droidsonroids.gif.GifImageView

import timber.log.Timber

/**
 * The caller starts this for a result, passing the file URI as intent data and options under the
 * EXTRA_ keys; the reply uses the RESULT_ keys.
 */
class FileUploadConfirmationActivity : ValidSessionActivity() {
    companion object {
        const val EXTRA_FILE_NAME = "fileName"
        const val EXTRA_MIMETYPE = "mimeType"
        /**
         * When true, a successful import returns RESULT_OK straight away with no preview or
         * buttons shown.
         */
        const val EXTRA_BYPASS_CONFIRM = "bypassConfirm"
        /**
         * Marks a freshly captured file: the cancel button then reads "retake", and cancelling
         * reports RESULT_NEEDS_RETAKE as true.
         */
        const val EXTRA_IS_NEW = "isNew"
        const val EXTRA_IS_PRIVATE_CHAT = "isPrivateChat"
        /**
         * Used only in the toolbar subtitle, and only when it is not blank.
         */
        const val EXTRA_SHARING_TO = "sharingTo"

        const val RESULT_DETAILS = "details"
        const val RESULT_IS_VIDEO = "isVideo"
        const val RESULT_NEEDS_RETAKE = "needsRetake"

        /**
         * Divisor for showing byte counts in megabytes; for example 10485760 bytes becomes 10.0.
         */
        private const val ONE_MEGABYTE = 1024L * 1024L
    }

    /**
     * Read from App.appContext when the activity is constructed, so the application context must
     * already be set up by then.
     */
    private val fileManager: FileManager = App.appContext.fileManager
    lateinit var imageContainer: View
    lateinit var image: GifImageView
    lateinit var fileContainer: View
    lateinit var fileExtensionText: TextView
    lateinit var fileNameText: TextView
    lateinit var fileSizeText: TextView
    lateinit var confirmButton: Button
    lateinit var cancelButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_file_upload_confirmation)
        imageContainer = findViewById(R.id.imageContainer)
        image = findViewById(R.id.imageToUpload)
        fileContainer = findViewById(R.id.fileContainer)
        fileExtensionText = findViewById(R.id.fileDownloadExtensionText)
        fileNameText = findViewById(R.id.fileInfoNameText)
        fileSizeText = findViewById(R.id.fileInfoSizeText)
        // These two button ids come from a different R class than the other views in this layout.
        cancelButton = findViewById(com.selrofen.pro.R.id.cancelButton)
        confirmButton = findViewById(com.selrofen.pro.R.id.confirmButton)

        // A missing intent or URI ends the activity with RESULT_CANCELED before any import or
        // progress dialog starts.
        if (intent == null) {
            Timber.e("Missing intent")
            onFailure()
            return
        }

        val uri = intent.data
        if (uri == null) {
            Timber.e("Missing file uri")
            onFailure()
            return
        }

        val fileName = intent.getStringExtra(EXTRA_FILE_NAME)
        val mimeType = intent.getStringExtra(EXTRA_MIMETYPE)
        val bypassConfirm = intent.getBooleanExtra(EXTRA_BYPASS_CONFIRM, false)
        val isNew = intent.getBooleanExtra(EXTRA_IS_NEW, false)
        val isPrivateChat = intent.getBooleanExtra(EXTRA_IS_PRIVATE_CHAT, false)
        val sharingTo = intent.getStringExtra(EXTRA_SHARING_TO)

        if (isNew) {
            Timber.i("File is new")
            cancelButton.setText(R.string.button_retake)
        } else {
            Timber.i("File is preexisting")
            cancelButton.setText(R.string.button_cancel)
        }

        // The import result is delivered later through the main-thread scheduler, so the toolbar
        // set up below already exists when setToolbar runs.
        importFile(uri, fileName, mimeType, bypassConfirm, isNew, isPrivateChat, sharingTo)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ViewUtil.setupToolbarBack(toolbar, this)
    }

    /**
     * Copies the URI's content in through FileManager off the main thread, then chooses the screen
     * to show from the result's success flag and MIME type.
     */
    private fun importFile(uri: Uri, fileName: String?, mimeType: String?, bypassConfirm: Boolean, isNew: Boolean, isPrivateChat: Boolean, sharingTo: String?) {
        Timber.i("Importing file into local storage")
        showProgressDialog(getString(R.string.file_importing))
        Observable.just(uri)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // Upload limits and the large-image preference are read on the io thread when
                    // the import runs, not when the activity was started.
                    val maxUploadSize = SelrofenConfig.maxUploadSize
                    val largeImageAttachmentsMode = PreferenceUtil.getLargeImageAttachmentsMode(this)
                    val maxAutoDownloadSize = SelrofenConfig.maxAutoDownloadSize
                    fileManager.importFile(FileImportRequest(it, fileName, mimeType, maxUploadSize, largeImageAttachmentsMode, maxAutoDownloadSize, true))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { fileImportResult ->
                            Timber.i("Finished importing file. Success: %s", fileImportResult.success)
                            dismissProgressDialog()

                            // A failed import never shows the buttons; it only shows an alert that
                            // ends in onFailure.
                            if (fileImportResult.success) {
                                if (bypassConfirm) {
                                    Timber.w("Bypassing confirmation")
                                    onSuccess(fileImportResult)
                                } else {
                                    // Available system memory is queried only when a preview will
                                    // be shown, as an input to the image check below.
                                    val memInfo = ActivityManager.MemoryInfo()
                                    val activityService = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                    activityService.getMemoryInfo(memInfo)

                                    // Viewing an image may throw an OutOfMemory exception if it is too large.
                                    // If it is, set the confirmation screen to show the file as a generic document
                                    // without a preview.
                                    if (fileImportResult.mimeType?.startsWith("image") == true && fileImportResult.fileSize < memInfo.availMem) {
                                        Timber.i("Reviewing image")
                                        confirmButton.text = getString(R.string.button_use, getString(R.string.photo))
                                        if (isPrivateChat) {
                                            setToolbar(R.string.title_string_share_photo_private_room, sharingTo)
                                        } else {
                                            setToolbar(R.string.title_string_share_photo, sharingTo)
                                        }
                                        showImage(fileImportResult)
                                    } else if (fileImportResult.mimeType?.startsWith("video") == true) {
                                        Timber.i("Reviewing video")
                                        confirmButton.text = getString(R.string.button_use, getString(R.string.video))
                                        if (isPrivateChat) {
                                            setToolbar(R.string.title_string_share_video_private_room, sharingTo)
                                        } else {
                                            setToolbar(R.string.title_string_share_video, sharingTo)
                                        }
                                        showFile(fileImportResult)
                                    } else {
                                        Timber.i("Reviewing file")
                                        // Anything that is neither a previewable image nor a video
                                        // gets the generic choose label and file view.
                                        confirmButton.setText(R.string.button_choose)
                                        if (isPrivateChat) {
                                            setToolbar(R.string.title_string_share_file_private_room, sharingTo)
                                        } else {
                                            setToolbar(R.string.title_string_share_file, sharingTo)
                                        }
                                        showFile(fileImportResult)
                                    }

                                    cancelButton.visibility = View.VISIBLE
                                    // The cancel handler reports whether the file was a video, so
                                    // the caller can tell what kind of capture to retake.
                                    cancelButton.setOnClickListener { _ ->
                                        onCancel(isNew, fileImportResult.mimeType?.startsWith("video")
                                                ?: false)
                                    }

                                    confirmButton.visibility = View.VISIBLE
                                    confirmButton.setOnClickListener {
                                        onSuccess(fileImportResult)
                                    }
                                }
                            } else {
                                Timber.e("Unable to import file")

                                val title = getString(R.string.dialog_title_error)
                                // sizeTooLarge gets a message with the limit in megabytes; any
                                // other failure gets a generic upload error.
                                val message = if (fileImportResult.sizeTooLarge) {
                                    val maxUploadSize = SelrofenConfig.maxUploadSize / ONE_MEGABYTE.toDouble()
                                    getString(R.string.error_max_upload_filesize, maxUploadSize)
                                } else {
                                    getString(R.string.error_uploading_attachment)
                                }
                                val dialogButton = getString(R.string.dialog_button_ok)
                                // The alert's button callback calls onFailure, so the activity
                                // stays open until the user dismisses the alert.
                                showAlert(title, message, true, dialogButton, { _, _ -> onFailure() })
                            }
                        },
                        {
                            // An exception thrown inside the import chain is reported to the bug
                            // reporter and ends the activity as a failure.
                            SelrofenBugReporter.report(Exception("Unable to process file upload", it))
                            onFailure()
                        }
                )
    }

    /**
     * Shows GIFs as animated drawables from the imported URI. Other images are decoded from the
     * decrypted local copy and subsampled so their longer side roughly fits the screen's longer
     * side.
     */
    private fun showImage(fileImportResult: FileImportResult) {
        imageContainer.visibility = View.VISIBLE

        try {
            /* GIFs are shown as animated drawables */
            if (fileImportResult.mimeType?.equals("image/gif", true) == true) {
                val builder = GifDrawableBuilder().from(contentResolver, fileImportResult.importedUri)
                image.setImageDrawable(builder.build())
            } else {
                val file = getDecryptedFile(fileImportResult.guid, fileImportResult.fileName, fileImportResult.mimeType)

                val fis = FileInputStream(file)
                val bmOptions = BitmapFactory.Options()
                // The first pass reads only the dimensions into bmOptions, so no pixel memory is
                // allocated yet.
                bmOptions.inJustDecodeBounds = true
                bmOptions.inDither = true
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
                BitmapFactory.decodeStream(fis, null, bmOptions)
                // The stream is already read, so a second stream is opened for the real decode.
                fis.close()

                // BitmapFactory sets -1 bounds when it cannot decode the header; the image view
                // then stays empty, without any failure.
                if (bmOptions.outWidth != -1 && bmOptions.outHeight != -1) {
                    /* Scale down the image */
                    val metrics = resources.displayMetrics
                    // Worked example: on a 1080x2340 screen with an 8000x6000 image, screenSize is
                    // 2340 and imageSize is 8000. The factor is about 3.42, which floors to 3, and
                    // highestOneBit gives inSampleSize 2, so a 4000x3000 bitmap is decoded.
                    val screenSize = if (metrics.heightPixels > metrics.widthPixels) metrics.heightPixels else metrics.widthPixels
                    val imageSize = if (bmOptions.outHeight > bmOptions.outWidth) bmOptions.outHeight else bmOptions.outWidth
                    val factor = if (imageSize > screenSize) imageSize / screenSize.toDouble() else 1.0

                    // highestOneBit rounds down to a power of two. A 4000-pixel image on that
                    // screen gives factor 1.7, then 1, so it decodes at full size.
                    val scaleFactor = Integer.highestOneBit(Math.floor(factor).toInt())
                    val scaledOptions = BitmapFactory.Options()
                    scaledOptions.inSampleSize = if (scaleFactor == 0) 1 else scaleFactor
                    scaledOptions.inDither = true
                    scaledOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
                    val fis1 = FileInputStream(file)
                    var src = BitmapFactory.decodeStream(fis1, null, scaledOptions)
                    fis1.close()

                    // Orientation is corrected by CoreMediaUtils from the imported URI before the
                    // bitmap is displayed.
                    src = CoreMediaUtils.rotateBitmap(this, fileImportResult.importedUri, src)
                    image.setImageBitmap(src)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            onFailure()
        }
    }

    /**
     * Fills in the generic file card: the upper-cased extension, the file name and the size in
     * megabytes read from the imported URI.
     */
    private fun showFile(fileImportResult: FileImportResult) {
        fileContainer.visibility = View.VISIBLE

        try {
            val fis = contentResolver.openInputStream(fileImportResult.importedUri)!!
            // The size shown is the stream's available() byte count at open time.
            val size = fis.available()

            // mimeType is asserted non-null here, so a null type raises an exception, which the
            // catch turns into onFailure.
            fileExtensionText.text = FileUtil.getFileNameExtension(fileImportResult.fileName, fileImportResult.mimeType!!).toUpperCase(Locale.getDefault())
            fileNameText.text = fileImportResult.fileName
            // For example, 5242880 bytes shows as 5.0 in the size format string.
            val sizeInMB = size / ONE_MEGABYTE.toFloat()
            fileSizeText.text = getString(R.string.file_size_format_string, sizeInMB)
        } catch (e: Exception) {
            Timber.e(e)
            onFailure()
        }
    }

    /**
     * Puts the formatted title with the recipient name in the toolbar subtitle. It leaves the
     * toolbar unchanged when sharingTo is null or blank.
     */
    private fun setToolbar(@StringRes titleId: Int, sharingTo: String?) {
        if (!sharingTo.isNullOrBlank()) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.subtitle = getString(titleId, sharingTo)
            ViewUtil.addTitleAccessibilityHeading(toolbar)
        }
    }

    /**
     * Ends with RESULT_CANCELED and no result intent, so the caller receives no retake or video
     * flags.
     */
    private fun onFailure() {
        fileManager.deleteTemporarySharedFile()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Returns RESULT_CANCELED with retake and video flags so the caller can decide whether to
     * reopen capture.
     */
    private fun onCancel(isNew: Boolean, isVideo: Boolean) {
        fileManager.deleteTemporarySharedFile()
        val intent = Intent()
        intent.putExtra(RESULT_NEEDS_RETAKE, isNew)
        intent.putExtra(RESULT_IS_VIDEO, isVideo)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Returns the whole FileImportResult under RESULT_DETAILS with RESULT_OK. This holds whether
     * it came from the confirm button or from bypassing confirmation.
     */
    private fun onSuccess(fileImportResult: FileImportResult) {
        fileManager.deleteTemporarySharedFile()
        val intent = Intent()
        intent.putExtra(RESULT_DETAILS, fileImportResult)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
