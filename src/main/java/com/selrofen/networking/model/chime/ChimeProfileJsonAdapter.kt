/*
 * Maps ChimeProfile to a JSON object whose single key, id, holds profileId. fromJson ignores any
 * other keys and throws if id is null or absent. toJson writes exactly that one key.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ChimeProfileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChimeProfile>() {
  /**
   * Only id is recognized; every other name gets index -1 and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "profileId")

  public override fun toString(): String = "GeneratedJsonAdapter(ChimeProfile)"

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): ChimeProfile {
    var profileId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> profileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profileId",
            "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"name":"a"}, profileId is still null here, so missingProperty reports profileId under
    // the JSON name id.
    return ChimeProfile(
        profileId = profileId ?: throw Util.missingProperty("profileId", "id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChimeProfile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.profileId)
    writer.endObject()
  }
}
