/*
 * Wraps the legacy android.hardware.Camera API as a video source that hands NV21 preview frames to
 * a VideoSource.Callback. The public start, switchSource, stop and release methods only post
 * Runnables to a private HandlerThread, so opening, previewing and tearing down the camera run one
 * after another on that thread. The constructor lists the cameras and picks a default.
 * initializeCamera opens and configures the current camera and sizes the frame buffers. Each frame
 * is copied into outputBuffer for the callback, and its buffer goes back to the camera. While
 * started, an orientation listener reports rotation changes through onVideoChanged.
 */
package com.selrofen.calling.media.video

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseArray
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.calling.VERBOSE_LOGGING
import com.selrofen.calling.forEach
import com.selrofen.calling.getTAG
import com.selrofen.calling.isChromeOS
import com.selrofen.calling.suppress
import timber.log.Timber

class CameraVideoSource(private val context: Context) : VideoSource, Camera.PreviewCallback {

    /**
     * Keyed by camera ID. Filled once in init, so hasMultipleSources and the cycling in
     * runSwitchSourceTask depend only on the cameras present at construction.
     */
    private val availableCameras = SparseArray<CameraInfo>()
    /**
     * Stays -1 if no camera faces the wanted way. runStopTask resets currentCameraID back to this
     * value.
     */
    private var defaultCameraID = -1
    private var currentCameraID = -1
    /**
     * A texture that is never displayed, used only as the preview target that setPreviewTexture
     * needs before startPreview.
     */
    private var surfaceTexture = SurfaceTexture(0)
    private var callback: VideoSource.Callback? = null
    private var camera: Camera? = null
    private var lastFrameTime = System.currentTimeMillis()
    /**
     * Three callback buffers rotate through the camera. Each one is handed back in onPreviewFrame
     * after its contents are copied to outputBuffer.
     */
    private var buffer1 = ByteArray(0)
    private var buffer2 = ByteArray(0)
    private var buffer3 = ByteArray(0)
    private var outputBuffer = ByteArray(0)

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * The last bucketed device orientation (0, 90, 180 or 270), so that unchanged readings are
     * ignored.
     */
    private var lastOrientation = 0
    private val orientationListener = object: OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
        override fun onOrientationChanged(orientation: Int) {
            this@CameraVideoSource.onOrientationChanged(orientation)
        }
    }

    private var width = 0
    private var height = 0
    private var angle = 0

    override var originalAngle = 0
        private set
    private var started = false

    private val startTask = Runnable { runStartTask() }
    private val switchSourceTask = Runnable { runSwitchSourceTask() }
    private val stopTask = Runnable { runStopTask() }
    private val releaseTask = Runnable { runReleaseTask() }

    override var requiresMirroring = false
        private set

    override fun hasMultipleSources(): Boolean = availableCameras.size() > 1

    override fun isStarted(): Boolean = started

    init {
        Timber.i("Initializing ${this.getTAG()}")
        val numberOfCameras = Camera.getNumberOfCameras()

        // Look for all the available cameras before selecting a default
        for (cameraID in 0 until numberOfCameras) {
            val cameraInfo = CameraInfo()
            Camera.getCameraInfo(cameraID, cameraInfo)
            availableCameras.put(cameraID, cameraInfo)
        }

        // Find the default camera id. Use the back camera id if there is no front camera id
        val useFrontFacingCamera = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        // The loop does not break, so the last matching camera wins. Example: back camera 0 and
        // front camera 1 with a front camera present gives default 1.
        availableCameras.forEach { key, value ->
            if (value.facing == if (useFrontFacingCamera) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK) {
                defaultCameraID = key
                currentCameraID = key
            }
        }

        // Every camera task runs on this thread's looper, so the tasks never overlap each other.
        val handlerThread = HandlerThread(this.getTAG())
        handlerThread.start()
        this.handlerThread = handlerThread
        this.handler = Handler(handlerThread.looper)
    }

    private fun initializeCamera() {

        Timber.i("${getTAG()} initializing camera $currentCameraID")
        val cameraInfo = CameraInfo()
        Camera.getCameraInfo(currentCameraID, cameraInfo)
        val camera = Camera.open(currentCameraID)
        this.camera = camera

        // Set preferred parameters
        val parameters = camera.parameters
        // Both preview and picture sizes are picked by width closest to 640; height follows
        // whatever the chosen size has.
        val previewSize = getClosestFrameSize(parameters.supportedPreviewSizes, DESIRED_WIDTH)
        val width = previewSize.width
        val height = previewSize.height
        val pictureSize = getClosestFrameSize(parameters.supportedPictureSizes, DESIRED_WIDTH)
        Timber.i("Setting camera $currentCameraID preview size to ${width}x$height with format ${ImageFormat.NV21}")
        Timber.i("Setting camera $currentCameraID picture size to ${pictureSize.width}x${pictureSize.height}")
        parameters.setPictureSize(pictureSize.width, pictureSize.height)
        parameters.setPreviewSize(previewSize.width, previewSize.height)
        parameters.previewFormat = ImageFormat.NV21
        // An empty list skips focus setup and leaves the camera's current mode.
        if (parameters.supportedFocusModes.isNotEmpty()) {
            // Falls back to the first supported mode. If several entries in PREFERRED_FOCUS_MODES
            // are supported, the first one in the list wins.
            var focusMode = parameters.supportedFocusModes[0]
            for (i in 0 until PREFERRED_FOCUS_MODES.size) {
                if (parameters.supportedFocusModes.contains(PREFERRED_FOCUS_MODES[i])) {
                    focusMode = PREFERRED_FOCUS_MODES[i]
                    break
                }
            }

            parameters.focusMode = focusMode
            Timber.i("Set camera $currentCameraID focus mode to ${parameters.focusMode}")
        }
        camera.parameters = parameters

        // Allocate buffers
        val bufferSize = (width * height * (ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0)).toInt()
        Timber.i("Initializing camera $currentCameraID buffers with size $bufferSize")
        buffer1 = ByteArray(bufferSize)
        buffer2 = ByteArray(bufferSize)
        buffer3 = ByteArray(bufferSize)
        outputBuffer = ByteArray(bufferSize)

        // Set the size and orientation
        camera.setPreviewTexture(surfaceTexture)
        // Display orientation is set from the unflipped angle. For a front camera, the angle
        // reported to the callback is then mirrored, e.g. 90 becomes 270.
        angle = getRotationAngle()
        camera.setDisplayOrientation(angle)
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT && angle > 0) {
            angle = 360 - angle
        }

        // On ChromeOS the reported original angle is turned half a turn, e.g. 90 becomes 270.
        originalAngle = if (context.isChromeOS()) (angle + 180) % 360 else angle
        requiresMirroring = cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT

        this.width = parameters.previewSize.width
        this.height = parameters.previewSize.height
        // Uses the local preview size picked above, which matches the fields just set.
        callback?.onVideoChanged(width, height, angle)
        this.camera = camera
    }

    override fun start(callback: VideoSource.Callback) {
        Timber.i("Posting ${getTAG()} start task")
        this.callback = callback
        // Only records the callback and queues the work; the camera opens later on the handler
        // thread.
        handler?.post(startTask)
    }

    override fun switchSource() {
        // With one or no camera there is nothing to switch to, so nothing is queued.
        if (!hasMultipleSources()) return
        Timber.i("Posting ${getTAG()} switch source task")
        handler?.post(switchSourceTask)
    }

    override fun stop() {
        Timber.i("Posting ${getTAG()} stop task")
        handler?.post(stopTask)
    }

    override fun release() {
        Timber.i( "Posting ${getTAG()} release task" )
        // Drops queued start, switch and stop tasks so release runs next. Once it has run, the
        // handler is null and later posts do nothing.
        handler?.removeCallbacksAndMessages(null)
        handler?.post(releaseTask)
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        when (data) {
            null -> { Timber.w("Received null data") }
            else -> {
                // Copies outputBuffer.size bytes, so the frame must match the allocated preview
                // size. The same outputBuffer array is overwritten on every frame.
                System.arraycopy(data, 0, outputBuffer, 0, outputBuffer.size)
                callback?.onFrameAvailable(outputBuffer)
                if (callback == null && VERBOSE_LOGGING) {
                    Timber.e("${getTAG()} Callback is null when processing new frame")
                }

                // Returning the buffer lets the camera fill it again. Without this the three
                // buffers run out and frames stop.
                camera.addCallbackBuffer(data)
            }
        }
    }

    private fun onOrientationChanged(orientation: Int) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
        // Buckets to the nearest quarter turn: 100 becomes (145/90)*90 = 90, and 350 becomes 360,
        // which the next line folds to 0.
        var newOrientation = (((orientation + 45) / 90) * 90)
        if (newOrientation == 360) { newOrientation = 0 }
        if (newOrientation == lastOrientation) { return }

        Timber.d("Setting camera orientation to $newOrientation")

        lastOrientation = newOrientation

        val cameraInfo = availableCameras[currentCameraID]!!
        val rotation = when (cameraInfo.facing) {
            // Uses the raw sensor reading, not the bucketed one. Example: front sensor 270 and
            // reading 100 give (270-100+360)%360 = 170; a back sensor at 90 gives 190.
            CameraInfo.CAMERA_FACING_FRONT -> (cameraInfo.orientation - orientation + 360) % 360
            else -> (cameraInfo.orientation + orientation) % 360
        }

        // Ranges are tried in order, so 45 maps to 0 and 135 maps to 90. Values from 315 up map to
        // 360, not 0, and 170 or 190 map to 180.
        val adjustedRotation = when (rotation) {
            in 0..45 -> 0
            in 45..135 -> 90
            in 135..225 -> 180
            in 225..315 -> 270
            in 315..360 -> 360
            else -> rotation
        }
        callback?.onVideoChanged(width, height, adjustedRotation)
    }

    /**
     * A closestWidth of 0 means either unset or an exact match. An exact match breaks at once.
     * Example: widths 1280, 800, 640 with target 640 give differences 640, 160, 0, so index 2 is
     * picked. An empty list throws on list[0].
     */
    private fun getClosestFrameSize(list: List<Camera.Size>, desiredWidth: Int): Camera.Size {
        var index = 0
        var closestWidth = 0
        for (i in list.indices) {
            val size = list[i]
            if (closestWidth == 0 || Math.abs(size.width - desiredWidth) < closestWidth) {
                closestWidth = Math.abs(size.width - desiredWidth)
                index = i
                if (closestWidth == 0) {
                    break
                }
            }
        }
        return list[index]
    }

    private fun getRotationAngle(): Int {
        if (currentCameraID == -1) return 0

        val info = availableCameras[currentCameraID]!!
        // Returns 0 when no camera is selected or no WindowManager is available.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return 0
        val rotation = windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        Timber.i("${getTAG()} Found angle orientation: $degrees with camera orientation: ${info.orientation}")
        val result = when (info.facing) {
            // Example: front sensor 270 with display at 0 gives (360-270)%360 = 90. A back sensor
            // at 90 with display at 90 gives (90-90+360)%360 = 0.
            CameraInfo.CAMERA_FACING_FRONT -> {
                (360 - (info.orientation + degrees) % 360) % 360
            }
            else -> (info.orientation - degrees + 360) % 360
        }

        Timber.i("${getTAG()} Adjusted angle to $result")
        return result
    }

    private fun startCamera() {
        // A camera kept open by runStopTask, which happens for the default camera, is reused
        // without reconfiguring.
        if (camera == null) {
            initializeCamera()
        }

        camera?.let {
            camera?.setPreviewCallbackWithBuffer(this)
            it.addCallbackBuffer(buffer1)
            it.addCallbackBuffer(buffer2)
            it.addCallbackBuffer(buffer3)
            it.startPreview()
        }
        // This is reached only if initializeCamera did not throw. A failed open leaves started
        // false so a later start can retry.
        started = true

        orientationListener.enable()
    }

    private fun runStartTask() {
        if (started) {
            Timber.e("${getTAG()} already started")
            return
        }

        Timber.i("Starting ${getTAG()}")
        suppress {
            try {
                startCamera()
            } catch (e: Exception) {
                Timber.e("${getTAG()} Unable to start camera preview")
                Timber.e(e)
                SelrofenBugReporter.report(e)
                // Only RuntimeExceptions get one retry after a full teardown. Other exceptions are
                // only logged and reported. If the retry fails, the error goes to
                // onVideoSourceInitError.
                if (e is RuntimeException) {
                    Timber.i("${getTAG()} Reinitializing camera")
                    // start always sets the callback before posting this task, so it is non-null
                    // here.
                    val callback = this.callback!!

                    suppress { camera?.stopPreview() }
                    suppress { camera?.setPreviewCallback(null) }
                    suppress { camera?.release() }
                    camera = null

                    this.callback = callback

                    try {
                        startCamera()
                    } catch (e: Exception) {
                        Timber.e("${getTAG()} Unable to reinitialize camera")
                        Timber.e(e)
                        callback.onVideoSourceInitError(e)
                    }
                }
            }
        }

        Timber.i("Finished starting ${getTAG()}")
    }

    private fun runSwitchSourceTask() {
        Timber.i("${getTAG()} switching sources")
        // Moves to the next index in the array and wraps to 0. Example: IDs 0 and 1 with current 1
        // give index 2, which equals the size, so the camera becomes ID 0.
        val newCameraID = availableCameras.indexOfKey(currentCameraID) + 1
        val cameraID = if (newCameraID == availableCameras.size()) {
            0
        } else {
            newCameraID
        }

        // When stopped, nothing changes, so the next start still opens the current camera.
        if (started) {
            val callback = this.callback!!
            // Runs synchronously on this thread. It may reset currentCameraID to the default,
            // which is overwritten just below.
            stopTask.run()
            suppress { camera?.setPreviewCallback(null) }
            suppress { camera?.release() }
            camera = null

            this.callback = callback
            currentCameraID = availableCameras.keyAt(cameraID)
            startTask.run()
        }
    }

    private fun runStopTask() {
        if (!started) {
            Timber.e("${getTAG()} already stopped")
            return
        }

        Timber.i("Stopping ${getTAG()}")
        suppress { camera?.stopPreview() }
        suppress { camera?.setPreviewCallback(null) }
        started = false

        // A non-default camera is closed so the next start opens the default one. The default
        // camera is kept open for reuse.
        if (currentCameraID != defaultCameraID) {
            currentCameraID = defaultCameraID
            suppress { camera?.release() }
            camera = null
        }

        orientationListener.disable()
        Timber.i("Finished stopping ${getTAG()}")
    }

    private fun runReleaseTask() {
        Timber.i("Releasing ${getTAG()}")
        handler?.removeCallbacksAndMessages(null)
        // quitSafely lets this running task finish before the looper stops.
        handlerThread?.quitSafely()
        handlerThread = null
        handler = null
        suppress { camera?.stopPreview() }
        suppress { camera?.setPreviewCallback(null) }
        suppress { camera?.release() }
        suppress { surfaceTexture.release() }
        orientationListener.disable()
        callback = null
        camera = null
        // Empty buffers free the frame memory. Any further copy in onPreviewFrame then copies zero
        // bytes.
        buffer1 = ByteArray(0)
        buffer2 = ByteArray(0)
        buffer3 = ByteArray(0)
        outputBuffer = ByteArray(0)
        started = false
        Timber.i("Finished releasing ${getTAG()}")
    }

    companion object {
        private const val DESIRED_WIDTH = 640
        private val PREFERRED_FOCUS_MODES = listOf(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_FIXED
        )

        private const val FRAME_DELAY = 100L
    }
}
