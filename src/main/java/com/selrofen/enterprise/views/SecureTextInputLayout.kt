/*
 * A text input layout that reacts to touches arriving while another window covers it. If overlay
 * prevention was on when the view was built and the session warning is still active, an obscured
 * touch opens a TapjackingDialog through the host BaseActivity and is dropped. Otherwise the
 * standard filtering decides.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.settings.PreferenceUtil

class SecureTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextInputLayout(context, attrs, defStyleAttr) {
 /**
  * Read once in init, so a later change to the preference does not affect a view that already
  * exists.
  */
 private var needsWarning = false

 init {
  // Skipped in edit mode, so the layout preview never reads preferences.
  if (!isInEditMode) needsWarning = PreferenceUtil.preventOverlays(context)
  accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_POLITE
 }

 override fun onFilterTouchEventForSecurity(event: MotionEvent): Boolean {
  val blocked = event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED == MotionEvent.FLAG_WINDOW_IS_OBSCURED
  if (blocked && needsWarning && !BaseActivity.SESSION_DISABLE_TAPJACKING_WARNING) {
   val dialog = TapjackingDialog()
   // The positive button turns the warning off for the rest of the session through the shared
   // static flag.
   dialog.positiveClickListener = { _, _ -> BaseActivity.SESSION_DISABLE_TAPJACKING_WARNING = true }
   dialog.negativeClickListener = { di, _ -> di.dismiss() }

   // The context may be the activity itself or a theme wrapper around it. Both the AppCompat and
   // platform wrappers are unwrapped only one level.
   val activity: FragmentManager? = when (context) {
    is BaseActivity -> (context as BaseActivity).supportFragmentManager
    is ContextThemeWrapper -> when ((context as ContextThemeWrapper).baseContext) {
     is BaseActivity -> ((context as ContextThemeWrapper).baseContext as BaseActivity).supportFragmentManager
     else -> null
    }
    is android.view.ContextThemeWrapper -> when ((context as android.view.ContextThemeWrapper).baseContext) {
     is BaseActivity -> ((context as android.view.ContextThemeWrapper).baseContext as BaseActivity).supportFragmentManager
     else -> null
    }
    else -> null
   }

   if (activity != null) {
    // Only ACTION_DOWN shows the dialog, so a gesture opens one dialog while its later events are
    // still dropped.
    if (event.actionMasked == MotionEvent.ACTION_DOWN) dialog.show(activity, TapjackingDialog::class.simpleName)
   } else {
    // Let it go since we couldn't get access to the activity instance
    return super.onFilterTouchEventForSecurity(event)
   }

   // Don't pass this touch event to the underlying view
   return false
  }
  return super.onFilterTouchEventForSecurity(event)
 }
}
