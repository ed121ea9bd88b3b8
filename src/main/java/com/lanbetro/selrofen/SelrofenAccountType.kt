/*
 * Maps integer account type ids to enum values; unknown ids fall back to LICENSE.
 */
package com.lanbetro.selrofen

import kotlin.jvm.JvmStatic

enum class SelrofenAccountType(val id: Int) {
    LICENSE(0),
    GUEST(1);


    companion object {
        @JvmStatic
        fun fromValue(value: Int) = values().firstOrNull { it.id == value } ?: LICENSE
    }


}
