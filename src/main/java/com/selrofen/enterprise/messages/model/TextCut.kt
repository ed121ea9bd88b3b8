/*
 * Start and end indices of a text span; their order is not checked.
 */
package com.selrofen.enterprise.messages.model

data class TextCut (
    val startIndex: Int,
    val endIndex: Int
)
