/*
 * Converts DialInInfo to and from a JSON object, handing the list and string values to adapters
 * obtained from Moshi. fromJson accepts keys in any order and uses a bit mask to record whether
 * preferredDialIn appeared. It then builds the object either with the primary constructor or with
 * a reflected defaults constructor that it caches in constructorRef. toJson writes all four keys
 * in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("Unused")
class DialInInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DialInInfo>() {
	/**
	 * Each name's position is the index that selectName returns, so the when branches in fromJson
	 * must follow this order.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("Dialins",
			"InternationalDialinInfoUrl",
			"NumberSetId",
			"preferredDialIn")

	private val listOfDialInAdapter: JsonAdapter<List<DialIn>> =
			moshi.adapter(Types.newParameterizedType(List::class.java, DialIn::class.java), emptySet(), "dialins")

	/**
	 * Both string properties, InternationalDialinInfoUrl and NumberSetId, share this one adapter.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "internationalDialinInfoUrl")

	override fun toString(): String = "GeneratedJsonAdapter(DialInInfo)"
	override fun fromJson(reader: JsonReader): DialInInfo {
		var dialins: List<DialIn>? = null
		var internationalDialinInfoUrl: String? = null
		var numberSetId: String? = null
		var preferredDialIn: List<DialIn>? = null
		// All bits start set, and bit 3 (value 8) is cleared once preferredDialIn is read, so a
		// bit that is still set tells the defaults constructor to use that parameter's default.
		var mask: Int = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					dialins = listOfDialInAdapter.fromJson(reader)
					// An explicit JSON null fails here, while an absent key fails later through
					// missingProperty; a repeated key simply overwrites the earlier value.
					if (dialins == null) {
						throw Util.unexpectedNull("dialins", "Dialins", reader)
					}
				}
				1 -> {
					internationalDialinInfoUrl = stringAdapter.fromJson(reader)
					if (internationalDialinInfoUrl == null) {
						throw Util.unexpectedNull("internationalDialinInfoUrl",
								"InternationalDialinInfoUrl", reader)
					}
				}
				2 -> {
					numberSetId = stringAdapter.fromJson(reader)
					if (numberSetId == null) {
						throw Util.unexpectedNull("numberSetId", "NumberSetId", reader)
					}
				}
				3 -> {
					preferredDialIn = listOfDialInAdapter.fromJson(reader)
					if (preferredDialIn == null) {
						throw Util.unexpectedNull("preferredDialIn", "preferredDialIn", reader)
					}
					// After this line mask is -1 and 0xfffffff7, which is -9, the value the check
					// after the loop compares against.
					mask = mask and 0xfffffff7.toInt()
				}
				-1 -> {
					// Unknown keys are consumed together with their values so the loop can go on
					// to the next name.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// All defaulted properties were present, so the primary constructor can be used directly
		if (mask == 0xfffffff7.toInt()) {
			// preferredDialIn cannot be null on this branch because its bit is cleared only after
			// the null check, so the cast holds.
			@Suppress("UNCHECKED_CAST")
			return DialInInfo(
				dialins ?: throw Util.missingProperty("dialins", "Dialins", reader),
				internationalDialinInfoUrl ?: throw Util.missingProperty("internationalDialinInfoUrl", "InternationalDialinInfoUrl", reader),
				numberSetId ?: throw Util.missingProperty("numberSetId", "NumberSetId", reader),
				preferredDialIn as List<DialIn>)
		} else {
			// Without preferredDialIn the mask stays -1, so the reflected constructor, looked up
			// once and kept in the volatile constructorRef, supplies the default.
			val localConstructor = this.constructorRef ?:
			DialInInfo::class.java.getDeclaredConstructor(List::class.java,
					String::class.java,
					String::class.java,
					List::class.java,
					Int::class.javaPrimitiveType,
					Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			// The arguments are the four properties, then the mask, then null for the marker
			// parameter; preferredDialIn may be null here and is replaced by its default.
			return localConstructor.newInstance(
			   dialins ?: throw Util.missingProperty("dialins", "Dialins", reader),
			   internationalDialinInfoUrl ?: throw Util.missingProperty("internationalDialinInfoUrl",
					   "InternationalDialinInfoUrl", reader),
			   numberSetId ?: throw Util.missingProperty("numberSetId", "NumberSetId", reader),
			   preferredDialIn, mask, null
			)
		}
	}

	@Volatile
	private var constructorRef: Constructor<DialInInfo>? = null
	override fun toJson(writer: JsonWriter, value: DialInInfo?) {
		if (value == null) {
			// A null value is rejected before any output is begun rather than being written as
			// JSON null.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("Dialins")
		listOfDialInAdapter.toJson(writer, value.dialins)
		writer.name("InternationalDialinInfoUrl")
		stringAdapter.toJson(writer, value.internationalDialinInfoUrl)
		writer.name("NumberSetId")
		stringAdapter.toJson(writer, value.numberSetId)
		// preferredDialIn is always written, even when it held its default value.
		writer.name("preferredDialIn")
		listOfDialInAdapter.toJson(writer, value.preferredDialIn)
		writer.endObject()
	}
}
