/*
 * Serializes CreateChimeSSOSessionRequest as a JSON object with "Token" and "Device" keys, using
 * Moshi's String adapter for the token and the ChimeSSODeviceInfo adapter for the device. Reading
 * accepts the keys in any order, ignores unknown keys and requires both; writing emits Token and
 * then Device.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [com.selrofen.networking.model.chime.CreateChimeSSOSessionRequest].
 */
class CreateChimeSSOSessionRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateChimeSSOSessionRequest>() {
    /**
     * selectName returns 0 for "Token" and 1 for "Device", matching the when branches in fromJson,
     * so reordering this list would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Token", "Device")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")
    private val chimeSSODeviceInfoAdapter: JsonAdapter<CreateChimeSSOSessionRequest.ChimeSSODeviceInfo> =
        moshi.adapter(CreateChimeSSOSessionRequest.ChimeSSODeviceInfo::class.java, emptySet(), "device")

    override fun toString(): String = "GeneratedJsonAdapter(CreateChimeSSOSessionRequest)"

    override fun fromJson(reader: JsonReader): CreateChimeSSOSessionRequest {
        reader.beginObject()
        var token: String? = null
        var device: CreateChimeSSOSessionRequest.ChimeSSODeviceInfo? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key throws unexpectedNull rather than leaving
                // the field unset.
                0 -> token = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("token", "Token", reader)
                1 -> device = chimeSSODeviceInfoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("device", "Device", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked only after the whole object is read; for example {"Token":"x"} parses
        // fully and then throws missingProperty for device.
        return CreateChimeSSOSessionRequest(
            token = token ?: throw Util.missingProperty("token", "Token", reader),
            device = device ?: throw Util.missingProperty("device", "Device", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateChimeSSOSessionRequest?) {
        // This adapter rejects null values, so nullable fields must use a nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Token")
        stringAdapter.toJson(writer, value.token)
        writer.name("Device")
        chimeSSODeviceInfoAdapter.toJson(writer, value.device)
        writer.endObject()
    }
}
