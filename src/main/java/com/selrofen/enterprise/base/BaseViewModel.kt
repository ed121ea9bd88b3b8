/*
 * Turns UI requests from view models into Action events on one shared flow, which a screen
 * collects and carries out. Each BaseView method wraps its text in DisplayString, launches a
 * coroutine in viewModelScope and emits the matching BaseAction or ProgressAwareActions value.
 * Subclasses emit their own actions through the protected flow, and observers read only the public
 * read-only view. The Fragment extension turns a DisplayString back into text once a context
 * exists.
 */
@file:JvmName("BaseViewModelKt")

package com.selrofen.enterprise.base

import android.content.DialogInterface
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import androidx.fragment.app.Fragment

abstract class BaseViewModel : ViewModel(), BaseView {

    /**
     * Created with no replay and no buffer, so an action emitted while nothing collects is
     * dropped, and emit suspends until every current collector has taken it.
     */
    private val mutableActions = MutableSharedFlow<Action>()
    /**
     * Returns the same flow as the private field, so subclass emissions reach the same collectors
     * as the base actions.
     */
    protected val actions: MutableSharedFlow<Action>
        get() = mutableActions

    /**
     * Each read wraps the same flow as read-only, so collectors cannot emit into it.
     */
    val sharedActions: SharedFlow<Action>
        get() = mutableActions.asSharedFlow()

    override fun clearError() {
        // Emitting inside a launched coroutine lets these non-suspending methods return at once
        // even when a collector is slow.
        viewModelScope.launch { actions.emit(BaseAction.ClearError) }
    }

    override fun dismissAlertDialog() {
        viewModelScope.launch { actions.emit(BaseAction.DismissAlertDialog) }
    }

    override fun dismissKeyboard() {
        viewModelScope.launch { actions.emit(BaseAction.DismissKeyboard) }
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
        viewModelScope.launch {
            actions.emit(BaseAction.ShowAlertDialog(
                DisplayString.from(title),
                DisplayString.from(message),
                modal,
                positiveText,
                positiveClickListener,
                negativeText,
                negativeClickListener,
                neutralText,
                neutralClickListener
            ))
        }
    }

    override fun showCrashDialog(exceptionLog: String) {
        viewModelScope.launch {
            actions.emit(BaseAction.ShowCrashDialog(DisplayString.from(exceptionLog)))
        }
    }

    override fun showError(errorMessage: String) {
        viewModelScope.launch {
            actions.emit(BaseAction.ShowError(DisplayString.from(errorMessage)))
        }
    }

    fun showError(errorMessage: Int) {
        viewModelScope.launch {
            actions.emit(BaseAction.ShowError(DisplayString.from(errorMessage)))
        }
    }

    override fun showToast(toastMessage: String, duration: Int) {
        viewModelScope.launch {
            actions.emit(BaseAction.ShowToast(DisplayString.from(toastMessage), duration))
        }
    }

    override fun dismissProgressDialog() {
        viewModelScope.launch {
            actions.emit(ProgressAwareActions.DismissProgressDialog)
        }
    }

    override fun showProgressDialog(message: String?) {
        viewModelScope.launch {
            // A null message stays null instead of being wrapped in a DisplayString.
            actions.emit(ProgressAwareActions.ShowProgressDialog(message?.let { DisplayString.from(it) }))
        }
    }
}

/**
 * requireContext throws if the fragment is not attached, so call this only while it is attached.
 */
fun Fragment.getString(displayString: DisplayString): String = displayString.get(requireContext())
