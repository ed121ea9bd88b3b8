package com.selrofen.enterprise.util

import com.selrofen.enterprise.App
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe

/**
 * Wraps a single event-bus event as an [Observable]: subscribes to the bus, runs [execute]'s
 * onSubscribe action and emits the first [eventClass] event accepted by the filter, then completes.
 */
class EventObservable<T>(private val eventClass: Class<T>) {
    /**
     * Set only inside the create block; one instance carries a single emitter, so re-subscribing
     * replaces it.
     */
    private lateinit var observableEmitter: ObservableEmitter<T>
    private lateinit var filter: (T) -> Boolean

    fun execute(onSubscribe: () -> Unit, filter: (T) -> Boolean = { true }): Observable<T> =
            Observable.create<T> {
                this.observableEmitter = it
                this.filter = filter
                // Register before onSubscribe() runs, so an event posted synchronously by that
                // action is not missed.
                App.subscribe(this)
                it.setCancellable { App.unsubscribe(this) }
                onSubscribe()
            }
                    .subscribeOn(Schedulers.io())

    @Subscribe
    internal fun handleEvent(result: T) {
        if (eventClass.isInstance(result) && filter(result)) {
            // Unsubscribe before emitting, so a second matching event cannot call onNext after
            // onComplete.
            App.unsubscribe(this)
            observableEmitter.onNext(result)
            observableEmitter.onComplete()
        }
    }
}
