package com.selrofen.enterprise.api

/**
 * Decides whether API functionality is enabled and which packages may use it.
 */
public interface SelrofenAPIAuthHandler {

    /**
     * Return true if this apps API functionality is currently enabled.
     */
    public fun isEnabled(): Boolean

    /**
     * Return true if [packageName] is allowed to used the API functionality of this app.
     */
    public fun isAllowed(packageName: String): Boolean
}
