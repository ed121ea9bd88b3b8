/*
 * Gives the custom expiration dialog the TTL timer type and the seconds range set at construction.
 * The value the user enters goes to the fragment's presenter as the chosen expiration.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.convo.helpers.TimerType

class ExpirationCallback(private val minExpiration: Long, private val maxExpiration: Long, private val fragment: ConversationFragment) : ExpirationDialog.Callback {
    override fun getTimerType(): TimerType {
        return TimerType.TTL
    }

    override fun getMinimumValueSeconds(): Long {
        return minExpiration
    }

    override fun getMaximumValueSeconds(): Long {
        return maxExpiration
    }

    /**
     * No range check happens here; the value goes to the presenter as received.
     */
    override fun onValueEntered(secondsValue: Long) {
        fragment.convoPresenter.onExpirationSelected(secondsValue)
    }

}
