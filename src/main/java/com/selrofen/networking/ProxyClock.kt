/*
 * Supplies the current time as a Long through one read-only property.
 */
package com.selrofen.networking

interface ProxyClock {
    val currentTime: Long
}
