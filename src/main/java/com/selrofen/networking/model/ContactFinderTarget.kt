/*
 * Groups a contact's identifier with its list of typed link hashes.
 */
package com.selrofen.networking.model

data class ContactFinderTarget(
    val identifier: String,
    val links: List<ContactFinderTargetLink>)
