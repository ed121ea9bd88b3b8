package com.selrofen.networking.converter

import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.selrofen.networking.model.RoomState
import com.selrofen.networking.model.RoomStateJson
import java.lang.reflect.Type

/**
 * Reads a room state from its wire form (RoomStateJson), where info and metadata are base64 text,
 * into RoomState with those fields as bytes. Empty text gives empty bytes.
 */
class RoomStateDeserializer : JsonDeserializer<RoomState> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): RoomState {
        val roomStateJson = context.deserialize<RoomStateJson>(json, RoomStateJson::class.java)
        return RoomState(
            vGroupID = roomStateJson.vGroupID,
            generation = roomStateJson.generation,
            info = roomStateJson.info.decodeBase64(),
            metadata = roomStateJson.metadata.decodeBase64()
        )
    }

    private fun String.decodeBase64(): ByteArray =
        if (isEmpty()) ByteArray(0) else Base64.decode(this, Base64.DEFAULT)
}
