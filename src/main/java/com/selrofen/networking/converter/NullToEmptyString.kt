/*
 * Moshi qualifier that makes a JSON null decode as an empty String.
 */
package com.selrofen.networking.converter

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class NullToEmptyString
