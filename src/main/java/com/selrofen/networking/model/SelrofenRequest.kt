package com.selrofen.networking.model

/**
 * These are the requests methods for our selrofen webservices.
 */
sealed class SelrofenRequest(val file: ByteArray? = null, val useMultiPart: Boolean = false)
