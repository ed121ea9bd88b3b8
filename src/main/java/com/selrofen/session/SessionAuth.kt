/*
 * The sealed root of the auth kinds, so a when over SessionAuth can be exhaustive.
 */
package com.selrofen.session

sealed class SessionAuth
