package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.commonsware.cwac.camera.CameraView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.sync.DeviceSyncActivity
import com.selrofen.enterprise.settings.sync.ScanDeviceFragment
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.networking.requests.ConnectedEvent
import com.selrofen.networking.requests.FinishedSyncingEvent
import com.selrofen.networking.requests.RootKeysDataEvent
import com.selrofen.utils.Base32Utils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A new device added by scanning its code: the new device (a second install of the app, with its own files and keys,
 * signed on with the network's provider) waits on the server's device transfer socket with its sign-on's transaction
 * and shows its key as a QR code; the signed-in device is asked from its main screen, its scan screen's camera sees
 * the code, and the account's keys go over to the new device, which then adds itself as the account's second device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceTransferJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test(timeout = 240_000)
    fun newDeviceIsAddedByScanningItsCode() {
        val dashboard = app.signIn() as FragmentActivity
        // The new device (an install of its own) signs on with the network's provider as the account's user.
        val newDevice = OtherDevice.NewDevice(app.server, app.email, app.server.addSsoUser(app.email, "Example Corp"))

        // The new device opens the transfer socket with its sign-on's transaction and shows its key as a QR code.
        val events = LinkedBlockingQueue<Any>()
        val transfer = newDevice.receiver.receiveNewDeviceData(app.email, newDevice.transaction, true, true)
            .subscribe({ events.add(it) }, { events.add(it) })
        val code = Base32Utils.toBase32String((events.poll(30, TimeUnit.SECONDS) as ConnectedEvent).localKeyData)

        // This device's main screen asks whether the user signed in there; approved, the scan screen opens.
        idleUntil { (dashboard.supportFragmentManager.findFragmentByTag("DeviceSyncPromptDialogFragment") as? DeviceSyncPromptDialogFragment)?.dialog?.isShowing == true }
        val prompt = dashboard.supportFragmentManager.findFragmentByTag("DeviceSyncPromptDialogFragment") as DeviceSyncPromptDialogFragment
        (prompt.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val sync = app.follow(dashboard, 1)
        assertTrue(sync is DeviceSyncActivity)
        val scan = (sync as FragmentActivity).supportFragmentManager.findFragmentByTag(ScanDeviceFragment::class.java.simpleName)!!
        val cameraView = scan.requireView().findViewById<FrameLayout>(R.id.cameraLayout).getChildAt(0) as CameraView
        idleUntil { cameraView.camera != null }
        // the camera's preview has its place on the screen
        com.selrofen.enterprise.testing.frames()
        assertTrue(cameraView.height > 0)
        // -Dscreen=PATH: a PNG of the scan screen
        System.getProperty("screen")?.takeIf { it.isNotEmpty() }?.let { screenshot(sync, it) }

        // The camera, held to the new device's screen, delivers frames of its code until the transfer is done.
        val camera = shadowOf(cameraView.camera)
        val frame = frameOf(code)
        idleUntil { camera.invokePreviewCallback(frame); sync.isFinishing }

        // The new device gets the account's root keys, then the content backup, and registers with the keys.
        val keys = events.poll(30, TimeUnit.SECONDS) as RootKeysDataEvent
        assertTrue(keys.hasContentBackup)
        assertArrayEquals(App.appContext.sessionManager.activeSession!!.account.rootStorageKeys, keys.rootKeys)
        assertTrue(events.poll(30, TimeUnit.SECONDS) is FinishedSyncingEvent)
        transfer.dispose()
        assertEquals(0, newDevice.add(keys.rootKeys))
        assertEquals(2, app.server.deviceCount(app.email))
    }

    /**
     * A camera preview frame (640x480, the camera's preview size; luminance then chroma) in which the QR code of
     * [text] fills the middle, as the new device's screen shows it.
     */
    private fun frameOf(text: String): ByteArray {
        val width = 640
        val height = 480
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 255.toByte() else 128.toByte() }
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 420, 420)
        val left = (width - matrix.width) / 2
        val top = (height - matrix.height) / 2
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix[x, y]) frame[(top + y) * width + left + x] = 0
        }
        return frame
    }

    private fun screenshot(activity: android.app.Activity, path: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File(path).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
