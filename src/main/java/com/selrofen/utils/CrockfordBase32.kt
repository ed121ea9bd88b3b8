package com.selrofen.utils

/**
 * Crockford's Base32: digits and upper-case letters without I, L, O and U, five bits per
 * character, no padding. Decoding ignores case and hyphens and reads I and L as 1 and O as 0, so
 * codes typed by hand still decode.
 */
object CrockfordBase32 {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    @JvmStatic
    fun encode(data: ByteArray): String {
        val result = StringBuilder((data.size * 8 + 4) / 5)
        var buffer = 0
        var bitCount = 0
        for (byte in data) {
            buffer = (buffer shl 8) or (byte.toInt() and 0xFF)
            bitCount += 8
            while (bitCount >= 5) {
                bitCount -= 5
                result.append(ALPHABET[(buffer shr bitCount) and 0x1F])
            }
        }
        // The last group is padded with zero bits on the right.
        if (bitCount > 0) {
            result.append(ALPHABET[(buffer shl (5 - bitCount)) and 0x1F])
        }
        return result.toString()
    }

    /**
     * @throws IllegalArgumentException for a character outside the alphabet
     */
    @JvmStatic
    fun decode(encoded: String): ByteArray {
        val output = java.io.ByteArrayOutputStream(encoded.length * 5 / 8)
        var buffer = 0
        var bitCount = 0
        for (char in encoded) {
            if (char == '-') continue
            buffer = (buffer shl 5) or valueOf(char)
            bitCount += 5
            if (bitCount >= 8) {
                bitCount -= 8
                output.write((buffer shr bitCount) and 0xFF)
            }
        }
        // Leftover bits (fewer than 8) are the zero padding added by encode.
        return output.toByteArray()
    }

    private fun valueOf(char: Char): Int {
        val normalized = when (val upper = char.uppercaseChar()) {
            'I', 'L' -> '1'
            'O' -> '0'
            else -> upper
        }
        val index = ALPHABET.indexOf(normalized)
        require(index >= 0) { "Invalid Crockford Base32 character: $char" }
        return index
    }
}
