/*
 * Decodes a user info V2 reply. A top-level JSON array is mapped element by element to
 * GetUserInfoUserV2 via the Gson context into users. Any other shape yields a
 * GetUserInfoV2Response holding only its apiCode, or 0 when absent.
 */
package com.selrofen.networking.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.GetUserInfoUserV2
import com.selrofen.networking.model.GetUserInfoV2Response
import java.lang.reflect.Type

class GetUserInfoV2ResponseDeserializer: JsonDeserializer<GetUserInfoV2Response> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GetUserInfoV2Response {
        if (!json.isJsonArray) {
            return GetUserInfoV2Response(apiCode = json.apiCode())
        }
        val result = json.asJsonArray.map {
            context.deserialize<GetUserInfoUserV2>(it, GetUserInfoUserV2::class.java)
        }
        return GetUserInfoV2Response(users = result)
    }
}
