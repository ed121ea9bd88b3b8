/*
 * Data class with value equality, pairing a name and server ID hash with start and end indexes.
 */
package com.selrofen.enterprise.messages.model

data class Mention(
    val serverIDHash: String,
    val name: String,
    val startIndex: Int,
    val endIndex: Int
)
