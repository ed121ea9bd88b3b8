/*
 * One row's data, where loading and preventClickListener change in place as taps happen.
 */
package com.selrofen.enterprise.newonboarding.joinnetwork

data class Network(
    val id: String, val name: String, val isCurrentNetwork: Boolean,
    var loading: Boolean = false, var preventClickListener: Boolean = false
)
