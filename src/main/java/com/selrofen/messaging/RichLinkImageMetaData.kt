/*
 * Holds image identifiers and key bytes; generated equality compares the key array by reference.
 */
package com.selrofen.messaging

data class RichLinkImageMetaData(val guid: String, val key: ByteArray, val fileHash: String, val domain: String?)
