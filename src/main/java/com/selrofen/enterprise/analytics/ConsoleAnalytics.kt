/*
 * Writes analytics calls to the log through Timber and sends nothing over the network. Surveys,
 * ratings and activity changes are turned into a single text line and passed through logEvent,
 * which logs only the event text and ignores metaInfo. startTrackedEvent and stopTrackedEvent
 * share durationEvents, so a duration is logged only when a stop follows a start for the same
 * event name.
 */
package com.selrofen.enterprise.analytics

import android.app.Activity
import com.selrofen.analytics.Analytics
import com.selrofen.enterprise.App
import java.util.HashMap
import timber.log.Timber

/**
 * Analytics implementation to output events to Logcat console
 */
class ConsoleAnalytics : Analytics {
    init {
        Timber.d("Initializing Console Analytics")
    }

    /**
     * Start times keyed by event name; starting the same name twice overwrites the first time, and
     * a stop with no stored start logs nothing.
     */
    private val durationEvents = HashMap<String, Long>()

    override fun isEnabled(): Boolean {
        return true
    }

    override fun logEvent(event: String, metaInfo: HashMap<String, String>?) {
        Timber.tag(this::class.java.simpleName).i(event)
    }

    override fun submitSurvey(surveyID: String, responseID: String, checkedResponses: List<Int>, vararg openResponses: String) {
        logEvent("surveyID = $surveyID, responseID = $responseID, checkedResponses = ${checkedResponses.joinToString(",")}, openResponses: ${openResponses.joinToString(",")}")
    }

    override fun manualRating(widgetID: String, rating: Int) {
        logEvent("widgetID = $widgetID, rating = $rating")
    }

    override fun startTrackedEvent(event: String) {
        val startTime = App.appContext.appClock.currentTime
        durationEvents[event] = startTime
        Timber.i("$event, startTime = $startTime")
    }

    override fun stopTrackedEvent(event: String) {
        val endTime = App.appContext.appClock.currentTime
        val startTime = durationEvents[event]

        if (startTime != null) {
            // Start at 1000 and stop at 1250 logs duration = 250.0 in clock units; the entry is
            // then removed, so a second stop logs nothing.
            val duration = (endTime - startTime).toDouble()
            Timber.i("$event, duration = $duration")
            durationEvents.remove(event)
        }
    }

    override fun onActivityStart(activity: Activity) {
        logEvent("Activity started: ${activity.javaClass.simpleName}")
    }

    override fun onActivityStop(activity: Activity) {
        logEvent("Activity stopped: ${activity.javaClass.simpleName}")
    }
}
