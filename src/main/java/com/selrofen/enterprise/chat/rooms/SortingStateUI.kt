/*
 * Pairs a sorting category's label string with its order-direction icon.
 */
package com.selrofen.enterprise.chat.rooms

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class SortingStateUI(@StringRes val categoryTextRes: Int, @DrawableRes val orderIconRes: Int)
