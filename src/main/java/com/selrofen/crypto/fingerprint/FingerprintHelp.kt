package com.selrofen.crypto.fingerprint

/**
 * Retryable hints during a fingerprint scan; the scan restarts after each one.
 */
enum class FingerprintHelp {
    DIRTY_LENS,
    TOO_FAST,
    TIMED_OUT,
    UNKNOWN
}
