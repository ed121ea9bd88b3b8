package com.selrofen.enterprise.notifications

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.Bundle
import android.os.PersistableBundle
import com.lanbetro.networking.requests.SelrofenJobService
import com.lanbetro.networking.requests.jobs.SelrofenMessageRetryJob
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.testing.OtherDevice
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.enterprise.App
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.openConversation
import com.selrofen.enterprise.testing.type
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.textBody
import com.selrofen.enterprise.R
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNotNull
import com.selrofen.enterprise.util.sharedPreferences
import com.selrofen.registration.LoginResult
import org.junit.After
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.dashboard.DashboardListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.selrofen.enterprise.testing.openDrawerItem
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

/**
 * Push, notifications and background work, through the receivers, services and provider the manifest declares.
 */
@RunWith(RobolectricTestRunner::class)
// WorkManager stays a static singleton across the tests of a class (on a device each run is a new process): the push
// test, which starts it, runs after the retry test, whose job it would otherwise find cancelled.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class NotificationJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val signedIn = SignedInApp()

    @After
    fun stop() = signedIn.stop()

    /** The content providers the manifest declares, created as the process starts them (WorkManager, Firebase). */
    private fun startProviders() {
        // The app's one process, named after the package as the platform names it.
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        info.providers!!.sortedByDescending { it.initOrder }.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }

    /** A push as Google Play services hands it to the app: a high-priority broadcast to Firebase's receiver. */
    private fun push(vararg data: Pair<String, String>): SelrofenFcmMessagingService {
        while (shadowOf(app).nextStartedService != null) { }
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        data.forEach { intent.putExtra(it.first, it.second) }
        // Only the holder of this permission (Play services) may send it; here the test stands in for it.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND")
        app.sendBroadcast(intent)
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedService?.also { started = it } != null }
        assertEquals(SelrofenFcmMessagingService::class.java.name, started!!.component?.className)
        return Robolectric.buildService(SelrofenFcmMessagingService::class.java, started).create().startCommand(0, 1).get()
    }

    @Test
    fun pushStartsTheBackgroundLoginWorkerWhichShowsTheNewMessage() {
        val main = signedIn.signIn()
        val other = signedIn.otherDevice()
        val chat = chatWith(other)
        startProviders()
        idleUntil { App.appContext.switchboard.isConnected() }
        // The user leaves the app: it goes to the background and closes its switchboard connection; the other account
        // writes meanwhile (with the chat's expiry, as the app sends).
        signedIn.toBackground(main)
        idleUntil { !App.appContext.switchboard.isConnected() }
        assertEquals(0, other.sendTo(me, chat.vGroupID, textBody("while you were away"), ttl = chat.ttl))
        val logins = mutableListOf<LoginResult>()
        App.appContext.loginManager.events().subscribe { logins.add(it) }

        push("isNewMessage" to "true", "messageType" to SelrofenMsgType.SELROFEN_MSGTYPE_TXT.value.toString())

        val work = WorkManager.getInstance(app)
        idleUntil { work.getWorkInfosForUniqueWork("SelrofenFCMLoginWorker").get().any { it.state == WorkInfo.State.RUNNING } }
        assertTrue(app.sharedPreferences().getBoolean("prefFCMNewMessageReceived", false))
        idleUntil(60_000) { work.getWorkInfosForUniqueWork("SelrofenFCMLoginWorker").get().single().state == WorkInfo.State.SUCCEEDED }
        // The worker may end on the connection before the login's result is told.
        idleUntil { logins.isNotEmpty() }
        assertTrue(logins.single().success)

        // The login fetched the message: its conversation's notification shows under the grouped summary.
        val member = convoNotification(chat)
        val summary = shown().single { it.tag == "GroupedMessageNotification" }.notification
        assertTrue(summary.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0)
        assertEquals(summary.group, member.group)
        assertEquals(1, summary.number)
    }

    private val me get() = SelrofenUser.createNewUserWithAlias(signedIn.email)

    /** The notifications the app shows now. */
    private fun shown() = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.toList()

    /** The notification of [chat]'s new messages, once the app shows it. */
    private fun convoNotification(chat: SelrofenConvoInterface): android.app.Notification {
        val mine = { shown().singleOrNull { it.tag == ConvoMessageNotification.TAG && it.id == chat.vGroupID.hashCode() } }
        idleUntil { mine() != null }
        return mine()!!.notification
    }

    /** The action of [notification] labelled [label], its intent as the system hands it to the app. */
    private fun action(notification: android.app.Notification, label: Int) =
        notification.actions.single { it.title == app.getString(label) }

    @Test
    fun markReadFromTheMessageNotification() {
        notifyInApp(signedIn.signIn())
        val other = signedIn.otherDevice()
        val chat = chatWith(other)
        assertEquals(0, other.sendTo(me, chat.vGroupID, textBody("read me later"), ttl = chat.ttl))
        val shownNow = convoNotification(chat)

        deliver(shadowOf(action(shownNow, R.string.notification_action_mark_read).actionIntent).savedIntent)

        idleUntil { SelrofenConvo.getSelrofenConvoWithVGroupID(chat.vGroupID).lastUserVisibleMessage!!.isRead }
        assertTrue(shown().none { it.tag == ConvoMessageNotification.TAG || it.tag == "GroupedMessageNotification" })
    }

    @Test
    fun replyFromTheMessageNotificationSendsTheText() {
        notifyInApp(signedIn.signIn())
        val other = signedIn.otherDevice()
        val received = LinkedBlockingQueue<SwitchboardMessage>()
        other.connect(received)
        val chat = chatWith(other)
        assertEquals(0, other.sendTo(me, chat.vGroupID, textBody("are you there?"), ttl = chat.ttl))
        val reply = action(convoNotification(chat), R.string.notification_action_reply)

        // The user types the reply; the system adds it to the action's intent.
        val intent = Intent(shadowOf(reply.actionIntent).savedIntent)
        android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, intent,
            Bundle().apply { putCharSequence(reply.remoteInputs.single().resultKey, "on my way") })
        deliver(intent)

        val messages = App.appContext.messageRepository
        idleUntil { messages.getMessages(chat.vGroupID).toList().blockingGet()
            .any { !it.isInbox && it.sentState == SelrofenMessage.SentState.SENT && it.cachedText == "on my way" } }
        var download: SwitchboardMessage?
        do download = received.poll(20, TimeUnit.SECONDS)
        while (download != null && !(download.hasDownloadMessage() && download.downloadMessage.vgroupId == chat.vGroupID))
        assertNotNull(download)
        assertEquals(App.appContext.sessionManager.activeSession!!.usernameHash, download!!.downloadMessage.fromUname)
        assertTrue(shown().none { it.tag == ConvoMessageNotification.TAG })
    }

    @Test
    fun aMessageIsNotNotifiedInFrontWithInAppNotificationsOff() {
        signedIn.signIn()
        val other = signedIn.otherDevice()
        val chat = chatWith(other)
        assertEquals(0, other.sendTo(me, chat.vGroupID, textBody("seen in the app"), ttl = chat.ttl))
        idleUntil { SelrofenConvo.getSelrofenConvoWithVGroupID(chat.vGroupID).lastUserVisibleMessage?.isInbox == true }
        idleUntil { Thread.sleep(1000); true }
        assertTrue(shown().none { it.tag == ConvoMessageNotification.TAG })
    }

    /** The user turns in-app notifications on (off unless turned on) in the notification settings the main screen opens. */
    private fun notifyInApp(dashboard: Activity) {
        val settings = signedIn.openDrawerItem(dashboard, R.string.settings_title_notifications) as FragmentActivity
        val screen = settings.supportFragmentManager.fragments.first { it is PreferenceFragmentCompat } as PreferenceFragmentCompat
        val inApp = screen.findPreference<TwoStatePreference>(app.getString(R.string.pref_key_in_app_notifications))!!
        assertFalse(inApp.isChecked)
        inApp.performClick()
        assertTrue(inApp.isChecked)
    }

    /** The 1:1 chat with [other], as the app opens it (ConversationActivity.startConvoCallback). */
    private fun chatWith(other: OtherDevice): SelrofenConvoInterface {
        var vGroupID: String? = null
        ConversationActivity.startConvoCallback(app, SelrofenUser.createNewUserWithAlias(other.email)) { vGroupID = it }
        idleUntil { vGroupID != null }
        return SelrofenConvo.getSelrofenConvoWithVGroupID(vGroupID)
    }

    /** JobScheduler's parameters for [jobId] (its constructor is the system's; the rest stay empty). */
    private fun jobParameters(jobId: Int): JobParameters {
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        val args = constructor.parameterTypes.mapIndexed { i, type ->
            when {
                type == Integer.TYPE && constructor.parameterTypes.take(i).none { it == Integer.TYPE } -> jobId
                type == Integer.TYPE -> 0
                type == java.lang.Boolean.TYPE -> false
                type == PersistableBundle::class.java -> PersistableBundle()
                type == Bundle::class.java -> Bundle()
                else -> null
            }
        }
        constructor.isAccessible = true
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }

    @Test
    fun failedSendIsRetriedBySelrofenJobService() {
        signedIn.signIn()
        val other = signedIn.otherDevice()
        val screen = openConversation(other)
        // The server drops the connection and can't be reached for now; a text sent now fails and is kept for retry.
        signedIn.server.setSwitchboardOffline(signedIn.email, true)
        idleUntil { !App.appContext.switchboard.isConnected() }
        screen.type("try again")
        val messages = App.appContext.messageRepository
        idleUntil { messages.getUnsentRetryableMessages().toList().blockingGet().isNotEmpty() }
        val failed = messages.getUnsentRetryableMessages().toList().blockingGet().single()

        val scheduler = app.getSystemService(JobScheduler::class.java)
        // The upload's failure event schedules the retry (SelrofenJobScheduler).
        idleUntil { scheduler.getPendingJob(SelrofenMessageRetryJob.JOB_ID) != null }
        val job = scheduler.getPendingJob(SelrofenMessageRetryJob.JOB_ID)!!
        assertEquals(SelrofenJobService::class.java.name, job.service.className)

        // The server is back: the app's own retry connects again; JobScheduler starts the job.
        signedIn.server.setSwitchboardOffline(signedIn.email, false)
        idleUntil(60_000) { App.appContext.switchboard.isConnected() }
        val service = Robolectric.buildService(SelrofenJobService::class.java).create().get()
        assertTrue(service.onStartJob(jobParameters(SelrofenMessageRetryJob.JOB_ID)))
        idleUntil { shadowOf(service).isJobFinished }
        assertTrue(messages.getUnsentRetryableMessages().toList().blockingGet().isEmpty())
        // The job sent it again; the server's confirmation marks it sent.
        idleUntil { messages.getMessage(failed.getID()).blockingGet().value!!.sentState == SelrofenMessage.SentState.SENT }
    }

    /** Hands a broadcast to the receiver the manifest names for it, as the system does. */
    private fun deliver(intent: Intent) {
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0)
        assertEquals("receivers for $intent", 1, receivers.size)
        val receiver = Class.forName(receivers[0].activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver
        receiver.onReceive(app, intent)
    }

    @Test
    fun loggedOutNotificationRestartsTheApp() {
        signedIn.signIn()
        val switchboard = SelrofenCore.coreContext.switchboard
        idleUntil { switchboard.isConnected() }
        // A copy of this device (its keys restored elsewhere) logs in and connects: its token replaces this one's,
        // and the switchboard kicks this connection with AUTH_TOKEN_MISMATCH.
        val client = SelrofenCore.coreContext.networkClient
        val cipher = client.config.networkCipher
        val appID = App.appContext.sessionManager.activeSession!!.appID
        val login = com.google.gson.JsonObject().apply { addProperty("app_id", appID); addProperty("push_token", "0") }
        val token = client.performRequest("doLogin.php", appID, cipher.cipherSession(login.toString()), null).use {
            com.google.gson.JsonParser.parseString(String(cipher.decipherSession(it.body!!.bytes()))).asJsonObject["switchboardToken"].asString
        }
        client.httpClient.newWebSocket(okhttp3.Request.Builder().url(client.config.server.baseURL + "/switchboard")
            .header("selrofen-appid", appID).header("selrofen-auth-token", token).build(), object : okhttp3.WebSocketListener() {})

        val manager = app.getSystemService(NotificationManager::class.java)
        idleUntil { shadowOf(manager).activeNotifications.any { it.tag == "LoggedOutNotification" } }
        val notification = shadowOf(manager).activeNotifications.single { it.tag == "LoggedOutNotification" }.notification
        val restart = shadowOf(notification.actions.single().actionIntent)
        assertTrue(restart.isBroadcast)
        deliver(restart.savedIntent)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, started.component?.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // The cleared task's launcher logs the user in again and shows the main screen: the notification is gone.
        signedIn.endActivities()
        val main = signedIn.follow(Robolectric.buildActivity(DashboardActivity::class.java, started).setup().get())
        assertEquals(DashboardListActivity::class.java, main.javaClass)
        idleUntil { shadowOf(manager).activeNotifications.none { it.tag == "LoggedOutNotification" } }
    }
}
