/*
 * Pairs one hash value with the LinkIDType that tags it.
 */
package com.selrofen.networking.model

data class ContactFinderTargetLink(
        val idHash: String,
        val idType: LinkIDType)
