package com.selrofen.registration

/**
 * Marks a class that tests need to subclass or mock. The Kotlin all-open compiler plugin can be
 * pointed at this annotation to make such classes open; without the plugin it has no effect.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class OpenForTesting
