/*
 * Supplies a Moshi adapter for String values carrying the NullToEmptyString qualifier. create()
 * returns one shared adapter when the annotation set holds that qualifier, and null otherwise,
 * letting Moshi fall through to other factories.
 */
@file:JvmName("NullToEmptyStringFactoryKt")

package com.selrofen.networking.converter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import java.lang.reflect.Type
import com.squareup.moshi.internal.Util

class NullToEmptyStringFactory: JsonAdapter.Factory {
    private val annotationClass = NullToEmptyString::class.java

    private object NullToEmptyStringAdapter : JsonAdapter<String>() {
        @FromJson
        @NullToEmptyString
        override fun fromJson(reader: JsonReader): String {
            // A null token must be consumed with nextNull(), which yields null, and the elvis then
            // turns it into an empty string.
            return (if (reader.peek() == JsonReader.Token.NULL) {
                reader.nextNull<String>()
            } else {
                reader.nextString()
            }) ?: ""
        }

        @ToJson
        override fun toJson(writer: JsonWriter, value: String?) {}
    }

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return if (annotations.containsAssignable(annotationClass)) {
            NullToEmptyStringAdapter
        } else {
            null
        }
    }
}

/**
 * Delegates to the Moshi internal Util lookup for the qualifier class.
 */
internal fun Set<Annotation>.containsAssignable(clazz: Class<out Annotation>): Boolean {
    return Util.isAnnotationPresent(this, clazz)
}
