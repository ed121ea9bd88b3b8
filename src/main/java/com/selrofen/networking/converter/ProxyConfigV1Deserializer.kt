/*
 * Builds a ProxyConfigV1 from either a JSON object or a string that holds JSON object text. The
 * object is bound through a private Gson that reads only @Expose fields, and the object's compact
 * JSON text is then stored on proxyConfig.
 */
package com.selrofen.networking.converter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.selrofen.networking.model.ProxyConfigV1
import java.lang.reflect.Type

internal class ProxyConfigV1Deserializer : JsonDeserializer<ProxyConfigV1> {

    private val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ProxyConfigV1 {

        val elementData = when {
            json.isJsonObject -> json.asJsonObject
            // A string holding other JSON, such as "5", makes asJsonObject throw
            // IllegalStateException. Arrays and JSON null take the else branch.
            json.isJsonPrimitive -> JsonParser.parseString(json.asJsonPrimitive.asString).asJsonObject
            else -> throw IllegalArgumentException("Unable to parse ${json::class.java.simpleName} JSON type")
        }

        return gson.fromJson(elementData, ProxyConfigV1::class.java).also {
            it.proxyConfig = elementData.toString()
        }
    }
}
