/*
 * Describes one revoked certificate by serial number and distinguished-name fields, each
 * defaulting to an empty string.
 */
package com.selrofen.networking.ssl

data class CRLEntry(
    val serial: String = "",
    val commonName: String = "",
    val organizationName: String = "",
    val organizationalUnitName: String = "",
    val countryName: String = "",
    val stateOrProvinceName: String = "",
    val localityName: String = "",
    val emailAddress: String = ""
)
