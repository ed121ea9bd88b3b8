package com.selrofen.analytics

import android.app.Activity

/**
 * Backend contract; every method except isEnabled is only called through SelrofenAnalytics when
 * isEnabled returns true.
 */
interface Analytics {
    fun isEnabled(): Boolean
    fun logEvent(event: String, metaInfo: HashMap<String, String>? = null)
    fun submitSurvey(surveyID: String, responseID: String, checkedResponses: List<Int>, vararg openResponses: String)
    fun manualRating(widgetID: String, rating: Int)
    fun startTrackedEvent(event: String)
    fun stopTrackedEvent(event: String)
    fun onActivityStart(activity: Activity)
    fun onActivityStop(activity: Activity)
}
