/*
 * Holds a hash string paired with a name, with data-class value equality and copy.
 */
package com.selrofen.enterprise.messages.model

data class VerificationError(
    val hash: String,
    val name: String
)
