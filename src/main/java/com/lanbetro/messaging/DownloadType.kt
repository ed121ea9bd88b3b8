/*
 * Download modes, each with an integer value; only SYNCHRONOUS (1) exists.
 */
package com.lanbetro.messaging

enum class DownloadType(val value: Int) {
    SYNCHRONOUS(1)
}
