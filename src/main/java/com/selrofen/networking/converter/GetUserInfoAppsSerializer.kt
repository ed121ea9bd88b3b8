package com.selrofen.networking.converter

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.selrofen.networking.model.GetUserInfoApps
import java.lang.reflect.Type

/**
 * Writes the apps as one object keyed by app ID hash, with the needAppInfo flag as an Int like the
 * other lookup flags: {appIDHash: 1 or 0}. A repeated hash keeps the last flag.
 */
internal class GetUserInfoAppsSerializer : JsonSerializer<GetUserInfoApps> {
    override fun serialize(
        src: GetUserInfoApps,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        src.apps.forEach {
            jsonObject.addProperty(it.appIDHash, if (it.needAppInfo) 1 else 0)
        }
        return jsonObject
    }
}
