/*
 * Launch screen that shows the splash theme, checks the incoming intent and hands loading to
 * LaunchPresenter, which reports progress back through updateState. onCreate finishes unless the
 * requested return class lies under the application class's package prefix and, when one is named,
 * the intent passes verifyIntent; it also stops on a repeated launcher start or when
 * SelrofenFCMLoginWorker is already running. The presenter is bound to this view only between
 * onResume and onPause, and its state is carried through the instance bundle.
 */
package com.selrofen.enterprise.dashboard

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.SelrofenFCMLoginWorker
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.verifyIntent
import kotlinx.android.synthetic.main.activity_launch.*
import timber.log.Timber

class DashboardActivity : AppCompatActivity(), LaunchPresenter.View {
    private val isTablet: Boolean by lazy { resources.getBoolean(R.bool.isTablet) }

    private val launchPresenter: LaunchPresenter by lazy { LaunchPresenter(this, intent) }

    private fun lockOrientation() {
        // Lock orientation depending on type of device
        requestedOrientation = if (!isTablet) {
            Timber.i("Setting phone orientation to portrait mode")
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Timber.i("Setting tablet orientation to locked")
            ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    /**
     * A failed load leaves the progress bar determinate at zero with the status text shown and
     * skips any redirect; otherwise a non-null redirect intent is started and this screen is
     * closed.
     */
    override fun updateState(state: LaunchPresenter.LaunchState) {
        statusText.text = state.loadingText

        if (state.loadingFailed) {
            progressBar.isIndeterminate = false
            progressBar.progress = 0
            statusText.setVisible(true)

            return
        }

        state.redirectIntent?.let {
            startActivity(it)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Show the splash screen theme while loading
        setTheme(R.style.AppTheme_SplashScreen)

        lockOrientation()

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_launch)

        val intent = intent
        if (intent == null) {
            Timber.e("No Intent found")
            return
        }

        // Package prefix of the application class, for example "com.selrofen.enterprise.App" gives
        // "com.selrofen.enterprise".
        val isInternalIntent = applicationInfo.className.substringBeforeLast(".")

        // An extra that throws on reading finishes the screen; a missing or non-Class value
        // becomes null and falls back to DashboardListActivity.
        val requestedClass = try {
            intent.getSerializableExtra("returnClass") as? Class<*>
        } catch (ex: Exception) {
            Timber.e(ex)
            Timber.e("Finishing launch screen because the return class is not part of the app")
            finish()
            return
        }
        val returnClass = requestedClass ?: DashboardListActivity::class.java

        val returnBundle = intent.getBundleExtra("returnBundle") ?: Bundle()

        // This is a plain name-prefix test: with prefix com.selrofen.enterprise,
        // com.selrofen.enterprise.dashboard.DashboardListActivity passes.
        if (!returnClass.name.startsWith(isInternalIntent)) {
            Timber.e("Finishing launch screen because it was called from an external app")
            finish()
            return
        }

        // verifyIntent is consulted only when the caller named a return class.
        if (requestedClass != null &&
            !verifyIntent(this, intent)
        ) {
            Timber.e("Finishing launch screen because Intent was not verified")
            finish()
            return
        }

        // A launcher MAIN intent arriving when this activity is not the task root closes this
        // extra copy.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action == Intent.ACTION_MAIN
        ) {
            Timber.e("Finishing launch screen because an instance already exists")
            finish()
            return
        }

        if (SelrofenFCMLoginWorker.isRunning) {
            Timber.i("Background init is already in progress, launching Dashboard")
            startActivity(Intent(this, DashboardListActivity::class.java))
            finish()
            return
        }

        // Saved presenter state is restored before loading starts.
        savedInstanceState?.let {
            launchPresenter.onRestoreInstance(it)
        }

        launchPresenter.startLoadingThread(returnClass, returnBundle)
    }

    override fun onResume() {
        super.onResume()
        launchPresenter.attachView(this)
    }

    override fun onPause() {
        super.onPause()
        launchPresenter.detachView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        launchPresenter.onSaveInstance(outState)
    }
}
