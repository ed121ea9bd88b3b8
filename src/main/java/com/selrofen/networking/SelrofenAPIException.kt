/*
 * Carries a numeric API error code as an exception with no message.
 */
package com.selrofen.networking

class SelrofenAPIException(val apiCode: Int) : Exception()
