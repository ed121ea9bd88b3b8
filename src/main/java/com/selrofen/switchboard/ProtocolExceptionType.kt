/*
 * Tells parse failures apart from serialize failures in ProtocolBufferException.
 */
package com.selrofen.switchboard

enum class ProtocolExceptionType {
    PARSE,
    SERIALIZE
}
