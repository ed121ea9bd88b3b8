/*
 * Enumerates two distinct timer kinds, TTL and BOR.
 */
package com.selrofen.enterprise.convo.helpers

enum class TimerType {
    TTL,
    BOR
}
