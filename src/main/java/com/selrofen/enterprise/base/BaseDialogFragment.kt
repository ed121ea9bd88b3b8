/*
 * Base for dialog fragments that picks its dialog theme from the current app theme, sizes the
 * window on start by device type and raises its view while a slide-over animation runs. Alerts,
 * crash and progress dialogs are passed to the host activity, which must be a BaseActivity, while
 * errors and toasts are shown here as toasts. After the view is created, actions from actionFlow
 * are collected while the fragment is started; BaseAction values go to onBaseAction, and all other
 * actions go to onAction.
 */
package com.selrofen.enterprise.base

import android.content.Context
import android.content.DialogInterface
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.ThemeManager

import kotlinx.coroutines.launch

abstract class BaseDialogFragment : DialogFragment(), BaseView, BaseActionObserver {

    /**
     * Lazy because resources needs an attached context, so the first read must happen after
     * attach; the value is then cached for the fragment's lifetime.
     */
    val isTablet: Boolean by lazy {
        resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Subclasses override these; onStart reads them.
     */
    open val useFullScreenOnPhone = false
    open val useTabletDialogMinWidth = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it runs in onCreate.
        setStyle(STYLE_NO_FRAME, getDialogThemeRes())
    }

    override fun onStart() {
        super.onStart()
        // The branches are exclusive: on a tablet only the min-width flag counts, on a phone only
        // the full-screen flag, and otherwise the window keeps the theme's layout.
        if (useTabletDialogMinWidth && isTablet) {
            dialog?.window?.setLayout(
                resources.getDimensionPixelSize(R.dimen.tablet_dialog_minWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else if (useFullScreenOnPhone && !isTablet) {
            dialog?.window?.run {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Clears the window's own background so only the content view paints the full
                // screen.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    /**
     * Resolves android:dialogTheme from the current app theme; if there is no context, or the
     * theme does not set the attribute, Theme_AppCompat_Dialog is used.
     */
    open fun getDialogThemeRes(): Int {
        val attrs = intArrayOf(android.R.attr.dialogTheme)
        var styledAttr: TypedArray? = context?.obtainStyledAttributes(
                ThemeManager.getCurrentTheme().themeRes,
                attrs
        )
        val theme = styledAttr?.getResourceId(
                0, // this is the 'loc'th element of the attribute array
                R.style.Theme_AppCompat_Dialog
        ) ?: R.style.Theme_AppCompat_Dialog
        // The TypedArray must be recycled after obtainStyledAttributes, and the id is read before
        // that.
        styledAttr?.recycle()
        return theme
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        view?.run {
            // keep the sliding-over screen above the others while it animates
            when (nextAnim) {
                R.anim.slide_in_over_from_the_right, R.anim.slide_out_over_to_the_right -> {
                    ViewCompat.setTranslationZ(this, 1f)
                }
                else -> {
                    // Resets the elevation for any other animation, so a view once raised for a
                    // slide-over does not stay above later screens.
                    ViewCompat.setTranslationZ(this, 0f)
                }
            }
        }
        // Only the elevation changes; the animation itself is whatever the superclass returns.
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * Does nothing while detached; if the host is not a BaseActivity the cast throws.
     */
    override fun showCrashDialog(exceptionLog: String) {
        activity?.run {
            (this as BaseActivity).showCrashDialog(exceptionLog)
        }
    }

    @JvmOverloads
    fun showAlert(
            title: String,
            message: String,
            modal: Boolean = true,
            positiveText: String? = null,
            positiveClickListener: DialogInterface.OnClickListener? = null,
            negativeText: String? = null,
            negativeClickListener: DialogInterface.OnClickListener? = null
    ) {
        showAlertDialog(
                title = title,
                message = message,
                modal = modal,
                positiveText = positiveText,
                positiveClickListener = positiveClickListener,
                negativeText = negativeText,
                negativeClickListener = negativeClickListener
        )
    }

    override fun showAlertDialog(
            title: String,
            message: String,
            modal: Boolean,
            positiveText: CharSequence?,
            positiveClickListener: DialogInterface.OnClickListener?,
            negativeText: CharSequence?,
            negativeClickListener: DialogInterface.OnClickListener?,
            neutralText: CharSequence?,
            neutralClickListener: DialogInterface.OnClickListener?
    ) {
        activity?.run {
            (this as BaseActivity).showAlertDialog(
                    title = title,
                    message = message,
                    modal = modal,
                    positiveText = positiveText,
                    positiveClickListener = positiveClickListener,
                    negativeText = negativeText,
                    negativeClickListener = negativeClickListener,
                    neutralText = neutralText,
                    neutralClickListener = neutralClickListener
            )
        }
    }

    override fun dismissAlertDialog() {
        activity?.run {
            (this as BaseActivity).dismissAlertDialog()
        }
    }

    override fun showError(errorMessage: String) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(toastMessage: String, duration: Int) {
        Toast.makeText(context, toastMessage, duration).show()
    }

    /**
     * Runs only when some view in the activity has focus, and hides the keyboard through that
     * view's window token.
     */
    override fun dismissKeyboard() {
        activity?.currentFocus?.run {
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    activity?.currentFocus?.windowToken,
                    0
            )
        }
    }

    override fun showProgressDialog(message: String?) {
        activity?.run {
            (this as BaseActivity).showProgressDialog(message)
        }
    }

    override fun dismissProgressDialog() {
        activity?.run {
            (this as BaseActivity).dismissProgressDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no actionFlow, nothing is collected and only onViewCreated's base work runs.
        val actionSharedFlow = actionFlow ?: return
        // The job lives in the view's scope, so it is cancelled when the view is destroyed, while
        // repeatOnLifecycle uses the fragment's lifecycle to stop collecting on stop and start
        // again on each start; emissions sent while stopped reach it only if the flow replays
        // them.
        viewLifecycleOwner.lifecycleScope.launch {
            this@BaseDialogFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // let returns Unit, which is not null, so a BaseAction never also reaches
                // onAction.
                actionSharedFlow.collect { action ->
                    (action as? BaseAction)?.let { onBaseAction(it) } ?: onAction(action)
                }
            }
        }
    }

    /**
     * Resource ids carried by the actions are resolved with getString here, so the fragment must
     * be attached when an action arrives.
     */
    private fun onBaseAction(action: BaseAction) {
        when (action) {
            is BaseAction.ClearError -> clearError()
            is BaseAction.DismissAlertDialog -> dismissAlertDialog()
            is BaseAction.DismissKeyboard -> dismissKeyboard()
            is BaseAction.ShowAlertDialog -> {
                showAlertDialog(
                        title = getString(action.title),
                        message = getString(action.message),
                        modal = action.modal,
                        positiveText = action.positiveText,
                        positiveClickListener = action.positiveClickListener,
                        negativeText = action.negativeText,
                        negativeClickListener = action.negativeClickListener,
                        neutralText = action.neutralText,
                        neutralClickListener = action.neutralClickListener
                )
            }
            is BaseAction.ShowCrashDialog -> showCrashDialog(getString(action.exceptionLog))
            is BaseAction.ShowError -> showError(getString(action.error))
            is BaseAction.ShowToast -> showToast(getString(action.toastMessage), action.duration)
            is ProgressAwareActions.DismissProgressDialog -> dismissProgressDialog()
            is ProgressAwareActions.ShowProgressDialog -> {
                // A null message calls showProgressDialog with no argument, leaving the text to
                // that method's default.
                action.message?.let { message ->
                    showProgressDialog(getString(message))
                } ?: showProgressDialog()
            }
        }
    }

    /**
     * No-op by default; subclasses override it to clear their error state.
     */
    override fun clearError() {}

}
