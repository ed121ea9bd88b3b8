/*
 * Another data-free SessionAuth variant, distinguished from the others only by its type.
 */
package com.selrofen.session

class SSOAuth : SessionAuth()
