/*
 * Ranks reported problems from informational up to fatal; report defaults to INFO.
 */
package com.selrofen.bugreporter

enum class Severity {
    INFO,
    WARNING,
    ERROR,
    FATAL
}
