package com.selrofen.networking.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.DirectorySearchResponse
import com.selrofen.networking.model.DirectoryUser
import java.lang.reflect.Type

/**
 * This converter is to convert the response from directory search into a container with list of
 * DirectoryUser, this is implemented due to the reponse is an array.
 *
 * Response error example:
 * {apiCode: 502}
 */
class DirectorySearchResponseDeserializer : JsonDeserializer<DirectorySearchResponse> {
    /**
     * Success responses are a JSON array of users; any other shape is read as an error carrying
     * apiCode.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DirectorySearchResponse {
        if (!json.isJsonArray) {
            // It is not the success array response, considers it as an error response i.e.
            // {apiCode: 502}
            return DirectorySearchResponse(apiCode = json.apiCode())
        }

        // An empty array produces an empty result list rather than an error.
        val result = json.asJsonArray.map {
            context.deserialize<DirectoryUser>(it, DirectoryUser::class.java)
        }

        return DirectorySearchResponse(users = result)
    }
}
