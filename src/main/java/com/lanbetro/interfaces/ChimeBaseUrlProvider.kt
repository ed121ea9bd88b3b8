/*
 * Supplies two URL strings to implementers: an API base URL and a meetings URL.
 */
package com.lanbetro.interfaces

interface ChimeBaseUrlProvider {
    val chimeAPIBaseUrl : String
    val chimeMeetingsUrl : String
}
