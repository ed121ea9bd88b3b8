/*
 * Picks a random element of a list or array using `SecureRandom`, avoiding the given `original`
 * value where another element exists. Empty input returns `original`. A single element is returned
 * even if it equals `original`. Otherwise indexes are redrawn until the element differs from
 * `original`.
 */
package com.selrofen.utils

import java.security.SecureRandom

@JvmOverloads
fun <T> List<T?>.randomValue(original: T? = null): T? = when {
    this.isEmpty() -> {
        original
    }
    this.size == 1 -> {
        this[0]
    }
    else -> {
        val random = SecureRandom()
        var randomIndex = random.nextInt(size)
        // The `any` check ends the loop when every element equals `original`, so [a, a] with
        // `original` a returns a instead of looping forever.
        while (this[randomIndex] == original && this.any { it != original }) {
            randomIndex = random.nextInt(this.size)
        }
        this[randomIndex]
    }
}

/**
 * Follows the same rules as the `List` version.
 */
@JvmOverloads
fun <T> Array<T?>.randomValue(original: T? = null): T? = when {
    this.isEmpty() -> {
        original
    }
    this.size == 1 -> {
        this[0]
    }
    else -> {
        val random = SecureRandom()
        var randomIndex = random.nextInt(size)
        while (this[randomIndex] == original && this.any { it != original }) {
            randomIndex = random.nextInt(this.size)
        }
        this[randomIndex]
    }
}

/**
 * Static-style access to the helpers above, for callers in Java and Kotlin that name the class.
 */
object Extensions {
    @JvmStatic
    @JvmOverloads
    fun <T> randomValue(list: List<T?>, original: T? = null): T? = list.randomValue(original)

    @JvmStatic
    @JvmOverloads
    fun <T> randomValue(array: Array<T?>, original: T? = null): T? = array.randomValue(original)
}
