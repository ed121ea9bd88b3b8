/*
 * Wraps a list of GetUserInfoApp entries, which is empty by default.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose

data class GetUserInfoApps(
    @Expose
    val apps: List<GetUserInfoApp> = listOf()
)
