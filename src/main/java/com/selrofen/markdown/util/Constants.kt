package com.selrofen.markdown.util

const val LIST_GAP_WIDTH = 40 // Gap between list indicator bullet and text.
const val LIST_LEAD_WIDTH = 40 // Amount of space available left of the list indicator.
const val MAX_LIST_LEVEL = 5
const val LIST_INDENT_STRING = "     "
const val KEY_LIST_LEVEL = "listLevel"
const val DEFAULT_LIST_LEVEL = 1
