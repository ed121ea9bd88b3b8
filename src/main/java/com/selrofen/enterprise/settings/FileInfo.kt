/*
 * Display-ready strings for one FileInfo row, bound unchanged to its text views.
 */
package com.selrofen.enterprise.settings

data class FileInfo(
    val name: String,
    val lastModified: String,
    val size: String
)
