/*
 * Converts VerifyJoinMeetingResponse to and from JSON using Moshi's streaming reader and writer.
 * When reading, it walks one object and matches each name against a prebuilt options table. It
 * hands the list to a parameterized list adapter and skips unknown keys. When writing, it emits
 * the single key.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VerifyJoinMeetingResponseJsonAdapter(moshi: Moshi) : JsonAdapter<VerifyJoinMeetingResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Capabilities")

  private val listOfCapabilityAdapter: JsonAdapter<List<Capability>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Capability::class.java), emptySet(),
      "capabilities")

  override fun toString(): String = "GeneratedJsonAdapter(VerifyJoinMeetingResponse)"

  override fun fromJson(reader: JsonReader): VerifyJoinMeetingResponse {
    var capabilities: List<Capability>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "Capabilities", its index in options, and -1 for any other name.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here, while an absent key fails later in missingProperty;
          // a repeated key keeps the last value read.
          capabilities =
              listOfCapabilityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("capabilities",
              "Capabilities", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VerifyJoinMeetingResponse(
        capabilities = capabilities ?: throw Util.missingProperty("capabilities", "Capabilities",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: VerifyJoinMeetingResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Capabilities")
    listOfCapabilityAdapter.toJson(writer, value_.capabilities)
    writer.endObject()
  }
}
