/*
 * Keeps the typing indicator feature config current from switchboard logons and answers whether
 * indicators are enabled. The constructor subscribes to logon events, and each logon with typing
 * indicator flags builds a new config. Assigning that config through the private setter passes it
 * to every registered listener. Listeners live in a copy-on-write list, so they can register or
 * unregister while a notification is running.
 */
package com.selrofen.activity

import com.lanbetro.SelrofenCore
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.networking.subscription.UserActivityFeatureConfig
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.SwitchboardProto

import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.CopyOnWriteArrayList

import timber.log.Timber

class SelrofenUserActivityFeatureManager constructor(switchboardConnection: SwitchboardConnection): UserActivityFeatureManager {

    private val listeners = CopyOnWriteArrayList<UserActivityFeatureListener>()
    override var userActivityFeatureConfig = UserActivityFeatureConfig()
        /**
         * The setter notifies listeners without comparing the old and new values.
         */
        private set(value) {
            field = value
            listeners.forEach { it.onFeatureChanged(value) }
        }

    init {
        switchboardConnection.rxDelegate.logonEvents().subscribeOn(Schedulers.io()).subscribe { onReceiveLogonPacket(it) }
    }

    private fun onReceiveLogonPacket(logon: SwitchboardProto.SwitchboardMessage.Logon) {
        // A logon with no feature flags, or with no typing indicator section, leaves the config
        // and the listeners untouched.
        if (!logon.hasFeatureFlags()) return

        if (logon.featureFlags.hasTypingIndicator()) {
            Timber.i("Processing Switchboard Typing Indicator feature flags")
            val typingFlags = logon.featureFlags.typingIndicator
            // Each field takes the server value when present and otherwise keeps the current
            // config's value. The also block runs and logs only on that fallback. For example, a
            // logon that sets only refreshTimeMs changes just the refresh time.
            val dmsEnabled = if (typingFlags.hasOneToOneMsgSupport()) typingFlags.oneToOneMsgSupport else userActivityFeatureConfig.directMessagesEnabled.also {
                Timber.d("Falling back to default hardcoded typing indicator dmsEnabled")
            }
            val roomsEnabled = if (typingFlags.hasMultiUserMsgSupport()) typingFlags.multiUserMsgSupport else userActivityFeatureConfig.roomsEnabled.also {
                Timber.d("Falling back to default hardcoded typing indicator roomsEnabled")
            }
            val refreshMs = if (typingFlags.hasRefreshTimeMs()) typingFlags.refreshTimeMs else userActivityFeatureConfig.refreshTimeMs.also {
                Timber.d("Falling back to default hardcoded typing indicator refreshTimeMs")
            }
            userActivityFeatureConfig = UserActivityFeatureConfig(dmsEnabled, roomsEnabled, refreshMs)
            Timber.d("Updated typing indicator feature flags to $userActivityFeatureConfig")
        }
    }

    override fun registerFeatureListener(listener: UserActivityFeatureListener) {
        listeners.add(listener)
    }

    override fun unregisterFeatureListener(listener: UserActivityFeatureListener) {
        listeners.remove(listener)
    }

    override fun isUserActivityIndicatorsEnabled(vGroupID: String?): Boolean {
        // The global SelrofenCore switch overrides every server flag.
        if (!SelrofenCore.enableTypingIndicator) return false

        if (vGroupID != null) {
            // PRIVATE_CHAT uses the direct message flag; every other room type uses the rooms
            // flag.
            return if (SelrofenConvo.getRoomTypeForVGroupID(vGroupID) == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                userActivityFeatureConfig.directMessagesEnabled
            } else {
                userActivityFeatureConfig.roomsEnabled
            }
        }

        // With no convo given, this is true if either kind is enabled; for example, DMs on and
        // rooms off gives true.
        return userActivityFeatureConfig.directMessagesEnabled || userActivityFeatureConfig.roomsEnabled
    }

}
