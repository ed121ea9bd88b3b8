/*
 * Orders callers with the local user first, then the rest by primary name, ignoring case.
 */
package com.selrofen.enterprise.calling

class CallerComparator : Comparator<Caller> {
    override fun compare(caller1: Caller, caller2: Caller): Int {
        if(caller1.user.isSelf) {
            return -1
        } else if(caller2.user.isSelf) {
            return 1
        }
        return caller1.primaryName.compareTo(caller2.primaryName, true)
    }
}
