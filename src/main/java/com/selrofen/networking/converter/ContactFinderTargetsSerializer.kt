package com.selrofen.networking.converter

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.selrofen.networking.model.ContactFinderTargets
import java.lang.reflect.Type

/**
 * This converter converts into an object which key is the identifier, and value is an object of
 * {IdHash: IdType}
 */
internal class ContactFinderTargetsSerializer : JsonSerializer<ContactFinderTargets> {
    /**
     * Output shape: {identifier: {idHash: idType}}; e.g. one target "a" with link hash "h" of type
     * 1 becomes {"a":{"h":1}}.
     */
    override fun serialize(
        src: ContactFinderTargets,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        src.targets.forEach {
            val linksObject = JsonObject()
            // A repeated idHash within one target overwrites the earlier entry, so only the last
            // idType is kept.
            it.links.forEach { link ->
                linksObject.addProperty(link.idHash, link.idType.value)
            }
            // A repeated identifier replaces the earlier target's links object.
            jsonObject.add(it.identifier, linksObject)
        }
        return jsonObject
    }
}
