/*
 * Observable helpers: scanMap passes each value to func2 together with the value before it, using
 * initialValue as the first one, and disposeBy adds a disposable to a composite.
 */
package com.selrofen.enterprise.util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Example: with initial value 0 and a source emitting 1 and then 2, the buffers are [0,1] and
 * [1,2], giving func2(0,1) and func2(1,2). The one-element buffer emitted on completion is
 * filtered out.
 */
fun <T, R> Observable<T>.scanMap(initialValue: T, func2: (T, T) -> R): Observable<R> {
    return this.startWith(Observable.just(initialValue)).buffer(2, 1).filter { it.size >= 2 }.map { func2.invoke(it.get(0), it.get(1)) }
}

/** Syntax sugar for adding `this` to the specified `CompositeDisposable`. */
fun Disposable.disposeBy(disposer: CompositeDisposable): Disposable {
    disposer.add(this)
    return this
}
