package com.selrofen.enterprise.chat

/**
 * One configured quick response, shown as a row of the quick responses list.
 */
data class QuickResponsesModel(val text: String)
