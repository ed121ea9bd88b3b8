package com.selrofen.enterprise.calling

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrofen.enterprise.R
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selrofen.enterprise.meetings.dashboard.MeetingsDashboardFragment
import com.selrofen.enterprise.meetings.dashboard.MeetingsDashboardViewModel
import com.selrofen.enterprise.meetings.details.MeetingDetailsFragment
import com.selrofen.enterprise.meetings.join.MeetingIDEntryFragment
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.tap
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * The meetings tab, from the app's start: it lists the account's meetings (the meetings service is the
 * stand-in's), opens one's details and joins it, declines a running one, and refuses an empty meeting id.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingsJobsTest {

    private val app = SignedInApp()

    @After
    fun stop() = app.stop()

    @Test
    fun meetingsTabListsOpensJoinsAndDeclines() {
        val dashboard = openMeetingsTab { email ->
            val now = System.currentTimeMillis()
            app.server.scheduleMeeting("Design review", "lead@example.com", email, now + TimeUnit.HOURS.toMillis(2), now + TimeUnit.HOURS.toMillis(3))
            app.server.scheduleMeeting("Daily standup", "lead@example.com", email, now - TimeUnit.MINUTES.toMillis(5), now + TimeUnit.MINUTES.toMillis(25))
        }
        idleUntil { texts(dashboard).containsAll(listOf("Design review", "Daily standup")) }
        // the list takes the page's room above the join actions, and shows both meetings' cards
        val list = dashboard.findViewById<RecyclerView>(R.id.meeting_list)
        assertTrue(list.height > dashboard.window.decorView.height / 2)
        assertTrue((0 until list.childCount).count { list.getChildAt(it).id == R.id.meeting_card_view_container } == 2)

        // the running meeting's details, and joining it opens the meeting in the browser
        texts(dashboard)
        tap(dashboard.window.decorView, "Daily standup")
        val details = (dashboard as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MeetingDetailsFragment>().single()
        idleUntil { details.view?.let { texts(it) }?.contains("Daily standup") == true }
        click(details.requireView().findViewById(R.id.button_join_meeting))
        val browser = waitForStarted(dashboard)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.contains("Token="))

        // the running meeting: join's options, decline; it leaves the list
        texts(dashboard)
        var running: View = findText(dashboard.window.decorView, "Daily standup")!!
        while (running.id != R.id.meeting_card_view_container) running = running.parent as View
        click(running.findViewById(R.id.button_join_meeting))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, dashboard.getString(R.string.dialog_option_decline))
        // the decline's request is answered and read (its call resumes the view model's work; none is left waiting)
        val meetings = ViewModelProvider(dashboard.supportFragmentManager.fragments
            .filterIsInstance<MeetingsDashboardFragment>().single())[MeetingsDashboardViewModel::class.java]
        idleUntil { meetings.viewModelScope.coroutineContext.job.children.none() }
        dashboard.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.tab_rooms
        dashboard.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meeting_section
        idleUntil { texts(dashboard).contains("Design review") && !texts(dashboard).contains("Daily standup") }
    }

    @Test
    fun joinWithAnEmptyOrWrongMeetingIdIsRefused() {
        val dashboard = openMeetingsTab { }
        click(dashboard.findViewById(R.id.button_join_with_id))
        val entry = (dashboard as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MeetingIDEntryFragment>().single()
        val root = entry.requireView() as ViewGroup
        val id = root.getChildAt(0) as EditText
        val join = root.getChildAt(2) as Button
        assertFalse(join.isEnabled)
        // a blank id typed: join stays disabled; a number enables it, and clearing it disables it again
        id.setText("   ")
        assertFalse(join.isEnabled)
        id.setText("1234567890")
        assertTrue(join.isEnabled)
        id.setText("")
        assertFalse(join.isEnabled)
        assertTrue(entry.isAdded)

        // an id no meeting has: the meetings service answers 404, and the screen says the id is not valid
        id.setText("1234567890")
        click(join)
        val error = root.getChildAt(1) as TextView
        idleUntil { error.visibility == View.VISIBLE }
        assertEquals(dashboard.getString(R.string.invalid_meeting_id_error), error.text.toString())
        assertTrue(entry.isAdded)
    }

    /**
     * Signs in to a network whose admin turned the meetings integration on (the device server configuration points
     * the meetings service at the stand-in), then opens the meetings tab of the main screen.
     */
    private fun openMeetingsTab(schedule: (String) -> Unit): Activity {
        app.start()
        app.server.setPermissions("""{"chimeLauncherIntegrationEnabled": true}""")
        val email = "user${System.nanoTime()}@example.com"
        app.email = email
        schedule(email)
        val dashboard = app.signIn(email)
        dashboard.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meeting_section
        SignedInApp.idle()
        return dashboard
    }


    private fun waitForStarted(activity: Activity): Intent {
        var next: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    private fun texts(activity: Activity): List<String> {
        // as the window lays the screen out, once the main looper has run its frames
        com.selrofen.enterprise.testing.frames()
        return texts(activity.window.decorView)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
