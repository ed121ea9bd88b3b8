package com.selrofen.enterprise.settings

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.commonsware.cwac.camera.CameraView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.sync.DeviceSyncActivity
import com.selrofen.enterprise.settings.sync.ScanDeviceFragment
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.networking.NetworkConfiguration
import com.selrofen.networking.SelrofenHttpClientFactory
import com.selrofen.networking.SelrofenNetworkActivityMonitor
import com.selrofen.networking.SelrofenNetworkCipher
import com.selrofen.networking.SelrofenNetworkClient
import com.selrofen.networking.SelrofenSessionHeaders
import com.selrofen.networking.Server
import com.selrofen.networking.interceptors.NetworkActivityInterceptor
import com.selrofen.networking.proxy.SelrofenProxyManager
import com.selrofen.networking.requests.ConnectedEvent
import com.selrofen.networking.requests.FinishedSyncingEvent
import com.selrofen.networking.requests.RootKeysDataEvent
import com.selrofen.networking.requests.SelrofenReceiveNewDeviceService
import com.selrofen.registration.SelrofenRegistrationManager
import com.selrofen.sdk.ProductType
import com.selrofen.sdk.SelrofenProduct
import com.selrofen.sdk.SelrofenSDKCipher
import com.selrofen.sdk.SelrofenSDKContextFactory
import com.selrofen.sdk.SelrofenSDKDevice
import com.selrofen.sdk.SelrofenSDKKeyGenerator
import com.selrofen.session.SessionManager
import com.selrofen.utils.Base32Utils
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A new device added by scanning its code: the new device (a second install of the app, with its own files and
 * preferences) waits on the server's device transfer socket and shows its key as a QR code; the signed-in device is
 * asked from its main screen, its scan screen's camera sees the code, and the account's keys go over to the new
 * device, which then registers as the account's second device.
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
        val newDevice = NewDevice()

        // The new device opens the transfer socket and shows its key as a QR code.
        val events = LinkedBlockingQueue<Any>()
        val transactionId = UUID.randomUUID().toString()
        val transfer = newDevice.receiver.receiveNewDeviceData(app.email, transactionId, true, true)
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
        assertTrue(newDevice.registration.initialize(app.email, keys.rootKeys))
        val result = newDevice.registration.registerNewDevice(transactionId, app.email).blockingGet()
        assertTrue(result.errorMessage, result.success)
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

    /**
     * The new device: a second install of the app on this server, with its own files and preferences, its own
     * device salt and keys, and no session yet; the app's transfer receiver and registration manager run on it.
     */
    private inner class NewDevice {
        private val install = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            private val dir = File(baseContext.filesDir.parentFile, "second-install").apply { mkdirs() }
            override fun getFilesDir(): File = File(dir, "files").apply { mkdirs() }
            override fun getSharedPreferences(name: String?, mode: Int): SharedPreferences =
                baseContext.getSharedPreferences("second-install-$name", mode)
            override fun getApplicationContext(): Context = this
        }
        private val sessions = java.lang.reflect.Proxy.newProxyInstance(SessionManager::class.java.classLoader,
            arrayOf(SessionManager::class.java)) { _, method, _ ->
            // no session until it registers; creating one succeeds
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> method.name == "createSession"
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                else -> null
            }
        } as SessionManager
        private val cipher = SelrofenSDKCipher()
        private val device = SelrofenSDKDevice(install)
        private val keyGenerator = SelrofenSDKKeyGenerator()
        private val client: SelrofenNetworkClient

        init {
            val application = RuntimeEnvironment.getApplication()
            val monitor = SelrofenNetworkActivityMonitor()
            val gson = SelrofenNetworkClient.createGson()
            val proxies = SelrofenProxyManager(application, monitor, JsonParser())
            client = SelrofenNetworkClient(application, proxies, monitor, SelrofenHttpClientFactory(gson, monitor, proxies),
                NetworkActivityInterceptor(monitor), gson)
            client.initialize(NetworkConfiguration(
                Server("https://localhost:${app.server.port}", false, listOf(app.server.certificate)),
                SelrofenNetworkCipher(cipher, sessions), SelrofenSessionHeaders(sessions)))
        }

        val receiver = SelrofenReceiveNewDeviceService(cipher, device, keyGenerator, client, sessions, ConvoRepository())
        val registration = SelrofenRegistrationManager(install, SelrofenProduct(ProductType.PRODUCT_PRO, 1), device, cipher,
            keyGenerator, SelrofenSDKContextFactory(cipher, device), client, sessions)
    }
}
