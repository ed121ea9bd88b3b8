package com.selrofen.networking.annotation

import kotlin.annotation.AnnotationTarget

/**
 * To indicate the field needs to be an array in bson instead of an object
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class BsonArray()
