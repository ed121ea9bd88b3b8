package com.selrofen.enterprise.settings

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.networking.model.AddDeviceRequest
import com.selrofen.networking.model.Device
import com.selrofen.networking.model.ECKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowDialog
import java.util.Base64
import java.util.UUID

/** Device management from the main screen's drawer: the account's devices as the server lists them, and suspending one. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceJobsTest.WorkRunningJobScheduler::class])
class DeviceJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun deviceListShowsTheAccountsDevicesAndSuspendsOne() {
        val dashboard = app.signIn()
        val session = App.appContext.sessionManager.activeSession!!
        // A second device of the same user, added on the server (addDevice.php) from another install
        val appID = UUID.randomUUID().toString()
        val key = Base64.getEncoder().encodeToString(ByteArray(32) { it.toByte() })
        val second = Device("srv-$appID", "msg-$appID", appID, "pub", "sig", key, ECKey(1, "eccpub", "eccsig"), "Second phone", "second")
        assertEquals(0, app.otherDevice().client.selrofenRestAPI.addNewDevice(AddDeviceRequest(session.usernameHash, second, "")).blockingGet().apiCode)

        val devices = openDrawerItem(dashboard, R.string.settings_title_devices)
        val list = devices.findViewById<RecyclerView>(R.id.deviceList)
        idleUntil { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)

        // this install first; the other one offers the deactivate button
        val other = list.findViewHolderForAdapterPosition(1)!!.itemView
        other.findViewById<View>(R.id.deactivate_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { WorkRunningJobScheduler.runEnqueuedWork(); list.adapter?.itemCount == 1 }
        assertTrue(session.deviceManager.getActiveDevices().none { it.appID == appID })
    }

    private fun openDrawerItem(dashboard: Activity, title: Int): Activity {
        val menu = dashboard.findViewById<NavigationView>(R.id.navigationView).menu as MenuBuilder
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == dashboard.getString(title) }
        assertTrue(menu.performItemAction(item, 0))
        return app.follow(dashboard, 1)
    }

    /**
     * The device's job scheduler for enqueued work (JobIntentService.enqueueWork): keeps each work item, and
     * [runEnqueuedWork] hands its intent to the service's onHandleWork on a worker thread, as JobIntentService does.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class WorkRunningJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            enqueued.add(job to work)
            return super.enqueue(job, work)
        }

        companion object {
            private val enqueued = java.util.concurrent.ConcurrentLinkedQueue<Pair<JobInfo, JobWorkItem>>()

            fun runEnqueuedWork() {
                while (true) {
                    val (job, work) = enqueued.poll() ?: break
                    @Suppress("UNCHECKED_CAST")
                    val service = Robolectric.buildService(Class.forName(job.service.className) as Class<JobIntentService>).create().get()
                    val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
                    Thread { handle.invoke(service, work.intent) }.apply { start(); join() }
                }
            }
        }
    }
}
