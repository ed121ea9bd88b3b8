/*
 * Funnels scroll positions from emit into a channel read on a background coroutine, which
 * debounces them by DEBOUNCE_DURATION_IN_MILLS and then tells the attached view to mark messages
 * read at the settled position and to acknowledge error messages. emit has no effect until
 * startListening has created the channel, and stopListening tears the pipeline down again.
 * lastEmitted is shared by both sides and holds the pending position, or -1 when nothing is
 * pending.
 */
package com.selrofen.enterprise.chat

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

import timber.log.Timber

class MessageScrollEmitter {

  companion object {
    private const val DEBOUNCE_DURATION_IN_MILLS = 500L
  }

  /**
   * emit reads this without the lock, so it is volatile; while it is null, every emit is dropped
   * and its pending value is reset.
   */
  @Volatile
  private var emitterChanel: Channel<Int>? = null
  private var consumerJob: Job? = null
  @Volatile
  internal var attachedView: MessageListPresenter.MessageListView? = null
  /**
   * Pending position not yet consumed, or -1; reset by the consumer, by failed sends and by clear.
   */
  internal val lastEmitted = AtomicInteger(-1)

  fun emit(newPosition: Int) {
    if (newPosition < 0) {
      Timber.e("Received an invalid position for message scroll emitter: $newPosition")
      return
    }
    // Only positions above the pending one (or any, when nothing is pending) are emitted
    val lastScrollPosition = lastEmitted.get()
    // With 10 pending, emitting 7 is sent and becomes the pending value, while 10 or 12 is ignored
    // until the consumer resets the value to -1.
    if (lastScrollPosition < 0 || lastScrollPosition > newPosition) {
      Timber.d("Emitting a new position into the pipeline: $newPosition")
      try {
        lastEmitted.set(newPosition)
        // A missing channel or a refused send leaves nothing pending, so the value is reset;
        // compareAndSet keeps any different position another caller stored meanwhile.
        if (emitterChanel?.trySend(newPosition)?.isSuccess != true) {
          lastEmitted.compareAndSet(newPosition, -1)
        }
      } catch (exception: Exception) {
        Timber.e("Failed to emit new position")
        Timber.e(exception)
      }
    } else {
      Timber.d(
        "Ignoring emitted value since we a more recent scroll position. " +
            "New: $newPosition, Recent: $lastScrollPosition"
      )
    }
  }

  @Synchronized
  fun startListening(view: MessageListPresenter.MessageListView) {
    Timber.d("Starting message scroll emitter")
    // The view is replaced even when the existing channel is reused below.
    attachedView = view
    if (emitterChanel != null) {
      Timber.d("Using previous defined channel for message scroll emitter")
      return
    }
    val channel = Channel<Int>()
    emitterChanel = channel
    consumerJob = GlobalScope.launch(Dispatchers.IO) {
      try {
        channel
          .consumeAsFlow()
          ?.cancellable()
          ?.buffer(Channel.CONFLATED)
          ?.debounce(DEBOUNCE_DURATION_IN_MILLS)
          ?.collect {
            Timber.d("Consuming the emitted position from the pipeline: $it")
            // Cleared before the view is notified, so positions emitted while it works are
            // accepted again.
            lastEmitted.set(-1)
            attachedView?.findAndMarkMessageRead(it)
            attachedView?.findAndMarkErrorMessageAcknowledged()
          }
      } catch (exception: Exception) {
        if (exception !is CancellationException) {
          Timber.e("Something failed during the consumer flow!")
          Timber.e(exception)
        } else {
          Timber.d("We received a cancel job exception")
        }
      } finally {
        // Clears shared state only if this channel is still current, so a pipeline started after
        // stopListening is not wiped by the old job ending.
        synchronized(this@MessageScrollEmitter) {
          if (emitterChanel === channel) clear()
        }
      }
    }
  }

  @Synchronized
  fun stopListening() {
    Timber.d("Stopping message scroll emitter")
    consumerJob?.cancel()
    emitterChanel?.close()
    clear()
  }

  /**
   * Runs only while holding this object's lock, from stopListening and from the consumer's finally
   * block.
   */
  private fun clear() {
    Timber.d("Clearing out message scroll emitter")
    attachedView = null
    consumerJob = null
    emitterChanel = null
    lastEmitted.set(-1)
  }
}
