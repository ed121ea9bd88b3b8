/*
 * Holds the title and subtitle text shown in a list header row.
 */
package com.selrofen.enterprise.status

data class UserStatusHeaderModel(val headerText: String, val subtitleText: String)
