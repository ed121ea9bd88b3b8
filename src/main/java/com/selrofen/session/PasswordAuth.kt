/*
 * A SessionAuth variant carrying a password; as a data class, it compares by that value.
 */
package com.selrofen.session

data class PasswordAuth(val password: String) : SessionAuth()
