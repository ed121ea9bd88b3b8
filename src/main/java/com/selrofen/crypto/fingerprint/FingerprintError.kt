package com.selrofen.crypto.fingerprint

/**
 * Errors that end a fingerprint scan; the proxies map their backend's error codes onto these.
 */
enum class FingerprintError {
    TOO_MANY_ATTEMPTS,
    UNKNOWN
}
