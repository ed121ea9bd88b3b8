/*
 * Names a table, its two data column headers and its action column, plus its rows.
 */
package com.selrofen.enterprise.messages.model

data class TableMeta (
    val tableName: String,
    val tableRows: List<TableRow>,
    val firstColumnName: String,
    val secondColumnName: String,
    val actionColumnName: String
)
