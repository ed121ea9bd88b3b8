/*
 * One server entry, holding only the address shown in the list.
 */
package com.selrofen.enterprise.settings

data class ServerModel(val address: String)
