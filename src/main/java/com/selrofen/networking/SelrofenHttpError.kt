/*
 * Gson model for a server error body, mapping the errCode and errMsg fields.
 */
package com.selrofen.networking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SelrofenHttpError(
	@SerializedName("errCode")
	@Expose
	val errorCode: String = "0",
	@SerializedName("errMsg")
	@Expose
	val errorMessage: String = ""
)
