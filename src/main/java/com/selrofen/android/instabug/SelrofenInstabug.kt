/*
 * Provides static bug-reporter entry points that do nothing: initialization only logs that it is
 * ignored, and the private-view and theme calls discard their arguments.
 */
package com.selrofen.android.instabug

import android.app.Application
import android.view.View

import timber.log.Timber

object SelrofenInstabug {

    @JvmStatic
    fun initialize(application: Application, apiKey: String, enabled: Boolean) {
        Timber.i("Ignoring Instabug initialization")
    }

    @JvmStatic
    fun addPrivateViews(vararg views: View) {
    }

    @JvmStatic
    fun removePrivateViews(vararg views: View) {
    }

    @JvmStatic
    fun updateTheme(useDarkTheme: Boolean, accentColor: Int) {
    }
}
