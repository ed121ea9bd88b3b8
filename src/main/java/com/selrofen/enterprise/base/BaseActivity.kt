/*
 * Abstract base activity for the app's screens. In onCreate it applies the theme and orientation
 * lock before super.onCreate, sends the user to DashboardActivity when the App isn't initialized,
 * decides whether FLAG_SECURE blocks screenshots, and shows a crash dialog while a crash file
 * exists. It tracks at most one alert and one progress dialog fragment, and keeps a
 * CompositeDisposable (activeUIBag) that is replaced on each onStart and disposed on onStop, so
 * subscriptions added to it live only while the screen is started. Subclasses tune behaviour
 * through open flags and the saveState/restoreState pair, which is bridged to the instance-state
 * bundle. An optional secondary toolbar gets its own menu, built and prepared together with the
 * main options panel, and Play Services is checked on start at most once per seven days.
 */
package com.selrofen.enterprise.base

import android.Manifest
import android.app.ActivityManager
import android.app.ProgressDialog
import android.content.DialogInterface.OnClickListener
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.helpers.SharedPreferencesHelper
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrPosition
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.dialog.AlertDialogFragment
import com.selrofen.enterprise.base.dialog.ProgressDialogFragment
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.dialog.CrashAlertDialogFragment
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.settings.ThemeManager
import com.selrofen.enterprise.util.PackageManagerUtil
import com.selrofen.enterprise.util.UncaughtCrashHandler
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.PermissionManager
import com.selrofen.enterprise.util.signIntent
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(), BaseView, UserProfileDialogFragment.ProfileDialogCallback {

    companion object {
        // Whether the tapjacking warning has been disabled for this session
        @JvmStatic
        var SESSION_DISABLE_TAPJACKING_WARNING = false

        /**
         * Seven days in milliseconds (604,800,000); checkIfGooglePlayServicesUnavailable skips its
         * check until this much time has passed since the stored timestamp.
         */
        private val GOOGLE_PLAY_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(7)
        /**
         * SharedPreferences key holding the wall-clock millis of the last Play Services check; a
         * missing value reads as 0, so the first start performs the check.
         */
        private const val PREF_LAST_GOOGLE_PLAY_UPDATE_CHECK =
            "lastGooglePlayServicesCheck"

        // This can be any 2 byte integer
        private const val REQUEST_CODE_GOOGLE_PLAY_SERVICES = 2000
    }

    // Determine if we should use the default exit animation
    open val useDefaultExitAnimation: Boolean = false

    // Determine if we should lock this activity's screen orientation
    open val lockOrientation: Boolean = true

    /**
     * Read only when lockOrientation is true on a tablet: true gives SCREEN_ORIENTATION_USER,
     * false locks whatever orientation is current.
     */
    open val enableRotation: Boolean = false

    /**
     * Opt-in for the swipe-back wrapping in setContentView; it only takes effect when this
     * activity is also a ValidSessionActivity, and Slidr is attached only if the user preference
     * allows it.
     */
    open val enableSwipeBack: Boolean = false

    /**
     * When true, FLAG_SECURE is never set, whatever the user's screenshot preference says.
     */
    open val enableScreenshots: Boolean = false

    /**
     * Mirrors the user preference, not the enableScreenshots flag, as computed in onCreate;
     * subclasses can read it but only this class writes it.
     */
    protected var areScreenshotsEnabled = false
        private set
    // /////////////////////////////////////////////////////////////////////////
    // Variables
    // /////////////////////////////////////////////////////////////////////////
    var pendingRecreate = false
        /**
         * Set only by recreate(), and nothing in this class resets it to false.
         */
        private set
    /**
     * The alert currently tracked, so showAlertDialog can dismiss it before showing another and
     * dismissAlertDialog can close it; null when none is tracked.
     */
    var alertDialog: AlertDialogFragment? = null
    /**
     * The progress fragment currently tracked; showProgressDialog reuses it to change the message
     * instead of stacking a second one.
     */
    var progressDialog: ProgressDialogFragment? = null
    /**
     * A disposed CompositeDisposable immediately disposes anything added to it, so subscriptions
     * added between onStop and the next onStart never stay active.
     */
    var activeUIBag = CompositeDisposable()
        private set
    /**
     * When non-null, onCreatePanelMenu and onPreparePanel take over building the options panel and
     * also fill this toolbar's menu.
     */
    private var secondaryToolbar: Toolbar? = null

    /**
     * Evaluated once on first access, which is lockOrientation during onCreate when
     * lockOrientation is true, then cached for this instance.
     */
    val isTablet: Boolean by lazy {
        resources.getBoolean(R.bool.isTablet)
    }

    // /////////////////////////////////////////////////////////////////////////
    // #region Lifecycle
    // /////////////////////////////////////////////////////////////////////////
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set the preferred theme.
        setTheme(ThemeManager.getCurrentTheme().themeRes)

        // Determine if the orientation needs to be locked
        // An activity can either use its own implementatio to lock rotation or define it in the manifest
        lockOrientation()
        // setTheme and requestedOrientation are applied before this call, so the window and any
        // fragments restored by super.onCreate already use them.
        super.onCreate(savedInstanceState)

        // Leave activity if the application is not initialized
        if (!(application as App).isInitialized) {
            // When the App isn't initialized, this instance is abandoned and the dashboard is
            // started with this subclass's Class as returnClass.
            Timber.i("Starting launch activity because app is not initialized")
            val loginIntent = Intent(this, DashboardActivity::class.java)

            // Pass down the appropriate return class and its data to the LaunchActivity
            loginIntent.putExtra("returnClass", javaClass)
            // This activity's launch extras go along as returnBundle, with an empty Bundle in
            // place of null extras.
            val returnBundle = intent?.extras ?: Bundle()
            loginIntent.putExtra("returnBundle", returnBundle)

            signIntent(this, loginIntent)
            startActivity(loginIntent)
            // finish plus return skips everything below, so no screenshot, crash or state-restore
            // step runs for this instance.
            finish()
            return
        }

        // First read of the preference; below API 34 the block that follows may turn it off, which
        // is why it is read again afterwards.
        areScreenshotsEnabled = !PreferenceUtil.areScreenshotsDisabled(this)
        // Only below API 34 (UPSIDE_DOWN_CAKE) is the screenshot preference tied to storage
        // access; the permission checked is READ_MEDIA_IMAGES from API 33 and
        // READ_EXTERNAL_STORAGE before that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val hasExternalStorageAccess = PermissionManager.hasPermission(
                this,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                }
            )
            val areFilesEnabled = SelrofenConfig.areFilesEnabled()
            // Turns the stored preference off if either the permission is missing or files are
            // disabled by config; nothing here turns it back on.
            if (areScreenshotsEnabled && (!hasExternalStorageAccess || !areFilesEnabled)) {
                Timber.i("Disabling screenshots because we no longer have permission")
                PreferenceUtil.setScreenshotsDisabled(this)
            }
        }
        // Check if we should disable screenshots
        areScreenshotsEnabled = !PreferenceUtil.areScreenshotsDisabled(this)
        // FLAG_SECURE is set only when both the activity doesn't opt in and the preference is off;
        // for example enableScreenshots=false with the preference disabled gives a secure window,
        // while enableScreenshots=true never does.
        if (!enableScreenshots && !areScreenshotsEnabled) {
            Timber.d("Setting flag secure")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // Check if the crash file exists
        if (UncaughtCrashHandler.getExceptionFile(this).exists()) {
            // While the exception file from UncaughtCrashHandler exists, each onCreate shows the
            // crash dialog; a copy restored under the same tag by super.onCreate is dismissed
            // first so they don't stack after rotation.
            val tag = CrashAlertDialogFragment::class.simpleName
            var currentDialog = supportFragmentManager.findFragmentByTag(tag)
            (currentDialog as? CrashAlertDialogFragment)?.dismiss()
            // Created without newInstance arguments here, unlike showCrashDialog, which passes the
            // log text in.
            currentDialog = CrashAlertDialogFragment()
            currentDialog.show(supportFragmentManager, tag)
        }

        // Restore the saved state if there state was saved
        if (savedInstanceState != null) {
            // Runs after super.onCreate and gets the whole instance-state bundle, so it sees the
            // keys that saveState added as well as the framework's own.
            restoreState(savedInstanceState)
        }
    }

    /**
     * Inflates the layout itself with no parent so the root view can be changed before it is
     * attached; with a null root, the root element's layout_ attributes are not applied.
     */
    override fun setContentView(layoutResID: Int) {
        val view = LayoutInflater.from(this).inflate(layoutResID, null)

        // Intercept the view if swipe back is enabled.
        if (enableSwipeBack && this is ValidSessionActivity) {
            // The root view is painted with the color behind the theme's windowBackground
            // attribute, giving the content an opaque surface while Slidr moves it.
            view.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    ViewUtil.getAttributeResID(this, R.attr.windowBackground)
                )
            )
            // Slidr is attached only if the user preference enables it, sliding from the left, and
            // edge() limits the gesture to the screen edge when the edge-only preference is set.
            if (PreferenceUtil.useSwipeBackLayout(this)) {
                val builder =
                    SlidrConfig.Builder().position(SlidrPosition.LEFT)
                val config = builder.edge(PreferenceUtil.useSwipeBackEdgeOnly(this)).build()
                Slidr.attach(this, config)
            }
        }
        // Passed on as a View, so the framework does not inflate layoutResID a second time.
        super.setContentView(view)
    }

    /**
     * Hook for subclasses; onSaveInstanceState merges the returned bundle into the saved state,
     * and the empty default adds nothing.
     */
    open fun saveState(): Bundle {
        return Bundle()
    }

    override fun onStart() {
        super.onStart()
        SelrofenAnalytics.onActivityStart(this)
        // Disposing a bag that onStop has already disposed does nothing, so this matters only for
        // the first onStart, where the bag may hold subscriptions added during onCreate.
        activeUIBag.dispose()
        activeUIBag = CompositeDisposable()
        // Runs on every start, but the method returns early unless a week has passed since the
        // last recorded check.
        checkIfGooglePlayServicesUnavailable()
    }

    override fun onStop() {
        super.onStop()
        SelrofenAnalytics.onActivityStop(this)
        // The bag is not replaced here, so it stays disposed until the next onStart creates a
        // fresh one.
        activeUIBag.dispose()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        // isFinishing is true in onPause only when the activity is being closed, so the slide
        // transition applies to exits and not to being covered by another activity.
        if (isFinishing) {
            // Set a custom animation for exiting the page
            if (useDefaultExitAnimation) {
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right)
            }
        }
    }

    override fun recreate() {
        super.recreate()
        // The flag is set on this, the old instance; the instance that replaces it starts with
        // false.
        pendingRecreate = true
    }

    // /////////////////////////////////////////////////////////////////////////
    // #region Life Cycle
    // /////////////////////////////////////////////////////////////////////////
    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The subclass bundle is merged after the framework has written its own state, so a key
        // from saveState overwrites a framework key with the same name.
        outState.putAll(saveState())
    }

    /**
     * Called from onCreate only when a saved bundle exists; the default ignores it.
     */
    open fun restoreState(bundle: Bundle) {}

    /**
     * Call Core's onBackPressed() when no fragments in the back view stack have consumed the event.
     */
    override fun onBackPressed() {
        // Only top-level fragments are visited, in the fragment manager's list order; the first
        // BaseFragment returning true ends the loop and skips the default handling, and other
        // fragment types are passed over.
        for (fragment in supportFragmentManager.fragments) {

            // Allow the fragments to consume the back press event. Do not interfere with other back press functionality.
            if (fragment is BaseFragment && fragment.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    // /////////////////////////////////////////////////////////////////////////
    // #endregion
    // /////////////////////////////////////////////////////////////////////////
    // Set the orientation of the activity
    protected fun lockOrientation() {
        // On a phone the first branch keeps whatever physical orientation the device is held in;
        // on a tablet the choice falls to enableRotation.
        if (lockOrientation) {
            val orientation = if (!isTablet) {
                Timber.i("Setting phone to fixed orientation")
                getScreenOrientation()
            } else if (!isTablet) {
                Timber.i("Setting phone orientation to portrait mode")
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else if (enableRotation) {
                Timber.i("Setting tablet orientation to user mode")
                ActivityInfo.SCREEN_ORIENTATION_USER // Let the user have full control of the rotation
            } else {
                Timber.i("Setting tablet orientation to locked")
                ActivityInfo.SCREEN_ORIENTATION_LOCKED // Lock the current orientation
            }
            // Assigned only when lockOrientation is true, so otherwise the orientation declared in
            // the manifest stands.
            requestedOrientation = orientation
        }
    }

    // Detects the current physical orientation of the device from the display rotation and the
    // screen dimensions, so that it can be kept fixed until the device is physically rotated.
    protected fun getScreenOrientation(): Int {
        // Rotation is measured from the display's natural orientation, so comparing it with the
        // current width and height tells whether that natural orientation is portrait or
        // landscape.
        val rotation =
            windowManager.defaultDisplay.rotation
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        // Natural orientation of the device is portrait
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && screenHeight > screenWidth ||
            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && screenWidth > screenHeight
        ) {
            // Example: a phone held upright reports ROTATION_0 with height 2400 > width 1080 and
            // returns PORTRAIT; the same phone at ROTATION_90 has width > height, still takes this
            // branch, and returns LANDSCAPE.
            when (rotation) {
                Surface.ROTATION_0 -> return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            // Natural orientation of the device is landscape
            when (rotation) {
                // Example: a device at ROTATION_0 with width 1920 > height 1200 fails the first
                // test and lands here with LANDSCAPE; on such devices the 90 and 270 values map to
                // portrait ones.
                Surface.ROTATION_0 -> return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_270 -> return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // #region ViewBaseInterface
    // /////////////////////////////////////////////////////////////////////////
    override fun showCrashDialog(exceptionLog: String) {
        // Unlike the onCreate path, this neither dismisses an existing crash dialog nor clears the
        // file; it shows a new dialog carrying the log text.
        CrashAlertDialogFragment.newInstance(exceptionLog)
            .show(supportFragmentManager, CrashAlertDialogFragment::class.simpleName)
    }

    /**
     * No-op default; showError uses a short toast, so nothing stays on screen to clear.
     */
    override fun clearError() {
        // do nothing
    }

    @JvmOverloads
    fun showAlert(
        title: String,
        message: String,
        modal: Boolean = true,
        positiveText: String? = null,
        positiveClickListener: OnClickListener? = null,
        negativeText: String? = null,
        negativeClickListener: OnClickListener? = null
    ) {
        showAlertDialog(
            title,
            message,
            modal,
            positiveText,
            positiveClickListener,
            negativeText,
            negativeClickListener,
            null,
            null
        )
    }

    /**
     * Keeps one tracked alert: the previous one is dismissed before the new one is shown, and null
     * texts or listeners are simply not applied, leaving whatever AlertDialogFragment uses when
     * they are unset.
     */
    override fun showAlertDialog(
        title: String,
        message: String,
        modal: Boolean,
        positiveText: CharSequence?,
        positiveClickListener: OnClickListener?,
        negativeText: CharSequence?,
        negativeClickListener: OnClickListener?,
        neutralText: CharSequence?,
        neutralClickListener: OnClickListener?
    ) {
        if (alertDialog != null) {
            alertDialog?.dismiss()
        }
        @Suppress("LeakingThis")
        val dialogFragment = AlertDialogFragment.newInstance(title, message, modal)
        if (positiveText != null) {
            dialogFragment.setPositiveButtonText(positiveText)
        }
        if (positiveClickListener != null) {
            dialogFragment.setPositiveButtonListener(positiveClickListener)
        }
        if (negativeText != null) {
            dialogFragment.setNegativeButtonText(negativeText)
        }
        if (negativeClickListener != null) {
            dialogFragment.setNegativeButtonListener(negativeClickListener)
        }
        if (neutralText != null) {
            dialogFragment.setNeutralButtonText(neutralText)
        }
        if (neutralClickListener != null) {
            dialogFragment.setNeutralButtonListener(neutralClickListener)
        }
        // show() commits the fragment asynchronously, but alertDialog is updated right away, so an
        // immediate dismissAlertDialog still targets this dialog.
        dialogFragment.show(supportFragmentManager, "AlertDialogFragment")
        alertDialog = dialogFragment
    }

    /**
     * DialogFragment.dismiss can throw IllegalStateException once state is saved; the exception is
     * swallowed, and because the null assignment is then skipped, alertDialog keeps its reference.
     */
    override fun dismissAlertDialog() {
        try {
            alertDialog?.dismiss()
            alertDialog = null
        } catch (e: Exception) {
        }
    }

    override fun showProgressDialog(message: String?) {
        // If the progress dialog is already displaying, change its text.
        if (progressDialog != null && !message.isNullOrEmpty()) {
            // If the fragment's Dialog isn't created yet, the cast yields null, nothing is updated
            // and the method still returns; a ClassCastException falls through to the replace
            // path. Example: "Loading" then "Saving" updates the text in place, while a null
            // message skips reuse entirely.
            try {
                (progressDialog?.dialog as ProgressDialog?)?.setMessage(message)
                return
            } catch (e: Exception) {
            }
        }

        // If progress dialog is not visible, make a new one.
        progressDialog?.dismiss()

        // Reached when no dialog is tracked, when the message is null or empty, or when the update
        // threw; the old fragment was dismissed just above, so only one stays tracked.
        @Suppress("LeakingThis")
        val progressDialogFragment = ProgressDialogFragment.newInstance(message)
        progressDialogFragment.show(
            supportFragmentManager,
            ProgressDialogFragment::class.simpleName
        )
        progressDialog = progressDialogFragment
    }

    /**
     * Same pattern as dismissAlertDialog: a throw from dismiss leaves progressDialog set.
     */
    override fun dismissProgressDialog() {
        try {
            progressDialog?.dismiss()
            progressDialog = null
        } catch (e: Exception) {
        }
    }

    override fun showError(errorMessage: String) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(toastMessage: String, duration: Int) {
        Toast.makeText(this, toastMessage, duration).show()
    }

    override fun dismissKeyboard() {
        // Hide the keyboard
        val windowToken = currentFocus?.windowToken
        // With no focused view there is no window token, and the keyboard is left as it is.
        if (windowToken != null) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                windowToken,
                0
            )
        }
    }

    /**
     * Forwards the result to top-level BaseFragments only; other fragment types and child
     * fragments are not called from here.
     */
    override fun onProfileDialogDismissed(changeMade: Boolean, serverIDHash: String) {
        supportFragmentManager?.fragments?.forEach {
            if (it is BaseFragment) {
                it.onProfileDialogDismissed(changeMade, serverIDHash)
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // #endregion
    // /////////////////////////////////////////////////////////////////////////
    /**
     * See if the current version of Google Play Services is available and up-to-date. If not, alert the user allowing
     * them to update Google Play Services through Google Play.
     * The check runs on start only if the last check was more than a week ago.
     */
    private fun checkIfGooglePlayServicesUnavailable() {
        val pref =
            SharedPreferencesHelper.getDefaultSharedPreferences(this)
        val lastUpdateTime = pref.getLong(
            PREF_LAST_GOOGLE_PLAY_UPDATE_CHECK,
            0
        )
        // If there hasn't been a Google Play update check in a while, check again
        val now = System.currentTimeMillis()
        // Positive only once now is past the last check plus seven days. Example: last check on
        // day 0 and now on day 5 gives minus 2 days and returns; on day 8 it gives plus 1 day and
        // proceeds; a stored 0 gives a large positive value.
        val timeDiff = now - (lastUpdateTime + GOOGLE_PLAY_UPDATE_INTERVAL)
        if (timeDiff <= 0) {
            return
        }
        // The timestamp is written with a synchronous commit before the check, so the week's wait
        // starts even when the check fails or the user dismisses the dialog.
        pref.edit().putLong(PREF_LAST_GOOGLE_PLAY_UPDATE_CHECK, System.currentTimeMillis())
            .commit()

        // Check if the user has sufficient Google Play services.
        val googleApi = GoogleApiAvailability.getInstance()
        val resultCode = googleApi.isGooglePlayServicesAvailable(applicationContext)

        // Notify the user if there is an issue
        if (resultCode != ConnectionResult.SUCCESS) {
            Timber.e("Google Play Services is unavailable or outdated. Error: $resultCode")
            // Only user-resolvable errors get the library's dialog; getErrorDialog can return
            // null, hence the safe call, and REQUEST_CODE_GOOGLE_PLAY_SERVICES tags its result in
            // onActivityResult.
            if (googleApi.isUserResolvableError(resultCode)) {
                // Show a Google Play Services alert that will lead them to the Google Play Store to download Google Play Services.
                googleApi.getErrorDialog(
                    this,
                    resultCode,
                    REQUEST_CODE_GOOGLE_PLAY_SERVICES
                )?.show()
            } else {
                Timber.e("Google Play Services error cannot be fixed")
            }
        }
    }

    /**
     * The listener is removed from the old toolbar, and the new one routes item clicks first to
     * the activity's onOptionsItemSelected, then to secondaryToolbarController if it has an
     * options menu; passing null drops the secondary toolbar and returns panel handling to the
     * framework.
     */
    protected fun setSecondaryToolbar(toolbar: Toolbar?) {
        secondaryToolbar?.setOnMenuItemClickListener(null)
        toolbar?.setOnMenuItemClickListener { item ->
            if (onOptionsItemSelected(item)) return@setOnMenuItemClickListener true
            val secondaryController = secondaryToolbarController
            secondaryController?.hasOptionsMenu() == true && secondaryController.onOptionsItemSelected(
                item
            )
        }
        secondaryToolbar = toolbar
        // Invalidating makes the framework call onCreatePanelMenu and onPreparePanel again, which
        // fill the new toolbar's menu.
        invalidateOptionsMenu()
    }

    /**
     * Resolves the string resource and delegates; by default the title goes to the support action
     * bar.
     */
    fun setToolbarTitle(title: Int, forSecondaryToolbar: Boolean = false) {
        val titleStr = getString(title)
        setToolbarTitle(titleStr, forSecondaryToolbar)
    }

    fun setToolbarTitle(title: String, forSecondaryToolbar: Boolean = false) {
        if (forSecondaryToolbar) {
            // When no secondary toolbar is set, the title is dropped without any error.
            secondaryToolbar?.title = title
        } else {
            val actionBar = supportActionBar
            actionBar?.title = title
        }
    }

    /**
     * Subclasses return the fragment whose menu belongs on the secondary toolbar; the panel loops
     * skip it, and the null default leaves the secondary menu empty.
     */
    open val secondaryToolbarController: Fragment?
        get() = null

    /**
     * Only when a secondary toolbar exists does this replace the default build: the controller
     * fills the secondary menu, while the activity and every other top-level fragment with
     * hasOptionsMenu fill the main one. The result is true if any of them contributed, for example
     * an activity returning false plus a controller with a menu gives true.
     */
    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            val secondaryToolbar = secondaryToolbar
            if (secondaryToolbar != null) {
                val secondaryMenu = secondaryToolbar.menu
                // Cleared on each rebuild because onCreateOptionsMenu appends items; without it
                // every invalidation would duplicate the secondary items.
                secondaryMenu.clear()
                var createdSecondary: Boolean
                val secondaryController = secondaryToolbarController
                createdSecondary = if (secondaryController != null) {
                    if (secondaryController.hasOptionsMenu()) {
                        secondaryController.onCreateOptionsMenu(secondaryMenu, menuInflater)
                        true
                    } else false
                } else false
                var created = onCreateOptionsMenu(menu)
                created = created or createdSecondary
                for (f in supportFragmentManager.fragments) {
                    // The controller is skipped by identity, so its items appear only on the
                    // secondary toolbar and not in the main menu.
                    if (f !== secondaryController && f.hasOptionsMenu()) {
                        f.onCreateOptionsMenu(menu, menuInflater)
                        created = true
                    }
                }
                return created
            }
        }
        return super.onCreatePanelMenu(featureId, menu)
    }

    /**
     * Mirrors onCreatePanelMenu for the prepare step; the secondary menu is prepared but not
     * cleared here.
     */
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            val secondaryToolbar = secondaryToolbar
            if (secondaryToolbar != null) {
                val secondaryMenu = secondaryToolbar.menu
                val secondaryController = secondaryToolbarController
                val prepared: Boolean = if (secondaryController != null) {
                    if (secondaryController.hasOptionsMenu()) {
                        secondaryController.onPrepareOptionsMenu(secondaryMenu)
                        true
                    } else false
                } else false
                // The activity's result is OR-ed with the controller's, and any other fragment
                // with a menu forces true, so a false from onPrepareOptionsMenu can't hide the
                // panel while fragments contribute.
                var shown = onPrepareOptionsMenu(menu)
                shown = shown or prepared
                for (f in supportFragmentManager.fragments) {
                    if (f !== secondaryController && f.hasOptionsMenu()) {
                        f.onPrepareOptionsMenu(menu)
                        shown = true
                    }
                }
                return shown
            }
        }
        return super.onPreparePanel(featureId, view, menu)
    }

    /**
     * Rename the running Chrome task name. This function is a no-op if the app is not running as a Chrome task.
     *
     * @param newName New title to display in Chrome tab.
     */
    protected fun updateChromeTaskName(newName: String) {
        if (PackageManagerUtil.checkIfRunningOnChromium(this)) {
            // Only the label is given to TaskDescription; when not running on Chromium the method
            // returns without touching the task.
            setTaskDescription(ActivityManager.TaskDescription(newName))
        }
    }
}
