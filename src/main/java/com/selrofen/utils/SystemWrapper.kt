package com.selrofen.utils

/**
 * Wraps static system calls so callers go through one place that tests can replace.
 */
object SystemWrapper {
    @JvmStatic
    fun loadLibrary(libName: String) {
        System.loadLibrary(libName)
    }
}
