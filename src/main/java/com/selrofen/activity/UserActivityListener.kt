/*
 * Callback told when a user's activity changes; the type may be null.
 */
package com.selrofen.activity

interface UserActivityListener {

    fun onUserActivityChanged(userId: String, type: UserActivityType?)

}
