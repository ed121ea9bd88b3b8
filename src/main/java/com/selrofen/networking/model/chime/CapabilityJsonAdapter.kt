/*
 * Reads and writes Capability as a JSON object with Enabled and Name keys. fromJson collects both
 * into nullable locals, skips unknown keys, and builds the Capability only once the object closes.
 * Both keys are required, and neither may be null.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CapabilityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Capability>() {
  /**
   * Index 0 is Enabled and 1 is Name, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Enabled", "Name")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "enabled")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  public override fun toString(): String = "GeneratedJsonAdapter(Capability)"

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): Capability {
    var enabled: Boolean? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for Enabled throws here, while a key that is missing entirely is caught
        // after the loop.
        0 -> enabled = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("enabled", "Enabled", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "Name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"Name":"DialOut"} this throws missingProperty for enabled, since the constructor has no
    // default for it.
    return Capability(
        enabled = enabled ?: throw Util.missingProperty("enabled", "Enabled", reader),
        name = name ?: throw Util.missingProperty("name", "Name", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Capability?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.name("Name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
