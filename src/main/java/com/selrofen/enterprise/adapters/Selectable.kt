package com.selrofen.enterprise.adapters

/**
 * @property isSelectable Indicate that the adapter item is selectable
 */
interface Selectable {
    /**
     * Defaults to true, so an implementer overrides it only to opt out.
     */
    fun isSelectable(): Boolean { return true }
}
