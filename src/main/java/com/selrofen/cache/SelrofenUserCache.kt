/*
 * Keeps user objects under string keys through weak references, so the cache alone does not keep a
 * user from being garbage collected, and prunes entries whose user has been collected. An Rx
 * interval on the configured scheduler fires once every threshold period and passes each tick to
 * launchEvictionTask. That method starts a sweep coroutine in the configured context only when no
 * earlier sweep is still running. Callers and the sweep share the same concurrent map.
 */
package com.selrofen.cache

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.bugreporter.SelrofenBugReporter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class SelrofenUserCache(private val evictionTaskConfig: EvictionTaskConfig) :
    Cache<String, SelrofenUserInterface> {

    @Volatile private var cache = ConcurrentHashMap<String, WeakReference<SelrofenUserInterface>>()

    private val evictionCoroutineContext = CoroutineScope(evictionTaskConfig.coroutineContext)
    /**
     * The subscription starts at construction, so the first sweep comes one threshold after the
     * cache is built (60 seconds by default); errors go to the bug reporter.
     */
    private val evictionTimer = Observable
        .interval(
            evictionTaskConfig.threshold, evictionTaskConfig.timeUnit, evictionTaskConfig.rxScheduler
        ).subscribe(
            { ms -> launchEvictionTask(ms) },
            { e -> SelrofenBugReporter.report(e) }
        )
    private var evictionJob: Job? = null

    override val size: Int
        get() = cache.size

    override fun get(key: String): SelrofenUserInterface? {
        // Returns null both for an absent key and for a key whose user was collected but not yet
        // evicted.
        return cache[key]?.get()
    }

    override fun set(key: String, value: SelrofenUserInterface): SelrofenUserInterface? {
        val previousValue = cache[key]?.get()
        if (previousValue != value)
            Timber.d("Unexpectedly replacing value with new value")
        cache[key] = WeakReference(value)
        return previousValue
    }

    override fun remove(key: String): SelrofenUserInterface? {
        return cache.remove(key)?.get()
    }

    override fun clear() {
        cache.clear()
        cache = ConcurrentHashMap()
        evictionJob?.cancel(CancellationException("Cache Reset"))
    }

    private fun launchEvictionTask(ms: Long) {
        // Skip this tick while a previous eviction is still running
        val job = evictionJob
        if (job == null || job.isCompleted) {
            evictionJob = evictionCoroutineContext.launch {
                evictStaleReferences()
            }
        }
    }

    private fun evictStaleReferences() {
        val iterator = cache.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.get() == null) {
                Timber.d("Evicting ${entry.key}")
                // The two-argument remove deletes the entry only while it still holds this same
                // reference, so a value set during the sweep is kept.
                cache.remove(entry.key, entry.value)
            }
        }
    }

    class EvictionTaskConfig(
        val threshold: Long = 60L,
        val timeUnit: TimeUnit = TimeUnit.SECONDS,
        val coroutineContext: CoroutineContext = Dispatchers.IO,
        val rxScheduler: Scheduler = Schedulers.computation()
    )
}
