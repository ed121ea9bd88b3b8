/*
 * Diagnostic screen that writes four sections into text views: session details, stored
 * registration values, exported network config and preference entries. In the production variant,
 * onCreate reports a warning and closes the screen. onStart subscribes to the app event bus and
 * refreshes every section; onStop unsubscribes. Config events therefore reach the screen only
 * while it is started. A config event refreshes just the server and network sections, on the UI
 * thread.
 */
package com.selrofen.enterprise.settings

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.InvalidSessionActivity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.session.SessionManager
import org.greenrobot.eventbus.Subscribe

class AppInfoActivity : InvalidSessionActivity() {
    private val sessionManager: SessionManager by lazy {
        App.appContext.sessionManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            title = getString(R.string.pref_title_view_app_info)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        // Runs after the toolbar setup, so production builds report a WARNING and then close the
        // screen.
        if (BuildUtils.isProductionVariant()) {
            SelrofenBugReporter.report(Exception("User launched info screen in prod"), Severity.WARNING)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // finish() returns Unit, so let turns the result into true to mark the Up press as
            // handled.
            android.R.id.home -> finish().let { true }
            else              -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        App.subscribe(this)
        // Refreshing on every start picks up changes made while the screen was stopped and not
        // receiving events.
        refreshAllInfo()
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    private fun refreshAllInfo() {
        refreshSessionInfo()
        refreshServerInfo()
        refreshNetworkInfo()
        refreshPreferencesInfo()
    }

    private fun refreshSessionInfo() {
        // isLoggedIn being true is taken to mean activeSession is non-null; the !! below throws
        // otherwise. The last line is written without a trailing newline.
        if (sessionManager.isLoggedIn) {
            val sessionInfo = findViewById<TextView>(R.id.sessionInfoContent)
            sessionInfo.text = buildString {
                val activeSession = sessionManager.activeSession!!
                append("Username: ${activeSession.username}").appendln()
                append("Username Hash: ${activeSession.usernameHash}").appendln()
                append("App ID Hash: ${activeSession.appID}").appendln()
                append("Device ID: ${activeSession.deviceID}").appendln()
                append("Correlation ID: ${activeSession.sessionID}").appendln()
                append("Network Name: ${activeSession.settings.networkName}").appendln()
                append("Network Code: ${activeSession.settings.networkID}")
            }
        } else {
            findViewById<TextView>(R.id.sessionInfoContent).text = "Not logged in"
        }
    }

    private fun refreshServerInfo() {
        // Registration prefs are listed only when a device config exists. Each entry becomes an
        // indented "key: value" line in the map's iteration order. An empty prefs file yields
        // empty text.
        if (SelrofenCore.getDeviceConfig().exists()) {
            val registrationPrefs = SharedPreferencesHelper.getSharedPreferences(this, "registration.prefs")
            val deviceConfig = findViewById<TextView>(R.id.serverConfigContent)
            deviceConfig.text = buildString {
                registrationPrefs.all
                    .forEach { (key, value) ->
                        append("  $key: $value").appendln()
                    }
            }
        } else {
            findViewById<TextView>(R.id.serverConfigContent).text = "N/A"
        }
    }

    private fun refreshNetworkInfo() {
        val networkConfig = findViewById<TextView>(R.id.networkConfigContent)
        networkConfig.text = SelrofenConfig.exportConfig(3)
    }

    private fun refreshPreferencesInfo() {
        val preferencesView = findViewById<TextView>(R.id.preferenceConfigContent)
        preferencesView.text = buildString {
            // Default preferences come first, then the sso file, with no separator between the two
            // sets.
            listOf(
                SharedPreferencesHelper.getDefaultSharedPreferences(this@AppInfoActivity),
                SharedPreferencesHelper.getSharedPreferences(this@AppInfoActivity, "sso")
            )
                .forEach { prefs ->
                    prefs.all.forEach { (key, value) ->
                        append("  $key: $value").appendln()
                    }
                }
        }
    }

    @Subscribe
    internal fun onAppConfigEvent(event: SelrofenConfig.Event) {
        // The handler may run off the main thread, so view updates are posted to the UI thread.
        // Session and preference sections are left as they are.
        runOnUiThread {
            refreshServerInfo()
            refreshNetworkInfo()
        }
    }

}
