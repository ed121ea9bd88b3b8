/*
 * Ordered verbosity levels; each value is handed to native logging setup.
 */
package com.mireto.warpproxy

enum class LogLevel(val value: Int) {
    Error(0),
    Info(1),
    Debug(2),
    Trace(3)
}
