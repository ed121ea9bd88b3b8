/*
 * Wraps the revocation entries in one object, defaulting to an empty list.
 */
package com.selrofen.networking.ssl

data class CRLList(
    val entries: List<CRLEntry> = listOf()
)
