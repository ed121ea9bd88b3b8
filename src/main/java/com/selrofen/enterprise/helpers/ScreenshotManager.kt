/*
 * Detects screenshots while a conversation is registered and answers each one by sending a bundled
 * placeholder image into that conversation as a screenshot file message. On Android 14 and later
 * an activity screen-capture callback reports captures. Below that, a content observer on the
 * external images store checks each changed single-image Uri by its display name and path. Both
 * observers call onScreenshotTaken, which drops events raised in the background, while paused or
 * with no registered vGroupID, and pushes the rest into a processor. The processor pipeline
 * debounces, rechecks the convo, imports a fresh copy of the placeholder through FileManager,
 * deletes the copy and passes successful imports to the upload service.
 */
package com.selrofen.enterprise.helpers

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.FileParams
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.LifecycleMonitor
import com.selrofen.enterprise.util.PackageManagerUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getMimeType
import com.selrofen.files.FileImportRequest
import com.selrofen.files.FileImportResult
import com.selrofen.files.FileManager
import com.selrofen.util.decryptedFileDirectory
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Implements ScreenshotListener itself, so both observer types call back into onScreenshotTaken
 * and read the registered vGroupID through getRegisteredVGroupID.
 */
class ScreenshotManager(
    private val context: Context,
    private val lifecycleMonitor: LifecycleMonitor,
    private val convoRepository: ConvoRepository,
    private val fileManager: FileManager
) : ScreenshotListener {

    /**
     * Observers push events here from their own threads; the subscription built in init is the
     * only consumer.
     */
    private val screenshotEvents = PublishProcessor.create<Screenshot>()
    private val screenshotObserver: ScreenshotObserver
    /**
     * Set by register and cleared by unregister; observers read it when an event fires, so a
     * screenshot is tied to whichever convo is registered at that moment.
     */
    private var vGroupID: String? = null
    private var lastSeenScreenshot: Screenshot? = null

    /**
     * True if we should ignore screenshot notifications.
     */
    private var pauseScreenshotDetection: Boolean = false

    // CONSTS
    companion object {
        /**
         * Only the last event in a burst is processed: notifications at 0, 100 and 250 ms are each
         * within 200 ms of the next, so only the 250 ms one is emitted, at 450 ms, giving one
         * send.
         */
        private const val EVENT_DEBOUNCE_TIME_MS: Long = 200
    }

    // INITIALIZATION
    init {
        Timber.d("Initializing ScreenshotManager")
        // Dedicated thread for the storage observer used on pre-Android 14 devices, so that
        // filesystem reads don't run on the Main(UI) thread.
        // Android 14+ devices use a 1-Thread Executor with Activity.ScreenCaptureCallback instead.
        val mediaObserverThread = HandlerThread("ScreenshotDetector")
        // The thread must be started before its looper is handed to the Handler for the storage
        // observer below.
        mediaObserverThread.start()

        // Only the storage observer uses this flag, to also accept screenshots saved under a
        // download folder.
        val enableDownloadFolderDetection = PackageManagerUtil.checkIfRunningOnChromium(context)
        if (enableDownloadFolderDetection) {
            Timber.i("Detected system to be a chromeOS. Will enable download folder screenshot detection.")
        }

        // Android 14+ needs no storage permission, because the platform callback reports captures
        // directly; older versions must watch the media store instead.
        screenshotObserver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val threadpool = Executors.newSingleThreadExecutor()
            ScreenshotObserverAndroid14API(threadpool, this)
        } else {
            ScreenshotObserverStorage(
                Handler(mediaObserverThread.looper),
                enableDownloadFolderDetection,
                context.contentResolver,
                this
            )
        }

        // retry resubscribes after any error, such as the non-null assertion failing when a convo
        // vanishes, so a single bad screenshot does not end detection for the app's lifetime.
        screenshotEvents
            .subscribeOn(Schedulers.io())
            .debounce(EVENT_DEBOUNCE_TIME_MS, TimeUnit.MILLISECONDS)
            .doOnEach { if (it.value != null) lastSeenScreenshot = it.value }
            .filter {
                // The convo may be deleted between registration and the debounced emission, so its
                // existence is rechecked here.
                val convoExists = convoRepository.contains(it.vGroupID)
                if (!convoExists)
                    Timber.e("Ignoring screenshot in convo that doesn't exist anymore")
                convoExists
            }
            .map {
                // Create file
                Timber.i("Processing incoming screenshot trigger")

                // This is safe only because the filter above just confirmed the convo is present.
                // If the convo is removed in between, this throws and the chain resubscribes.
                val wci = convoRepository[it.vGroupID]!!
                val screenshotFile = getScreenshotDummyFile()

                // Import file
                val fileImportRequest = FileImportRequest(
                    Uri.fromFile(screenshotFile),
                    screenshotFile.name,
                    screenshotFile.getMimeType(),
                    screenshotFile.length()
                )

                // Import runs synchronously inside map; the result's success flag, guid, file name
                // and MIME type are all used further down.
                val importResult = fileManager.importFile(fileImportRequest)
                Triple(wci, importResult, screenshotFile)
            }
            .doAfterNext {
                // doAfterNext runs only after the filter and subscriber below have handled the
                // item, so the copy is deleted after the send call returns, and also when the
                // import failed.
                Timber.d("Finished importing screenshot: $it")
                Timber.i("Finished importing screenshot: ${it.second.guid}")

                // Delete dummy screenshot
                val screenshotFile = it.third
                screenshotFile.delete()
            }
            .filter {
                // Failed imports stop here and are not sent, but their placeholder copy has
                // already been scheduled for deletion above.
                val importSuccess = it.second.success
                if (!importSuccess)
                    Timber.e("Ignoring screenshot because it could not be imported")
                importSuccess
            }
            .doOnError { Timber.e(it, "Failed to process screenshot") }
            .retry()
            .subscribe { res ->

                // Send file
                sendScreenshotFile(res.first, res.second)
            }
            .disposeBy(App.appBag)
    }

    // PUBLIC API

    private fun areScreenshotsAllowedLocally() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
        ContextUtils.hasPermission(
            context,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                @Suppress("DEPRECATION")
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
        )

    /**
     * Screenshots leave the device as file messages, so the remote gate is the file-feature flag.
     */
    private fun areScreenshotsAllowedRemotely() =
        SelrofenConfig.areFilesEnabled()

    private fun areUserScreenshotsEnabled() =
        !PreferenceUtil.areScreenshotsDisabled(context)

    /**
     * On Android 14+ the local check always passes, so only the remote flag can block there.
     */
    private fun isAllowed() =
        areScreenshotsAllowedLocally() && areScreenshotsAllowedRemotely()

    /**
     * Has a side effect: when not allowed, it persists the user preference as disabled, e.g. on
     * Android 12 without READ_EXTERNAL_STORAGE, an enabled preference is switched off, and
     * register then refuses until that preference is changed again.
     */
    fun isEnabled(): Boolean {
        // If we don't have permission, but the system screenshots setting is not read as disabled
        // then we make disabled and return false
        if (!isAllowed()) {
            // Disabled at the Selrofen-level
            if (areUserScreenshotsEnabled())
                // Written only if currently enabled, so repeated calls do not rewrite the
                // preference.
                PreferenceUtil.setScreenshotsDisabled(context)

            return false
        }

        return areUserScreenshotsEnabled()
    }

    /**
     * Checks the OS permission below Android 14 and the user preference, but not the remote file
     * flag; callers wanting that should consult isEnabled.
     */
    fun register(activity: Activity, vGroupID: String) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Permission required only if the running operating system is below Android 14.
            val permissionNeeded = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                @Suppress("DEPRECATION")
                Manifest.permission.READ_EXTERNAL_STORAGE
            }

            if (!ContextUtils.hasPermission(context, permissionNeeded)) {
                Timber.e("Ignoring screenshot monitoring because we don't have permission")
                return
            }
        }

        if (PreferenceUtil.areScreenshotsDisabled(context)) {
            Timber.e("Ignoring screenshot monitoring because user has screenshots disabled")
            return
        }

        Timber.d("Registering for screenshot events")

        // Set before the observer starts, so a callback arriving immediately after start already
        // finds the convo ID.
        this.vGroupID = vGroupID
        screenshotObserver.start(activity)
    }

    fun unregister() {
        Timber.d("Unregistering from screenshot events")

        // Stopped before the ID is cleared; an event racing past stop reads an empty ID and is
        // dropped in onScreenshotTaken.
        screenshotObserver.stop()
        vGroupID = null
    }

    /**
     * Pausing only gates onScreenshotTaken; the observer stays registered and keeps receiving
     * events.
     */
    fun resumeDetection() {
        if (pauseScreenshotDetection) {
            Timber.d("Resuming screenshot detection")
            pauseScreenshotDetection = false
        }
    }

    fun pauseDetection() {
        if (!pauseScreenshotDetection) {
            Timber.d("Pausing screenshot detection")
            pauseScreenshotDetection = true
        }
    }

    // INTERFACE METHODS

    override fun getRegisteredVGroupID(): String {
        // An empty string stands in for no registration, and onScreenshotTaken rejects it through
        // isNullOrEmpty.
        return vGroupID ?: ""
    }

    override fun onScreenshotTaken(screenshot: Screenshot) {
        // A capture reported while backgrounded is sent to the bug reporter as well as logged, and
        // never forwarded.
        if (lifecycleMonitor.isBackground) {
            Timber.e("Ignoring screenshot taken in background")
            SelrofenBugReporter.report(Exception("Screenshot taken in the background"))
            return
        }

        if (pauseScreenshotDetection) {
            Timber.d("Ignoring screenshot notification since we pause detection")
            return
        }

        if (vGroupID.isNullOrEmpty()) {
            Timber.e("Ignoring screenshot notification because vGroupID is missing")
            return
        }

        Timber.d("Received screenshot notification")

        // Called on the observer's handler thread or executor; debounce decides later whether this
        // event survives.
        screenshotEvents.onNext(screenshot)
    }

    // PRIVATE METHODS

    private fun sendScreenshotFile(convo: SelrofenConvoInterface, importResult: FileImportResult) {

        // Recipients, TTL and burn-on-read are copied from the convo, so the screenshot message
        // follows that convo's current settings.
        Timber.i("Sending screenshot ${importResult.guid} in ${convo.vGroupID}")

        // Prepare the file for sending
        val fileParams = FileParams.Builder()
            .setMimeType(importResult.mimeType)
            .setFileName(importResult.fileName)
            .setGuid(importResult.guid)
            .setIsScreenshot(true)
            .build()

        // Send the file and convo
        val params = UploadMessageParams.Builder()
            .setvGroupID(convo.vGroupID)
            .setRecipients(convo.allUsers)
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .setFileEncryptionParams(fileParams)
            .build()
        UploadMessageService.sendFileMessage(context, params)
    }

    private fun getScreenshotDummyFile(): File {
        // The same file name is reused each time; the output stream truncates any existing file,
        // so a leftover copy is replaced, not appended to.
        val inputStream = context.resources.openRawResource(R.raw.screenshot_dummy)
        val screenshotFile = File(context.decryptedFileDirectory, "screenshot.png")
        screenshotFile.createNewFile()

        screenshotFile.outputStream().use { output ->
            inputStream.copyTo(output)
        }
        inputStream.close()

        return screenshotFile
    }

    // INNER CLASSES

    /**
     * Notifies on screenshots detection
     */
    private interface ScreenshotObserver {
        /**
         * The storage observer ignores the activity; the Android 14 observer registers its
         * callback on it.
         */
        fun start(activity: Activity)
        fun stop()
    }

    /**
     * Notifies on screenshot detection based on changes to the external media images.
     */
    private class ScreenshotObserverStorage(
        handler: Handler,
        private val enableDownloadFolderDetection: Boolean,
        private val contentResolver: ContentResolver,
        private val listener: ScreenshotListener
    ) : ContentObserver(handler), ScreenshotObserver {
        companion object {
            /**
             * IS_PENDING exists only from Android Q, so older versions must not request it in the
             * query.
             */
            private val PROJECTION: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.IS_PENDING
                )
            } else {
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA
                )
            }

            private val MEDIA_EXTERNAL_URI_STRING = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()
            /**
             * Compared against the lowercased display name, e.g. "Screenshot_01.png" becomes
             * "screenshot_01.png" and matches.
             */
            private const val FILE_NAME_PREFIX = "screenshot"
            /**
             * Path fragments are matched case-insensitively anywhere in the DATA path, e.g.
             * ".../Pictures/Screenshots/x.png" contains "screenshots/".
             */
            private const val PATH_SCREENSHOT = "screenshots/"
            private const val PATH_DOWNLOAD = "download/"
        }

        /**
         * notifyForDescendants is true so changes to individual image Uris under the collection
         * reach onChange.
         */
        override fun start(activity: Activity) {
            // The activity isn't needed to observe the media store on pre-Android 14 devices.
            contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                this
            )
        }

        override fun stop() {
            contentResolver.unregisterContentObserver(this)
        }

        /**
         * Matches the whole string only, e.g. the images collection Uri followed by "/42"; the
         * bare collection Uri or one with extra segments fails.
         */
        private val singleImageRegex = Regex("$MEDIA_EXTERNAL_URI_STRING/[0-9]+")

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)

            // Get file name and path
            if (uri == null) return
            // Collection-level notifications carry no single row to inspect, so they are skipped.
            if (!uri.toString().matches(singleImageRegex))
                return // Only handle single image Uris.

            try {
                Timber.d("Checking for screenshot with Uri: $uri, selfChange: $selfChange")
                // With no selection, querying an item Uri returns at most that image's row; a null
                // cursor or no row means nothing is reported.
                contentResolver.query(
                    uri,
                    PROJECTION,
                    null,
                    null,
                    null
                )?.use { c ->
                    if (c.moveToFirst()) {
                        c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                        val fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
                        val filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                        // A pending image is still being written; it is skipped now and can match
                        // on a later change for the same Uri once the flag clears.
                        val isPending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val isPendingValue = c.getInt(c.getColumnIndexOrThrow(MediaStore.Images.Media.IS_PENDING))
                            isPendingValue == 1
                        } else {
                            false
                        }

                        val isFileScreenshot = fileName.lowercase(Locale.getDefault()).startsWith(FILE_NAME_PREFIX)
                        val isPathScreenshot = filePath.contains(PATH_SCREENSHOT, ignoreCase = true)
                        val isDownloadDetected =
                            enableDownloadFolderDetection && filePath.contains(PATH_DOWNLOAD, ignoreCase = true)

                        // Requires the name prefix plus either the screenshots path or, on
                        // ChromeOS, a download path, e.g. "screenshot_1.png" in "Download/"
                        // matches only when download detection is on.
                        if (!isPending && isFileScreenshot && (isPathScreenshot || isDownloadDetected)) {
                            listener.onScreenshotTaken(Screenshot(listener.getRegisteredVGroupID()))
                        } else {
                            Timber.i(
                                "Ignoring Uri because it's pending or not a screenshot. " +
                                    "isPending=$isPending, isFileScreenshot=$isFileScreenshot, " +
                                    "isPathScreenshot=$isPathScreenshot"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure reading the row, such as a missing column or a null name, is logged
                // and the observer stays registered.
                Timber.e(e)
            }
        }
    }

    /**
     * Notifies on screenshot detection based on android 14+ feature.
     */
    private class ScreenshotObserverAndroid14API(
        private val executor: Executor,
        private val listener: ScreenshotListener
    ) : ScreenshotObserver {
        /**
         * Held weakly so the observer does not keep a finished activity alive; stop can unregister
         * only while the activity is still reachable.
         */
        private var activityReference: WeakReference<Activity>? = null

        /**
         * Kept in one field so the same callback instance is passed to both register and
         * unregister.
         */
        @RequiresApi(34)
        private val screenCaptureCallback = Activity.ScreenCaptureCallback {
            listener.onScreenshotTaken(Screenshot(listener.getRegisteredVGroupID()))
        }
        override fun start(activity: Activity) {
            // Registering on a new activity first detaches from the previous one, so captures are
            // never reported from two activities at once.
            if (activityReference?.get() != null) {
                Timber.i("Releasing previously held activity reference before registering callback")
                stop()
            }
            this.activityReference = WeakReference(activity)
            activity.registerScreenCaptureCallback(executor, screenCaptureCallback)
        }

        /**
         * Clears the reference even when the activity is already gone, so the next start begins
         * fresh.
         */
        override fun stop() {
            activityReference?.get()?.unregisterScreenCaptureCallback(screenCaptureCallback)
            activityReference?.clear()
            activityReference = null
        }
    }
}
