package com.selrofen.networking.annotation

import kotlin.annotation.AnnotationTarget

/**
 * To get name of json value field in bson
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class BsonValue(val name: String)
