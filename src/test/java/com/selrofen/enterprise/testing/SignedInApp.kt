package com.selrofen.enterprise.testing

import android.app.Activity
import android.app.IntentService
import android.app.Service
import android.content.Intent
import android.os.Looper
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.App
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.newonboarding.ActionRegisterNewUserLegacy
import com.selrofen.enterprise.newonboarding.ActionStartEmailSession
import com.selrofen.enterprise.newonboarding.NewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NewOnboardingViewModelFactory
import com.selrofen.enterprise.newonboarding.RegisterUserDone
import com.selrofen.networking.model.UserState
import com.selrofen.stubs.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Shared fixture of the job tests (Robolectric): the server stand-in, the app pointed at it through the device's
 * server configuration (as StartAppTest does), and the app started from its launcher. [signIn] registers a new
 * account through the new onboarding's view model (NewOnboardingViewModel: email session, then the legacy
 * registration with a password and its first login, as the create password screen sends it), so the session
 * manager is logged in and the launcher routes to the main screen. [otherDevice] is a second account on the same
 * server registered through the app's network client ([OtherDevice]).
 *
 * Use: `val app = SignedInApp()` in the test class, `app.start()` / `app.signIn()` in the test or a @Before,
 * `app.stop()` in an @After.
 */
class SignedInApp {

    val server = StubServer()
    lateinit var email: String
    val password = "Correct-Horse-42"
    private var started = false
    /** The activities created while this test ran, oldest first (a device would end them with the process). */
    private val activities = mutableListOf<Activity>()

    /** Starts the server stand-in and points the app's device configuration at it. */
    fun start(): SignedInApp {
        if (started) return this
        started = true
        AndroidKeyStoreProvider.install()
        // A new app process starts with an empty user cache; this test process keeps it from the previous test.
        com.lanbetro.selrofen.SelrofenUser.clearUserCache()
        // FileProvider keeps the roots of the previous test's directories in a static.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : SimpleActivityCallbacks() {
            override fun onActivityCreated(activity: Activity, state: android.os.Bundle?) { activities.add(activity) }
            override fun onActivityStarted(activity: Activity) { showing.add(activity) }
            override fun onActivityStopped(activity: Activity) { showing.remove(activity) }
        })
        // The device's document picker (a device ships one) answers the app's "select a file" intent.
        val picker = android.content.ComponentName("com.example.documents", "com.example.documents.PickActivity")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(picker)
            addIntentFilterForActivity(picker, android.content.IntentFilter(android.content.Intent.ACTION_GET_CONTENT)
                .apply { addCategory(android.content.Intent.CATEGORY_DEFAULT); addCategory(android.content.Intent.CATEGORY_OPENABLE); addDataType("*/*") })
        }
        server.start(0)
        val url = "https://localhost:${server.port}"
        assertTrue(SelrofenCore.getDeviceConfig().loadNewConfiguration(RuntimeEnvironment.getApplication(), """{"serviceHost": "$url",
            "serviceSSLKeys": ["${server.certificate}"], "serviceRegKeys": [], "usernameMode": 1,
            "requireEmailVerification": false, "requirePhoneVerification": false, "requireVideoVerification": false,
            "userManagedCredentials": true, "chimeAPIBaseUrl": "$url", "chimeMeetingsUrl": "$url/meetings"}"""))
        return this
    }

    /**
     * Ends the activities still alive (newest first), so their presenters and listeners don't act in the next test
     * of this process, then stops the server.
     */
    fun stop() {
        // what the app posted while its screens were showing runs first, as it would before the user leaves them
        idle()
        endActivities()
        // the app's switchboard connection would otherwise go on retrying, into the next test's server
        runCatching { com.lanbetro.SelrofenCore.coreContext.switchboard.disconnect() }
        if (started) server.stop()
    }

    /**
     * Ends the activities still alive (or those of them [which] picks: finished ones, as the device ends them once
     * another is in front), newest first, as the device does when the app starts a cleared task.
     */
    fun endActivities(which: (Activity) -> Boolean = { true }) {
        for (activity in activities.reversed().filter { !it.isDestroyed && which(it) }) {
            if (!activity.isFinishing) activity.finish()
            for (step in listOf("performPause", "performStop", "performDestroy")) {
                runCatching { org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, activity, step, *stepArgs(step)) }
            }
        }
        // the screens are gone: work they posted late (a room event on a left screen) has no screen to show in
        runCatching { idle() }
    }

    private fun stepArgs(step: String) = if (step == "performStop")
        arrayOf(org.robolectric.util.ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, false),
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(String::class.java, "test end"))
    else emptyArray()

    /** The activities started and not stopped since (Robolectric stops none that another covers or that finished). */
    private val showing = linkedSetOf<Activity>()

    /**
     * The user leaves the app from [front] (the home button): the screens under it, or finished, were stopped by the
     * device when it covered them; [front] is paused and stopped last, as the app goes to the background.
     */
    fun toBackground(front: Activity) {
        for (activity in showing.filter { it !== front } + front) {
            for (step in listOf("performPause", "performStop")) {
                runCatching { org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, activity, step, *stepArgs(step)) }
            }
        }
        idle()
    }

    /** The user comes back to the app, to [front] (from the recent apps): it is started and resumed again. */
    fun toForeground(front: Activity) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, front, "performRestart",
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, front, "performResume",
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, false),
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(String::class.java, "test"))
        idle()
    }

    /** Activity callbacks with nothing to do but the ones overridden. */
    private open class SimpleActivityCallbacks : android.app.Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: android.os.Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: android.os.Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Starts the server (if not yet), launches the app once (the launcher initializes networking and routes a fresh
     * install to registration), registers [newEmail] with [password] through the onboarding view model, and
     * returns the front activity the launcher then routes to (DashboardListActivity).
     */
    fun signIn(newEmail: String = "user${System.nanoTime()}@example.com"): Activity {
        start()
        email = newEmail
        launch()
        register(email, password)
        assertTrue(App.appContext.sessionManager.isLoggedIn)
        return launch()
    }

    /** Registers and logs in [email] as the new onboarding does; fails the test on the error message it sets. */
    fun register(email: String, password: String) {
        val model = NewOnboardingViewModelFactory(RuntimeEnvironment.getApplication(), App.appContext).create(NewOnboardingViewModel::class.java)
        model.onNewChildEvent(ActionStartEmailSession(email, UserState.NOT_REGISTERED))
        idleUntil { model.currentState.info.let { it is com.selrofen.enterprise.newonboarding.EmailInfo && it.email == email } }
        model.onNewChildEvent(ActionRegisterNewUserLegacy(password, false))
        idleUntil(60_000) { model.currentState.registerUserStatus is RegisterUserDone }
        val done = model.currentState.registerUserStatus as RegisterUserDone
        assertNull("registration of $email: ${done.errorMessage}", done.errorMessage)
    }

    /** Starts the launcher as the device does and follows the activities it starts; returns the one in front. */
    fun launch(hops: Int = 5): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return follow(Robolectric.buildActivity(DashboardActivity::class.java, main).setup().get(), hops)
    }

    /** Follows up to [hops] activities started from [from], each brought to the front; returns the last. */
    fun follow(from: Activity, hops: Int = 5): Activity {
        var front = from
        for (hop in 0 until hops) {
            val next = waitForStarted(front) ?: break
            val cls = next.component?.className ?: break
            front = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity::class.java), next).setup().get()
            idle()
        }
        return front
    }

    /** A second account on the same server ("another device"), registered and logged in. */
    fun otherDevice(email: String = "other${System.nanoTime()}@example.com"): OtherDevice =
        OtherDevice(server, email).also { it.login() }

    /** Waits for the next activity [activity] starts (the launcher routes from a loading thread). */
    fun waitForStarted(activity: Activity, timeoutMs: Long = 10_000): Intent? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (activity.isDestroyed) break
            Thread.sleep(50)
        }
        return shadowOf(activity).nextStartedActivity
    }

    companion object {
        /** Prints the app's log (Timber, android.util.Log) to stdout; for looking into a failing test. */
        fun showLogs() {
            org.robolectric.shadows.ShadowLog.stream = System.out
            if (timber.log.Timber.treeCount == 0) timber.log.Timber.plant(timber.log.Timber.DebugTree())
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Runs the main looper (and the services the app started) until [done] holds; fails after [timeoutMs]. */
        fun idleUntil(timeoutMs: Long = 60_000, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline)
                idle()
                runStartedServices()
                Thread.sleep(20)
            }
            idle()
        }

        /** Runs the services the app started (startService), as the device would: an IntentService handles its intent. */
        @Suppress("UNCHECKED_CAST")
        fun runStartedServices() {
            val app = RuntimeEnvironment.getApplication()
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                val cls = Class.forName(intent.component?.className ?: continue)
                if (IntentService::class.java.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls as Class<IntentService>, intent).create().handleIntent().destroy()
                } else {
                    Robolectric.buildService(cls as Class<Service>, intent).create().startCommand(0, 1)
                }
            }
        }
    }
}
