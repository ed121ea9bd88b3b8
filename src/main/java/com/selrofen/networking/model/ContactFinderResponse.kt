/*
 * Contact lookup reply whose results default to an empty list and apiCode to 0.
 */
package com.selrofen.networking.model

class ContactFinderResponse(val results: List<ContactFinderResult> = listOf(),
                            apiCode: Int = 0): SelrofenResponse(apiCode)
