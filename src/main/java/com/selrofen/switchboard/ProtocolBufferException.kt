/*
 * Exception recording which protocol step, parsing or serializing, failed.
 */
package com.selrofen.switchboard

class ProtocolBufferException(
    val type: ProtocolExceptionType
) : Exception()
