/*
 * Response holding credential data as a raw Gson JsonObject, not parsed into typed fields.
 */
package com.selrofen.networking.model

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetTranslationCredentialResponse(

    @Expose
    @SerializedName("data")
    val data: JsonObject
) : SelrofenResponse()
