/*
 * Wraps the list of contact-finder targets in one object.
 */
package com.selrofen.networking.model

data class ContactFinderTargets(val targets: List<ContactFinderTarget>)
