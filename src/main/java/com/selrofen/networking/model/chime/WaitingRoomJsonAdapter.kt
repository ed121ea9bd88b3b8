/*
 * Converts WaitingRoom to and from JSON with Moshi. When reading, it loops over one object's names
 * and maps each known key by its options index to a typed adapter. Each value is kept in a
 * nullable local, and WaitingRoom is built once the object closes. When writing, it emits the
 * three keys in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WaitingRoomJsonAdapter(moshi: Moshi) : JsonAdapter<WaitingRoom>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Enabled", "Revision")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "enabled")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "revision")

  override fun toString(): String = "GeneratedJsonAdapter(WaitingRoom)"

  override fun fromJson(reader: JsonReader): WaitingRoom {
    var id: String? = null
    var enabled: Boolean? = null
    var revision: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indices follow the order in options: 0 is Id, 1 is Enabled and 2 is Revision, while -1
      // marks any other key.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a key that is present throws at once; a repeated key overwrites the
          // earlier value.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
        }
        1 -> {
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "Enabled", reader)
        }
        2 -> {
          revision = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("revision",
              "Revision", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field still null here was absent from the object, so missingProperty throws with both its
    // Kotlin and JSON names.
    return WaitingRoom(
        id = id ?: throw Util.missingProperty("id", "Id", reader),
        enabled = enabled ?: throw Util.missingProperty("enabled", "Enabled", reader),
        revision = revision ?: throw Util.missingProperty("revision", "Revision", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WaitingRoom?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("Enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.name("Revision")
    longAdapter.toJson(writer, value_.revision)
    writer.endObject()
  }
}
