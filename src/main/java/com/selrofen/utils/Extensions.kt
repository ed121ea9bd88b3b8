@file:JvmName("Extensions")

package com.selrofen.utils

import java.security.SecureRandom

/**
 * Picks a random element unlike original; empty returns original, and a single element is returned
 * even if it equals original.
 */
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
        while (this[randomIndex] == original) {
            randomIndex = random.nextInt(this.size)
        }
        this[randomIndex]
    }
}

/**
 * Same rules as the List version.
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
        while (this[randomIndex] == original) {
            randomIndex = random.nextInt(this.size)
        }
        this[randomIndex]
    }
}
