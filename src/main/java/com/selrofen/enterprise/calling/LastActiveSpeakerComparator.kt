/*
 * Orders callers by their participant's lastActiveSpeakerTime in ascending order, so the least
 * recent speaker sorts first.
 */
package com.selrofen.enterprise.calling

class LastActiveSpeakerComparator : Comparator<Caller> {
    override fun compare(caller1: Caller, caller2: Caller): Int {
        return compareValues(caller1.participant.lastActiveSpeakerTime,caller2.participant.lastActiveSpeakerTime)
    }
}
