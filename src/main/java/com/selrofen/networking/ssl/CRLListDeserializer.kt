package com.selrofen.networking.ssl

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Custom gson deserializer is required because the root of the Cert Rev List (CRL) is an array with
 * no representing root entry. Therefore, this custom deserializer turns an array into an object so
 * gson can process the Cert Rev List.
 *
 */
class CRLListDeserializer : JsonDeserializer<CRLList> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CRLList {
        // Any non-array root, including an object or primitive, yields an empty list instead of an
        // error.
        if (!json.isJsonArray) {
            return CRLList()
        }
        // Each element is handed back to Gson for CRLEntry, so field mapping follows the
        // registered rules for that type.
        return CRLList(json.asJsonArray.map {
            context.deserialize<CRLEntry>(it, CRLEntry::class.java)
        })
    }
}
