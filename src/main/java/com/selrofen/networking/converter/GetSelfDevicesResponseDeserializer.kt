package com.selrofen.networking.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.GetSelfDevicesResponse
import com.selrofen.networking.model.SelfDevice
import java.lang.reflect.Type

/**
 * This converter is to convert the response from get self devices into a container with list of
 * SelfDevice, this is implemented due to the reponse is an array.
 *
 * Response error example:
 * {apiCode: 502}
 */
class GetSelfDevicesResponseDeserializer : JsonDeserializer<GetSelfDevicesResponse> {
    /**
     * Success responses are a JSON array of devices; any other shape is read as an error carrying
     * apiCode.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GetSelfDevicesResponse {
        if (!json.isJsonArray) {
            // It is not the success array response, considers it as an error response i.e.
            // {apiCode: 502}
            return GetSelfDevicesResponse(apiCode = json.apiCode())
        }

        // An empty array produces an empty device list rather than an error.
        val result = json.asJsonArray.map {
            context.deserialize<SelfDevice>(it, SelfDevice::class.java)
        }

        return GetSelfDevicesResponse(devices = result)
    }
}
