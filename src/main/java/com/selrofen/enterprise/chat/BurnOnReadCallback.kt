/*
 * Gives the custom expiration dialog the burn-on-read timer type and the seconds range set at
 * construction. The value the user enters goes to the fragment's presenter as a burn-on-read
 * choice.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.convo.helpers.TimerType

class BurnOnReadCallback(private val minBurnOnRead: Long, private val maxBurnOnRead: Long, private val fragment: ConversationFragment) : ExpirationDialog.Callback {
    override fun getTimerType(): TimerType {
        return TimerType.BOR
    }

    override fun getMinimumValueSeconds(): Long {
        return minBurnOnRead
    }

    override fun getMaximumValueSeconds(): Long {
        return maxBurnOnRead
    }

    /**
     * No range check happens here; the value goes to the presenter as received.
     */
    override fun onValueEntered(secondsValue: Long) {
        fragment.convoPresenter.onBurnOnReadSelected(secondsValue)
    }
}
