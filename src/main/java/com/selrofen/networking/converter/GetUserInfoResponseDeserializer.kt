/*
 * Decodes a user info reply into GetUserInfoResponse. A top-level JSON array becomes users, with
 * each element decoded as GetUserInfoUser through the Gson context. Any other shape is treated as
 * an error, and only its apiCode is kept, or 0 when absent.
 */
package com.selrofen.networking.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.GetUserInfoResponse
import com.selrofen.networking.model.GetUserInfoUser
import java.lang.reflect.Type

class GetUserInfoResponseDeserializer: JsonDeserializer<GetUserInfoResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GetUserInfoResponse {
        if (!json.isJsonArray) {
            return GetUserInfoResponse(apiCode = json.apiCode())
        }
        val result = json.asJsonArray.map {
            context.deserialize<GetUserInfoUser>(it, GetUserInfoUser::class.java)
        }
        return GetUserInfoResponse(users = result)
    }
}
