/*
 * Holds the dial-in list read from JSON and derives preferredDialIn from it as a constructor
 * default, so a caller may pass its own list instead. getPreferredDialIns picks at most one US
 * toll-free entry, followed by at most one other US entry.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Describes what countries the dial-in is supported in, and the phone number to use.
 */
@JsonClass(generateAdapter = true)
data class DialInInfo(
    @Json(name = "Dialins") val dialins: List<DialIn>,
    @Json(name = "InternationalDialinInfoUrl") val internationalDialinInfoUrl: String,
    @Json(name = "NumberSetId") val numberSetId: String,
    val preferredDialIn: List<DialIn> = getPreferredDialIns(dialins)
) {
    companion object {
        private const val ISOCODE_US = "US"
        private const val TOLLMODEL_TOLLFREE = "TollFree"

        /**
         * For [US/Toll, US/TollFree, GB/TollFree, US/TollFree] this returns [the first
         * US/TollFree, US/Toll]; an input with no US entries gives an empty list.
         */
        fun getPreferredDialIns(dialIns: List<DialIn>): List<DialIn> {
            val preferredDialIns = mutableListOf<DialIn>()
            // Matches are exact and case-sensitive, so "us" or "tollfree" fall into neither list.
            val tollFreeDialIns = dialIns.filter { ISOCODE_US == it.isoCode && TOLLMODEL_TOLLFREE == it.tollModel }
            val nonTollFreeDialIns = dialIns.filter { ISOCODE_US == it.isoCode && TOLLMODEL_TOLLFREE != it.tollModel }

            // The toll-free pick is added first so it always leads the result.
            if (tollFreeDialIns.isNotEmpty()) {
                preferredDialIns.add(tollFreeDialIns[0])
            }

            if (nonTollFreeDialIns.isNotEmpty()) {
                preferredDialIns.add(nonTollFreeDialIns[0])
            }

            return preferredDialIns
        }
    }
}
