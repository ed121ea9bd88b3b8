/*
 * Converts DialIn to and from a JSON object whose four string keys are all required, using one
 * string adapter for every value. fromJson collects the values in any key order and builds DialIn
 * only if each key was present with a non-null value. toJson writes the keys back in a fixed
 * order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("Unused")
class DialInJsonAdapter(moshi: Moshi) : JsonAdapter<DialIn>() {
	/**
	 * The index order here must match the when branches in fromJson.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("Description", "ISOCode",
			"Number",
			"TollModel")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "description")

	override fun toString(): String = "GeneratedJsonAdapter(DialIn)"

	override fun fromJson(reader: JsonReader): DialIn {
		var description: String? = null
		var isoCode: String? = null
		var number: String? = null
		var tollModel: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			// selectName returns -1 for any name not in options.
			when (reader.selectName(options)) {
				0 -> {
					description = stringAdapter.fromJson(reader)
					// An explicit null fails immediately; if a key appears twice, the last value
					// is kept.
					if (description == null) {
						throw Util.unexpectedNull("description", "Description", reader)
					}
				}
				1 -> {
					isoCode = stringAdapter.fromJson(reader)
					if (isoCode == null) {
						throw Util.unexpectedNull("isoCode", "ISOCode", reader)
					}
				}
				2 -> {
					number = stringAdapter.fromJson(reader)
					if (number == null) {
						throw Util.unexpectedNull("number", "Number", reader)
					}
				}
				3 -> {
					tollModel = stringAdapter.fromJson(reader)
					if (tollModel == null) {
						throw Util.unexpectedNull("tollModel", "TollModel", reader)
					}
				}
				-1 -> {
					// Keys not in the list are skipped together with their values.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// A key that never appeared throws here, and the error names both the property and its
		// JSON key.
		return DialIn(
		   description ?: throw Util.missingProperty("description", "Description", reader),
		   isoCode ?: throw Util.missingProperty("isoCode", "ISOCode", reader),
		   number ?: throw Util.missingProperty("number", "Number", reader),
		   tollModel ?: throw Util.missingProperty("tollModel", "TollModel", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value: DialIn?) {
		if (value == null) {
			// The check runs before beginObject, so nothing is written for a null value.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("Description")
		stringAdapter.toJson(writer, value.description)
		writer.name("ISOCode")
		stringAdapter.toJson(writer, value.isoCode)
		writer.name("Number")
		stringAdapter.toJson(writer, value.number)
		writer.name("TollModel")
		stringAdapter.toJson(writer, value.tollModel)
		writer.endObject()
	}
}
