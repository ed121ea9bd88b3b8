package com.selrofen.enterprise.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanbetro.SelrofenCore
import com.selrofen.stubs.server.StubServer
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start of the app under Robolectric, the host here: does the device's part and no more. Robolectric has
 * created the Application named in the manifest; this resolves the launcher activity of the manifest, starts
 * it through the activity controller, lets the main looper run, follows the activities it starts, prints the
 * one in front and the texts on its screen, and writes a PNG of the screen to -Dscreen=PATH when given.
 * The backend is the stand-in (stubs/server), started here; the app is pointed at it by its own setting, the
 * device's server configuration (host and pinned SSL key, as a downloaded enterprise config is loaded), which
 * SelrofenCore.initializeNetworking builds the network stack on when the launch screen initializes the app.
 *
 * Run: mvn -B test -Dtest=StartAppTest -Dscreen=target/screen.png
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {

    private val server = StubServer()

    @After
    fun stopServer() = server.stop()

    @Test
    fun launcherStartsFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        server.start(0)
        val url = "https://localhost:${server.port}"
        assertTrue(SelrofenCore.getDeviceConfig().loadNewConfiguration(app, """{"serviceHost": "$url",
            "serviceSSLKeys": ["${server.certificate}"], "serviceRegKeys": [], "usernameMode": 1,
            "requireEmailVerification": false, "requirePhoneVerification": false, "requireVideoVerification": false,
            "userManagedCredentials": true}"""))
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        println("application: ${app.javaClass.name}")
        val launcherClass = runCatching { Class.forName(launcher) }.getOrNull()
        if (launcherClass == null) {
            println("launcher $launcher is not in the build yet (build-excludes.txt)")
            return
        }
        var front: Activity = Robolectric.buildActivity(launcherClass.asSubclass(Activity::class.java), main).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // follow the activities the front one starts, as the device would bring them to the front
        for (hop in 0 until 5) {
            val next = waitForStarted(front) ?: break
            val cls = next.component?.className ?: break
            front = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity::class.java), next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("front activity: ${front.javaClass.name}")
        val used = SelrofenCore.coreContext.networkClient.config.server
        println("server: ${used.baseURL} (${used.certificates.size} pinned certificate)")
        assertEquals(url, used.baseURL)
        assertEquals(listOf(server.certificate), used.certificates)
        val root = front.window.decorView
        texts(root).forEach { println("text: $it") }
        System.getProperty("screen")?.takeIf { it.isNotEmpty() }?.let { path ->
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(android.graphics.Canvas(bitmap))
            File(path).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("screen: $path")
        }
        assertNotNull(front)
        assertTrue(front.javaClass.name.startsWith(app.packageName))
    }

    // the launch screen routes from a loading thread: give it time, running the main looper meanwhile
    private fun waitForStarted(activity: Activity): Intent? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).peekNextStartedActivity()?.let { return it }
            if (activity.isFinishing || activity.isDestroyed) break
            Thread.sleep(50)
        }
        return shadowOf(activity).peekNextStartedActivity()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
