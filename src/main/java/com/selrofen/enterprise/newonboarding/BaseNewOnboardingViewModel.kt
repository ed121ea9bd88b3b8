/*
 * Keeps an onboarding screen's UI state, a stream of outgoing events and the user's registration
 * status taken from a parent state. UI state changes only through updateState, which does its
 * read-modify-write under a mutex. Events pushed in from a parent reach listeners that subclasses
 * register by event class. Parent states are reduced by reduceParentState and forwarded to
 * onParentViewStateChange only when the reduced value changes, and that hook records the user
 * state that getUserTypeInfo reads.
 */
package com.selrofen.enterprise.newonboarding

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.selrofen.enterprise.R
import com.selrofen.networking.model.UserState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import kotlin.reflect.KClass

open class BaseNewOnboardingViewModel<UIState>(
    app: Application,
    initialState: UIState,
    val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO
) : AndroidViewModel(app) {
    val currentState: UIState get() = _state.value
    /**
     * Holds the last value from reduceParentState, compared by equals. It starts null, so a
     * reducer that returns null suppresses even the first change.
     */
    private var lastStateChange: Any? = null
    private val _state = MutableStateFlow(initialState)
    val state: Flow<UIState> = _state.asStateFlow()
    private val stateMutex = Mutex()

    /**
     * With no replay, events emitted while nobody collects are dropped. With collectors present,
     * emit suspends only after 10 undelivered events pile up.
     */
    private val _event = MutableSharedFlow<NewOnboardingEvent>(extraBufferCapacity = 10)
    val events: Flow<NewOnboardingEvent> = _event.asSharedFlow()

    private val parentEventListeners = hashMapOf<String, (NewOnboardingEvent) -> Unit>()

    private var currentUserState: UserState? = null

    private var hasInitialize = false

    fun initialize(bundle: Bundle?) {
        // Repeat calls return early, so onInitialize runs once and sees only the first bundle.
        if (hasInitialize) return
        hasInitialize = true
        onInitialize(bundle)
    }

    protected open fun onInitialize(bundle: Bundle?) {

    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T : NewOnboardingEvent> registerEventListener(
        type: KClass<T>,
        callback: (T) -> Unit
    ) {
        Timber.d("New event listener register for: ${type.simpleName}")
        // Keyed by simple class name, so each event class has one listener and a later
        // registration replaces the earlier one. A type without a simple name throws here.
        parentEventListeners[type.simpleName!!] = {

            if(type.isInstance(it)) {
                callback(it as T)
            }
        }
    }

    // Computing and emitting the new state both happen under the lock so concurrent updates are not lost
    suspend fun updateState(updateCall: (UIState) -> UIState) {
        stateMutex.withLock {
            val state = updateCall(currentState)
            _state.emit(state)
        }
    }

    suspend fun emitNewEvent(newEvent: NewOnboardingEvent) {
        _event.emit(newEvent)
    }

    fun onNewParentEvent(newEvent: NewOnboardingEvent) {
        // Looks up the event's runtime simple name, so an instance of a subclass of a registered
        // type finds no listener and is ignored.
        parentEventListeners[newEvent.javaClass.simpleName]?.invoke(newEvent)
    }

    open fun onEverythingAttached() {

    }

    open fun onBackPressed() {

    }

    open fun reduceParentState(state: NewOnboardingState): Any? {
        return state
    }

    open suspend fun onParentViewStateChange(state: NewOnboardingState) {
        // Any other info, such as EmptyInfo, counts as not registered. Overrides that skip super
        // leave getUserTypeInfo reading the previous value.
        currentUserState = when (state.info) {
            is SSOInfo -> state.info.userState
            is EmailInfo -> state.info.userState
            else -> UserState.NOT_REGISTERED
        }

        Timber.d("Got a new parent state change: $state")
    }

    suspend fun emitParentStateChange(state: NewOnboardingState) {
        reduceParentState(state).let {
            if (lastStateChange != it) {
                lastStateChange = it
                onParentViewStateChange(state)
            }
        }
    }

    fun getUserTypeInfo(): HashMap<String, String> {
        val userTypeKey = getApplication<Application>().getString(R.string.countly_aws_onboarding_user_type)
        // A null value, before any parent state has arrived, also yields the new-user string.
        val userTypeValue = if(currentUserState == UserState.NOT_REGISTERED || currentUserState == null) {
            getApplication<Application>().getString(R.string.countly_aws_onboarding_user_type_new)
        } else {
            getApplication<Application>().getString(R.string.countly_aws_onboarding_user_type_existing)
        }

        return hashMapOf(userTypeKey to userTypeValue)
    }
}
