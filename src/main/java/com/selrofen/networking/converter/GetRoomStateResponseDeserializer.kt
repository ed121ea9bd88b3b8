package com.selrofen.networking.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.GetRoomStateResponse
import com.selrofen.networking.model.RoomState
import java.lang.reflect.Type

/**
 * A successful response is the room state object itself; anything else (e.g. {apiCode: 404}, or an
 * object without a vgroupId) is read as an error carrying apiCode, with no room state.
 */
class GetRoomStateResponseDeserializer : JsonDeserializer<GetRoomStateResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GetRoomStateResponse {
        if (!json.isJsonObject || !json.asJsonObject.has(KEY_VGROUP_ID)) {
            return GetRoomStateResponse(apiCode = json.apiCode())
        }
        // Deserialized through the context, so the registered RoomStateDeserializer applies.
        val roomState = context.deserialize<RoomState>(json, RoomState::class.java)
        return GetRoomStateResponse(roomState = roomState, apiCode = json.apiCode())
    }

    companion object {
        private const val KEY_VGROUP_ID = "vgroupId"
    }
}
