/*
 * Forwards each analytics call to every registered backend in the order they were added, skipping
 * any backend whose isEnabled is false at that moment. use only appends, so a backend passed twice
 * receives each call twice.
 */
package com.selrofen.analytics

import android.app.Activity

object SelrofenAnalytics {
    private val activeAnalytics = ArrayList<Analytics>()

    @JvmStatic
    fun use(vararg analytics: Analytics) {
        activeAnalytics.addAll(analytics)
    }

    @JvmStatic
    fun isEnabled(): Boolean {
        // True on the first enabled backend; false when none are registered.
        for (i in activeAnalytics) {
            if (i.isEnabled()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    @JvmOverloads
    fun logEvent(event: String, metaInfo: HashMap<String, String>? = null) {
        for (i in activeAnalytics) {
            // Checked per call, so a backend may switch on or off between calls.
            if (i.isEnabled()) {
                i.logEvent(event, metaInfo)
            }
        }
    }

    @JvmStatic
    fun submitSurvey(surveyID: String, responseID:
    String, checkedResponses: List<Int>, vararg openResponses: String) {
        for (i in activeAnalytics) {
            if (i.isEnabled()) {
                // The spread passes openResponses on as separate varargs, not as one array.
                i.submitSurvey(surveyID, responseID, checkedResponses, *openResponses)
            }
        }
    }

    @JvmStatic
    fun manualRating(widgetID: String, rating: Int) {
        for (i in activeAnalytics) {
            if (i.isEnabled()) {
                i.manualRating(widgetID, rating)
            }
        }
    }

    @JvmStatic
    fun startTrackedEvent(event: String) {
        for (i in activeAnalytics) {
            if (i.isEnabled()) {
                i.startTrackedEvent(event)
            }
        }
    }

    @JvmStatic
    fun stopTrackedEvent(event: String) {
        for (i in activeAnalytics) {
            if (i.isEnabled()) {
                i.stopTrackedEvent(event)
            }
        }
    }

    @JvmStatic
    fun onActivityStart(activity: Activity) {
        for (i in activeAnalytics) {
            if (i.isEnabled()) {
                i.onActivityStart(activity)
            }
        }
    }

    @JvmStatic
    fun onActivityStop(activity: Activity) {
        // A stop reaches only backends enabled now, even if they were disabled at start.
        for (i in activeAnalytics) {
            if (i.isEnabled()) {
                i.onActivityStop(activity)
            }
        }
    }

}
