package com.selrofen.files

/**
 * Host suffix string for Amazon S3 addresses, kept private to this file.
 */
private const val AMAZON_S3: String = "amazonaws.com"
