/*
 * One table row; both column values and the response may be null.
 */
package com.selrofen.enterprise.messages.model

data class TableRow(
    val firstColumnValue: String?,
    val secondColumnValue: String?,
    val response: String?
)
