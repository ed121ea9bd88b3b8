/*
 * Base fragment that gives every screen the same lifecycle plumbing, delegating dialog, progress
 * and crash UI to the hosting BaseActivity. In onCreate it may mark screenshots disabled and set
 * FLAG_SECURE on the host window, then hands any saved bundle to restoreState. While the view is
 * at least STARTED it collects actionFlow, sending BaseAction values to onBaseAction and all
 * others to onAction. The toolbar menu is built lazily in onResume, and later changes are
 * requested through invalidateToolbarMenu; two private flags coordinate the two paths. activeUIBag
 * is replaced in onStart and disposed in onStop.
 */
package com.selrofen.enterprise.base

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.lanbetro.config.SelrofenConfig
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.helpers.PermissionManager
import com.selrofen.enterprise.views.BannerManager

import io.reactivex.rxjava3.disposables.CompositeDisposable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Hosts must be BaseActivity instances because onAttach throws otherwise, so the unchecked casts
 * to BaseActivity below hold whenever activity is non-null.
 */
abstract class BaseFragment : Fragment(), BaseView, UserProfileDialogFragment.ProfileDialogCallback, BaseActionObserver {

    /**
     * Resources need an attached fragment, so the first read must happen after attach; the value
     * is then cached for the fragment's lifetime.
     */
    val isTablet: Boolean by lazy {
        resources.getBoolean(R.bool.isTablet)
    }
    var menu: Menu? = null
    /**
     * After onStop the bag is disposed, and a disposed CompositeDisposable disposes anything added
     * to it at once, so subscriptions added between onStop and the next onStart never stay active.
     */
    var activeUIBag = CompositeDisposable()
        private set

    /**
     * Built once, on first access: it attaches whatever view exists at that moment (null before
     * onCreateView) and observes the fragment lifecycle, not viewLifecycleOwner.
     */
    val bannerManager: BannerManager by lazy {
        BannerManager().also { bannerManager: BannerManager ->
            bannerManager.attachView(view)
            lifecycle.addObserver(bannerManager)
        }
    }

    /**
     * Only a real change triggers invalidateToolbarMenu; when switching to false that call returns
     * early, and when switching to true it marks a refresh pending, which onResume then applies.
     */
    var hasToolbarMenu = false
        set(value) {
            if (field != value) {
                field = value
                invalidateToolbarMenu()
            }
        }

    /**
     * Set once the toolbar menu has been cleared and inflated; onResume rebuilds the menu until
     * this is true or while the menu is empty.
     */
    private var toolbarMenuInitialized = false
    /**
     * A pending refresh flag that also coalesces repeated invalidateToolbarMenu calls into a
     * single onPrepareToolbarOptionsMenu call.
     */
    private var toolbarMenuNeedRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Disable screenshots when the media permission or file support is missing
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // For example, API 33 checks READ_MEDIA_IMAGES and API 30 checks
            // READ_EXTERNAL_STORAGE; on API 34 and above this whole check is skipped.
            val permission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                READ_MEDIA_IMAGES
            } else {
                READ_EXTERNAL_STORAGE
            }
            val hasPermission = PermissionManager.hasPermission(requireContext(), permission)
            val areFilesEnabled = SelrofenConfig.areFilesEnabled()
            if (!hasPermission || !areFilesEnabled) {
                Timber.d("Disabling screenshots because we no longer have permission")
                // Records the disabled state through PreferenceUtil, which the check just below
                // then reads back.
                PreferenceUtil.setScreenshotsDisabled(requireContext())
            }
        }

        // Only disable screenshots if the individual activity does not enable screenshots
        if (PreferenceUtil.areScreenshotsDisabled(requireContext())) {
            val activity: BaseActivity? = activity as? BaseActivity
            // FLAG_SECURE is set here but never cleared in this class, so it stays on the host
            // window after this fragment leaves.
            if (activity == null || !activity.enableScreenshots) {
                this.activity?.window?.setFlags(
                    FLAG_SECURE,
                    FLAG_SECURE
                )
            }
        }

        // restoreState receives the whole saved bundle, including the Fragment's own entries, not
        // only the keys written by saveState.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
    }

    /**
     * Used to save the state of the fragment
     */
    open fun saveState(): Bundle = Bundle()

    /**
     * Used to restore the state of the fragment
     */
    open fun restoreState(bundle: Bundle) {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putAll merges the subclass keys straight into the fragment's outState, so a key that
        // matches an existing entry overwrites it.
        outState.putAll(saveState())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only set through the standard options-menu callback; the toolbar menu built in
        // recreateToolbarOptionsMenu is not stored here.
        this.menu = menu
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context !is BaseActivity) {
            throw IllegalStateException("Can only attach BaseFragment to BaseActivity")
        }
    }

    override fun onStart() {
        super.onStart()
        activeUIBag.dispose()
        // A disposed CompositeDisposable cannot be reused, so a fresh bag is needed for each
        // started period.
        activeUIBag = CompositeDisposable()
    }

    override fun onStop() {
        super.onStop()
        activeUIBag.dispose()
    }

    override fun clearError() {
    }

    override fun onProfileDialogDismissed(changeMade: Boolean, serverIDHash: String) {
        // don't need to do anything here by default
    }

    open fun onCreateToolbarOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // subclasses override this for menu related stuff
    }

    open fun onPrepareToolbarOptionsMenu(menu: Menu) {
        // subclasses override this for menu related stuff
    }

    open fun onToolbarOptionsItemSelected(menuItem: MenuItem): Boolean {
        // subclasses override this for menu related stuff
        return false
    }

    fun startActivityForResult(intent: Intent, requestCode: Int, bypassReAuth: Boolean) {
        if (activity is ValidSessionActivity) {
            // The static flag is only set when the host is a ValidSessionActivity, and it keeps
            // this value after the launch.
            ValidSessionActivity.bypassReauthentication = bypassReAuth
        }

        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Sets common Actions handling for user action from external Observables.
     * Actions published to the Flow will be processed on the UI thread and will enforce
     * lifecycle awareness
     */

    open override val actionFlow: Flow<Action>? get() = super.actionFlow

    /**
     * Overrides must call super so the default handling in BaseActionObserver still runs.
     */
    @CallSuper
    open override fun onAction(action: Action) {
        super.onAction(action)
    }

    internal fun onBaseAction(action: BaseAction) {
        // Actions carry string resource ids, and each branch resolves them with getString before
        // calling the matching view method, so this needs an attached fragment.
        when (action) {
            is BaseAction.ClearError -> clearError()
            is BaseAction.DismissAlertDialog -> dismissAlertDialog()
            is BaseAction.DismissKeyboard -> dismissKeyboard()
            is BaseAction.ShowAlertDialog -> {
                showAlertDialog(
                    getString(action.title),
                    getString(action.message),
                    action.modal,
                    action.positiveText,
                    action.positiveClickListener,
                    action.negativeText,
                    action.negativeClickListener,
                    action.neutralText,
                    action.neutralClickListener
                )
            }

            is BaseAction.ShowCrashDialog -> showCrashDialog(getString(action.exceptionLog))
            is BaseAction.ShowError -> showError(getString(action.error))
            is BaseAction.ShowToast -> showToast(
                getString(action.toastMessage),
                action.duration
            )

            is ProgressAwareActions.DismissProgressDialog ->
                dismissProgressDialog()

            is ProgressAwareActions.ShowProgressDialog ->
                action.message?.let {
                    showProgressDialog(getString(it))
                } ?: run {
                    // A null message selects the no-argument showProgressDialog instead of
                    // resolving a resource.
                    showProgressDialog()
                }
        }
    }

    /**
     * Sets lifecycle aware observation on View.onViewCreated
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The scope belongs to viewLifecycleOwner, so collection ends when the view is destroyed;
        // repeatOnLifecycle cancels on stop and collects again on each start, so a cold flow is
        // replayed from its beginning every time.
        actionFlow?.let { uiFlow ->
            viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    uiFlow.collect {
                        when (it) {
                            is BaseAction -> onBaseAction(it)
                            else ->
                                onAction(it)
                        }
                    }
                }
            }
        }
    }

    // Alert Dialog Functions
    fun alertDialogSelrofenUpgrade() {
        // Dismisses the dialog first, then opens the URL from the string resource with
        // ACTION_VIEW.
        val positiveClickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
            val lanbeTroProPurchase = Uri.parse(getString(R.string.selrofen_pro_url))
            startActivity(Intent(Intent.ACTION_VIEW, lanbeTroProPurchase))
        }

        val negativeClickListener = DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }

        val title = getString(R.string.dialog_title_did_you_know)
        val message = getString(R.string.msg_selrofen_pro_upgrade)
        val positiveText = getString(R.string.button_explore_pro)
        val negativeText = getString(R.string.dialog_button_cancel)

        // modal is false here, unlike showAlert's default of true.
        showAlert(
            title,
            message,
            false,
            positiveText,
            positiveClickListener,
            negativeText,
            negativeClickListener
        )
    }

    protected fun setActivityToolbar(toolbar: Toolbar): ActionBar? {
        val activity = activity as? BaseActivity
        // Returns null and leaves the toolbar unset when no BaseActivity is attached.
        if (activity == null) return null
        activity.setSupportActionBar(toolbar)
        return activity.supportActionBar
    }

    open fun onBackPressed(): Boolean {
        // any() stops at the first child that consumes the press, and children that are not
        // BaseFragment are skipped; children are asked before this fragment's own back stack is
        // popped.
        val hasChildBackPressed = childFragmentManager.fragments.any { (it as? BaseFragment)?.onBackPressed() == true }
        if (hasChildBackPressed) return true

        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        // False tells the caller that nothing here handled the press.
        return false
    }

    override fun showCrashDialog(exceptionLog: String) {
        val activity = activity
        if (activity != null) {
            (activity as BaseActivity).showCrashDialog(exceptionLog)
        }
    }

    /**
     * Shows an AlertDialog through the hosting activity
     */
    @JvmOverloads
    fun showAlert(title: String, message: String, modal: Boolean = true, positiveText: String? = null, positiveClickListener: DialogInterface.OnClickListener? = null, negativeText: String? = null, negativeClickListener: DialogInterface.OnClickListener? = null, neutralText: String? = null, neutralClickListener: DialogInterface.OnClickListener? = null) {
        showAlertDialog(title, message, modal, positiveText, positiveClickListener, negativeText, negativeClickListener, neutralText, neutralClickListener)
    }

    override fun showAlertDialog(title: String, message: String, modal: Boolean, positiveText: CharSequence?, positiveClickListener: DialogInterface.OnClickListener?, negativeText: CharSequence?, negativeClickListener: DialogInterface.OnClickListener?, neutralText: CharSequence?, neutralClickListener: DialogInterface.OnClickListener?) {
        // The nullable cast turns a detached fragment into a no-op instead of a crash.
        val activity = activity as BaseActivity?
        activity?.showAlertDialog(title, message, modal, positiveText, positiveClickListener, negativeText, negativeClickListener, neutralText, neutralClickListener)
    }

    override fun dismissAlertDialog() {
        val activity = activity as BaseActivity?
        activity?.dismissAlertDialog()
    }

    override fun showProgressDialog(message: String?) {
        (activity as BaseActivity?)?.showProgressDialog(message)
    }

    override fun dismissProgressDialog() {
        (activity as BaseActivity?)?.dismissProgressDialog()
    }

    override fun showError(errorMessage: String) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(toastMessage: String, duration: Int) {
        Toast.makeText(context, toastMessage, duration).show()
    }

    /**
     * Removes keyboard from view
     */
    override fun dismissKeyboard() {
        // Nothing is hidden when no view holds focus, because the keyboard is closed through the
        // focused view's window token.
        if (activity?.getCurrentFocus() != null) {
            val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(activity?.getCurrentFocus()?.windowToken, 0)
        }
    }

    /**
     * Updates the toolbar title
     *
     * @param titleResId The id to lookup the string for the title
     */
    fun setToolbarTitle(@StringRes titleResId: Int) {
        val title = this.getString(titleResId)
        setToolbarTitle(title)
    }

    /**
     * Updates the toolbar title
     *
     * @param title A string for the new title to place in the toolbar
     */
    fun setToolbarTitle(title: String) {
        val activity = (activity as? BaseActivity)
        // The second argument is true when this fragment is the activity's
        // secondaryToolbarController.
        activity?.setToolbarTitle(title, this == activity.secondaryToolbarController)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        view?.run {
            // Raise the view above the others while it slides over them
            if (nextAnim == R.anim.slide_in_over_from_the_right || nextAnim == R.anim.slide_out_over_to_the_right) {
                ViewCompat.setTranslationZ(this, 1f)
            } else {
                ViewCompat.setTranslationZ(this, 0f)
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onResume() {
        super.onResume()

        if (hasToolbarMenu) {
            view?.let { view ->
                view.findViewById<Toolbar>(com.selrofen.pro.R.id.toolbar)?.let { toolbar ->
                    if (toolbar.menu.size() <= 0 || !toolbarMenuInitialized) {
                        recreateToolbarOptionsMenu(toolbar)
                    }
                    if (toolbarMenuInitialized && toolbarMenuNeedRefresh) {
                        refreshToolbarOptionMenu(toolbar)
                    }
                }
            }
        }
    }

    private fun recreateToolbarOptionsMenu(toolbar: Toolbar) {
        // Clearing first keeps repeated rebuilds from duplicating items.
        toolbar.menu.clear()
        // Set before the early returns, so a missing activity leaves an empty menu that is marked
        // initialized; the size check in onResume retries it later.
        toolbarMenuInitialized = true

        val activity = this.activity ?: return
        val menuInflater = activity.menuInflater ?: return
        onCreateToolbarOptionsMenu(toolbar.menu, menuInflater)
        toolbar.setOnMenuItemClickListener { menuItem ->
            onToolbarOptionsItemSelected(menuItem)
        }
    }

    private fun refreshToolbarOptionMenu(toolbar: Toolbar) {
        // Cleared before the callback, so an invalidateToolbarMenu call made from
        // onPrepareToolbarOptionsMenu schedules a new refresh instead of being dropped.
        toolbarMenuNeedRefresh = false
        onPrepareToolbarOptionsMenu(toolbar.menu)
    }

    fun invalidateToolbarMenu() {
        if (!hasToolbarMenu || toolbarMenuNeedRefresh) return

        toolbarMenuNeedRefresh = true

        // When the fragment is not initialized, attached, visible and resumed, the pending flag
        // stays set and the next onResume applies the refresh.
        if (!(toolbarMenuInitialized && isAdded && !isHidden && isResumed)) return

        // Posting to the view's queue defers the refresh until after the current message;
        // runOnUiThread then runs it at once because the post already runs on the main thread.
        view?.post(Runnable {
            activity?.runOnUiThread {
                view?.findViewById<Toolbar>(com.selrofen.pro.R.id.toolbar)?.let { toolbar ->
                    refreshToolbarOptionMenu(toolbar)
                }
            }
        })
    }

    protected fun runOnUiReadyThread(callback: () -> Unit) {
        activity?.let { fragmentActivity ->
            fragmentActivity.runOnUiThread {
                // State is checked when the callback runs, not when it is queued, because
                // runOnUiThread posts the callback when called off the main thread.
                if (isResumed && isAdded && !isDetached && !isRemoving) {
                    callback()
                } else {
                    Timber.d("Skipped calling callback on the UI thread since it not ready!")
                }
            }
        } ?: run {
            Timber.d("Skipped calling callback on the UI thread since activity is null!")
        }
    }
}
