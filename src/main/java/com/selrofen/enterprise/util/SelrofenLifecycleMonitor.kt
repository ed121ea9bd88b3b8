package com.selrofen.enterprise.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.selrofen.enterprise.App
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.SwitchboardProto

import io.reactivex.rxjava3.processors.PublishProcessor

/**
 * Class to monitor when we go from the foreground to the background or vice versa.
 *
 * @property isBackground True if the app is in the background, false if in the
 * foreground
 * @property updates An event processor to pass a Boolean onto any observable
 * observing this Boolean.
 * @constructor
 * Constructor that takes an application object to work with that app object
 * to register and listen for lifecycle events specific to each activity.
 * @property wasBackground true, if at any point since the last time this
 * flag was reset, the app was in the background.
 */
class SelrofenLifecycleMonitor(application: Application) : LifecycleMonitor {

    /**
     * Starts as true because no activity has been started yet, so the app counts as backgrounded
     * until the first onActivityStarted.
     */
    override var isBackground = true
        private set

    override val updates: PublishProcessor<Boolean> = PublishProcessor.create()

    /**
     * Starts as true, so the first wasBackground call after launch reports a background period.
     */
    private var wasBackground: Boolean = true
    /**
     * Counts started-but-not-stopped activities. During a switch the new activity starts before
     * the old one stops, so the count stays above zero and no background flip is sent.
     */
    private var visibleActivityCount = 0

    /**
     * Registering `this` needs LifecycleMonitor to be an ActivityLifecycleCallbacks. The callbacks
     * then live as long as the application does.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    private val switchboard: SwitchboardConnection
        get() = App.appContext.switchboard

    /**
     * The field is set before the event is emitted, so subscribers reading isBackground inside
     * onNext see the new value.
     */
    private fun setBackground(value: Boolean) {
        isBackground = value
        updates.onNext(isBackground)
    }

    /**
     * wasBackground returns true if, at any point since the last time we reset
     * the boolean, the app was in the background. The flag is set whenever the
     * last visible activity is stopped.
     *
     * @param reset a Boolean indicating whether we should reset the wasBackground boolean or not
     * @return true if the app went to the background since the last reset.
     */
    override fun wasBackground(reset: Boolean): Boolean {
        // if reset return wasBackground AND then reset the field
        val background = this.wasBackground
        // The old value is read before the reset, so a call with reset = true still reports a
        // background period that has just ended.
        if (reset) this.wasBackground = false
        return background
    }

    override fun onActivityStarted(activity: Activity) {
        visibleActivityCount++

        if (visibleActivityCount == 1) {
            setBackground(false)

            if (switchboard.enableUserPresence) {
                switchboard.sendActivityEvent(SwitchboardProto.SwitchboardMessage.Presence.Status.ACTIVE)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        visibleActivityCount--

        if (visibleActivityCount == 0) {
            wasBackground = true
            setBackground(true)

            if (switchboard.enableUserPresence) {
                App.appContext.switchboard.sendActivityEvent(SwitchboardProto.SwitchboardMessage.Presence.Status.INACTIVE)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
