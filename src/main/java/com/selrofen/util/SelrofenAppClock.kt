/*
 * Keeps a clock in whole seconds that moves forward once per second on an interval timer running
 * on a new thread, and publishes each new value to subscribers. The constructor and `seed` both
 * restart counting from a given time. `stop` disposes the timer and sets `currentTime` to zero.
 */
package com.selrofen.util

import com.selrofen.networking.ProxyClock
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SelrofenAppClock : ProxyClock {
    private val clock = PublishSubject.create<Long>()
    private var timer: Disposable? = null
    override var currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        private set

    init {
        Timber.d("Initializing SelrofenAppClock")
        initClock(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
    }

    fun seed(time: Long) {
        Timber.d("Seeding clock with new time: $time")
        initClock(time)
    }

    fun subscribe(): Observable<Long> = clock

    fun stop() {
        timer?.dispose()
        currentTime = 0L
    }

    val millis
        get() = TimeUnit.SECONDS.toMillis(currentTime)

    // Ticks once per second, counting seconds up from the seed time
    private fun initClock(seedTime: Long) {
        // Disposing the earlier timer first means only one timer writes `currentTime` at a time.
        stop()
        currentTime = seedTime
        // `interval` emits 0 after the first second, so with seed 100 the first value published is
        // 100 and the next is 101.
        timer = Observable.interval(1, TimeUnit.SECONDS, Schedulers.newThread()).subscribe {
            currentTime = it + seedTime
            clock.onNext(currentTime)
        }
    }
}
