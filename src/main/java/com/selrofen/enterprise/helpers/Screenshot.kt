/*
 * Carries the vGroupID of a taken screenshot; equality compares that ID only.
 */
package com.selrofen.enterprise.helpers

data class Screenshot(val vGroupID: String)
