package com.selrofen.enterprise.dashboard

import android.content.Intent
import android.os.Looper
import com.selrofen.enterprise.App
import com.selrofen.enterprise.registration.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The launcher on a fresh install: the manifest's App is created, DashboardActivity starts LaunchPresenter's
 * loading thread, and with no database the presenter routes to registration and closes the launch screen.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchRouteTest {

    @Test
    fun freshInstallRoutesToRegistration() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, main).setup().get()
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 20_000
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).peekNextStartedActivity()
        }
        assertEquals(RegistrationActivity::class.java.name, next?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
