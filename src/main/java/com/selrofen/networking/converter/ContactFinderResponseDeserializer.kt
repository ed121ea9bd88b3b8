package com.selrofen.networking.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.ContactFinderResponse
import com.selrofen.networking.model.ContactFinderResult
import java.lang.reflect.Type

/**
 * This type adapter is to convert the response from contact finder into a container with list of
 * ContactFinderResult.
 */
internal class ContactFinderResponseDeserializer : JsonDeserializer<ContactFinderResponse> {
    /**
     * Success responses are a JSON array; anything else is treated as an error object.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ContactFinderResponse {
        if (!json.isJsonArray) {
            // It is not the success array response, considers it as an error response i.e.
            // {apiCode: 502}
            return ContactFinderResponse(apiCode = json.apiCode())
        }

        // Each array element is handed back to Gson, so ContactFinderResult uses whatever adapters
        // are registered for it.
        val result = json.asJsonArray.map {
            context.deserialize<ContactFinderResult>(it, ContactFinderResult::class.java)
        }

        return ContactFinderResponse(results = result)
    }
}
