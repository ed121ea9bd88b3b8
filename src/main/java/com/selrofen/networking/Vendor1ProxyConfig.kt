/*
 * Bundles a clock, storage, S3 settings, an optional group key and a bootstrap choice into an
 * immutable ProxyConfig subtype, with debug mode off unless set.
 */
package com.selrofen.networking

/**
 * Proxy server settings
 */
data class Vendor1ProxyConfig(
    val clock: ProxyClock,
    val storage: ProxyStorage,
    val s3Config: S3Config,
    val groupKey: String?,
    val bootstrapMethod: BootstrapMethod,
    val debugMode: Boolean = false
) : ProxyConfig() {

    enum class BootstrapMethod(private val value: Int) {
        COMMUNITY(0), PRIVATE(1);

        companion object {
            /**
             * Maps a stored integer back to its constant by searching all values; any number other
             * than 0 or 1 throws IllegalArgumentException.
             */
            fun fromValue(value: Int): BootstrapMethod {
                return values().find { it.value == value } ?: throw IllegalArgumentException("Unknown BootstrapMethod")
            }
        }
    }

    data class S3Config(
        val customerId: String?,
        val bucket: String,
        val region: String,
        val accessKeyId: String,
        val secretAccessKey: String,
        val objectName: String,
    )
}
