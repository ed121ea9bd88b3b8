@file:JvmName("FileVaultDirectoryKt")

package com.selrofen.files

import com.google.protobuf.ByteString
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Converts a [UUID] to [ByteString]
 */
fun UUID.toByteString(): ByteString {
    // Big-endian layout: bytes 0-7 hold the high bits, 8-15 the low bits.
    val byteBuffer = ByteBuffer.wrap(ByteArray(16))
    byteBuffer.putLong(this.mostSignificantBits)
    byteBuffer.putLong(this.leastSignificantBits)
    return ByteString.copyFrom(byteBuffer.array())
}

/**
 * Converts a [UUID] [ByteString] to [UUID]
 */
fun ByteString.toUUID(): UUID {
    // Reads two big-endian longs; a ByteString shorter than 16 bytes throws
    // BufferUnderflowException.
    val buffer: ByteBuffer = this.asReadOnlyByteBuffer()
    val high = buffer.long
    val low = buffer.long
    return UUID(high, low)
}
