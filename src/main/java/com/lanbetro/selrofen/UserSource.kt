/*
 * Maps source keys to enum values by exact string match; null gives UNKNOWN, as does any unlisted
 * key or different letter case.
 */
package com.lanbetro.selrofen

import kotlin.jvm.JvmStatic

enum class UserSource(val key: String?) {
    UNKNOWN(null),
    MESSENGER("ME"),
    PRO("PRO"),
    ENT_REMOTE("ENT-REMOTE"),
    ENT_LOCAL("ENT-LOCAL");

    companion object {
        @JvmStatic
        fun fromValue(value: String?): UserSource {
            UserSource.values().forEach {
                if (it.key == value) return it
            }
            return UNKNOWN
        }
    }

}
