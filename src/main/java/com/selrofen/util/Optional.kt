/*
 * Wraps a possibly null value in a data class; the value defaults to null.
 */
package com.selrofen.util

data class Optional<T>(val value: T? = null)
