/*
 * Runs a callback on the Android main thread after a delay, without blocking the caller.
 */
package com.selrofen.crypto.fingerprint

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

const val SUCCESS_DELAY = 250L
const val RESTART_DELAY = 500L

/**
 * The delay is in milliseconds. The returned Disposable cancels the callback if it is disposed
 * before the callback fires.
 */
fun delay(delay: Long, runnable: () -> Unit): Disposable {
    return Single
        .just(Any())
        .delay(delay, TimeUnit.MILLISECONDS)
        .toCompletable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action { runnable() })
}
