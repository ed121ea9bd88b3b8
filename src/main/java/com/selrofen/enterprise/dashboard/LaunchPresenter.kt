/*
 * Runs the launch-screen start-up work on a background thread and publishes each step as a
 * LaunchState through a BehaviorSubject. The steps run in order: app initialization, a database
 * check, session restore, the SSO logout flag, migrations, then the user and convo caches. An
 * attached view gets those states on the main thread and finishes if the stream errors. The latest
 * state is saved to and restored from a Bundle, so a recreated screen resumes with the same text,
 * failure flag or redirect intent. A run ends by emitting either a redirect intent or a failed
 * state, and either one stops later calls from starting another thread.
 */
package com.selrofen.enterprise.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.StringRes
import com.lanbetro.db.MigrationHelper
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import com.selrofen.enterprise.registration.AuthenticationActivity
import com.selrofen.enterprise.registration.RegistrationActivity
import com.selrofen.util.disposeBy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class LaunchPresenter(
    private val context: Context,
    private val activityIntent: Intent?
) : BasePresenter<LaunchPresenter.View>() {

    /**
     * Holds the latest state so that a view attached late, or onSaveInstance, still sees it. The
     * loading thread feeds it, and onRestoreInstance seeds it.
     */
    private val statePublisher = BehaviorSubject.create<LaunchState>()
    /**
     * Only this presenter sets it and nothing here clears it, so one presenter instance starts at
     * most one loading thread.
     */
    private var taskThread: Thread? = null

    interface View : BaseView {
        fun updateState(state: LaunchState)

        fun finish()
    }

    /**
     * Parcelable so it can go into the saved-instance Bundle. A true loadingFailed or a non-null
     * redirectIntent marks loading as finished for startLoadingThread.
     */
    @Parcelize
    data class LaunchState(
        val loadingText: String = "",
        val loadingFailed: Boolean = false,
        val redirectIntent: Intent? = null
    ) : Parcelable

    override fun attachView(view: View) {
        super.attachView(view)
        // States come from the loading thread but are observed on the main thread. Because the
        // source is a BehaviorSubject, the newest state is replayed to the view as soon as it
        // attaches.
        val disposable = statePublisher.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { state ->
                    this.view?.updateState(state)
                },
                { e ->
                    Timber.e(e)
                    this.view?.finish()
                }
            )

        // Handing the subscription to activeUIBag ties its disposal to the base presenter's other
        // UI subscriptions.
        disposable.disposeBy(activeUIBag)
    }

    fun onSaveInstance(bundle: Bundle) {
        Timber.d("Saving launch state instance")
        // Nothing is written if no state has been emitted yet.
        statePublisher.value?.let {
            bundle.putParcelable(BUNDLE_LAUNCH_STATE, it)
        }
    }

    fun onRestoreInstance(bundle: Bundle) {
        Timber.d("Restoring launch state instance")
        // With no saved state, the default LaunchState has empty text, no failure and no redirect,
        // so a later startLoadingThread call still runs.
        val state = bundle.getParcelable<LaunchState>(BUNDLE_LAUNCH_STATE)
            ?: LaunchState()
        statePublisher.onNext(state)
    }

    @Suppress("SpreadOperator")
    fun startLoadingThread(returnClass: Class<*>, returnBundle: Bundle) {
        val currentState = statePublisher.value
        // A state that already failed or holds a redirect, whether current or restored, means
        // loading is done, so no thread is started.
        if (statePublisher.hasValue() && (currentState?.loadingFailed == true || currentState?.redirectIntent != null)) {
            Timber.i("Avoiding creating a new task thread. Already finish loading everything.")
            return
        }

        if (taskThread != null) {
            Timber.i("Avoiding creating a new task thread. Already have one running.")
            return
        }

        taskThread = Thread {
            Timber.i("Initializing app")
            try {
                val app = context.applicationContext as App
                if (!app.isInitialized) {
                    emitLoadingText(R.string.launch_status_app)
                    app.initializeApplication()
                }
                // Without a database, a return target that is already the onboarding or
                // registration screen is resumed with its bundle. Any other target is sent to
                // registration and carries the launch intent's extras.
                if (!SelrofenDBAdapter.doesDBExist(context)) {
                    if (listOf(
                            NewOnboardingActivity::class.java,
                            RegistrationActivity::class.java
                        ).contains(
                            returnClass
                        )
                    ) {
                        Timber.i("Routing back to in progress registration flow")
                        routeIntoApp(returnClass, returnBundle)
                    } else {
                        Timber.i("Database does not exist, launching registration")
                        val intent =
                            RegistrationActivity.getIntent(context).apply {
                                activityIntent?.extras?.let {
                                    putExtras(it)
                                }
                            }
                        emitRedirectApp(intent)
                    }
                    return@Thread
                }

                val sessionManager = App.getAppContext().sessionManager
                emitLoadingText(R.string.launch_status_logging_in)
                // A cached session is only tried when not logged in. The check below covers both a
                // missing cache and a restore that still leaves the user logged out.
                if (!sessionManager.isLoggedIn && sessionManager.isSessionCached) {
                    Timber.i("Attempting to log in")
                    sessionManager.restoreCachedSession()
                }

                if (!sessionManager.isLoggedIn) {
                    Timber.i("Unable to log in, launching auth screen")
                    emitRedirectApp(
                        AuthenticationActivity.getLoginIntent(
                            context,
                            DashboardListActivity::class.java,
                            activityIntent?.extras
                        )
                    )
                    return@Thread
                }

                val sharedPreferences =
                    SharedPreferencesHelper.getSharedPreferences(context, "sso")
                // A stored SSO logout flag forces the login screen even when a session is active.
                if (sharedPreferences.getBoolean(
                        "ssoLogout",
                        false
                    )
                ) {
                    Timber.i("User did SSO logout, launching auth screen")
                    emitRedirectApp(
                        AuthenticationActivity.getLoginIntent(
                            context,
                            DashboardListActivity::class.java,
                            activityIntent?.extras
                        )
                    )
                    return@Thread
                }

                Timber.i("Checking for migrations")
                if (MigrationHelper.needsMigration(context)) {
                    emitLoadingText(R.string.launch_status_migrations)
                    Timber.i("Running migrations")
                    MigrationHelper.performMigrations(context)
                }

                Timber.i("Loading user cache")
                emitLoadingText(R.string.launch_status_users)
                SelrofenUser.getUserCacheList(true)

                Timber.i("Loading convo cache")
                emitLoadingText(R.string.launch_status_convos)
                if (!ConvoRepository.isInitialized()) {
                    // blockingAwait holds this thread until the refresh completes, so routing
                    // happens only after convos load. A refresh error is thrown into the catch
                    // below.
                    App.getAppContext().convoRepository.refreshFromDatabase().blockingAwait()
                }

                Timber.i("Routing to app")
                routeIntoApp(returnClass, returnBundle)
            } catch (e: Exception) {
                SelrofenBugReporter.report(e)
                Timber.e(e)
                emitLoadingFailed()
            }
        }.apply { start() }
    }

    private fun routeIntoApp(clazz: Class<*>, bundle: Bundle) {
        val intent =
            Intent(context, clazz).apply {
                putExtras(bundle)
            }
        emitRedirectApp(intent)
    }

    private fun emitLoadingText(@StringRes loadingRes: Int) {
        // Each step emits a fresh state, so loadingFailed and redirectIntent go back to their
        // defaults.
        statePublisher.onNext(LaunchState(loadingText = context.getString(loadingRes)))
    }

    private fun emitLoadingFailed() {
        statePublisher.onNext(
            LaunchState(
                loadingText = context.getString(R.string.launch_status_error),
                loadingFailed = true
            )
        )
    }

    private fun emitRedirectApp(intent: Intent) {
        statePublisher.onNext(
            LaunchState(
                loadingText = statePublisher.value?.loadingText.orEmpty(),
                redirectIntent = intent
            )
        )
    }

    companion object {
        private const val BUNDLE_LAUNCH_STATE = "bundle_launch_state"
    }
}
