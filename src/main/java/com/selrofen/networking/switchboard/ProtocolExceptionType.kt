/*
 * Distinguishes parse failures from serialize failures for ProtocolBufferException.
 */
package com.selrofen.networking.switchboard

enum class ProtocolExceptionType {
    PARSE,
    SERIALIZE
}
