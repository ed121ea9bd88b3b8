/*
 * Declares a marker annotation with no members. It is retained at runtime and applies only to
 * functions and property getters and setters.
 */
package com.selrofen.util

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FUNCTION
import kotlin.annotation.AnnotationTarget.PROPERTY_GETTER
import kotlin.annotation.AnnotationTarget.PROPERTY_SETTER

@Retention(RUNTIME)
@Target(
    FUNCTION,
    PROPERTY_GETTER,
    PROPERTY_SETTER
)
annotation class ExcludeFromJacocoGeneratedReport
