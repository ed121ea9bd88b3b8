/*
 * Pairs an appIDHash with a needAppInfo flag, using the property names as JSON keys.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose

data class GetUserInfoApp(
    @Expose
    val appIDHash: String,
    @Expose
    val needAppInfo: Boolean
)
