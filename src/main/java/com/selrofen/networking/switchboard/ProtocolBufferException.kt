/*
 * Exception whose type field says whether parsing or serializing failed.
 */
package com.selrofen.networking.switchboard

class ProtocolBufferException(
    val type: ProtocolExceptionType
) : Exception()
