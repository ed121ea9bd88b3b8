@file:JvmName("NullToEmptyStringFactoryKt")

package com.selrofen.networking.converter

import com.squareup.moshi.internal.Util

/**
 * True when the set holds an annotation of clazz, as checked by Moshi's Util.
 */
internal fun Set<Annotation>.containsAssignable(clazz: Class<out Annotation>): Boolean {
    return Util.isAnnotationPresent(this, clazz)
}
