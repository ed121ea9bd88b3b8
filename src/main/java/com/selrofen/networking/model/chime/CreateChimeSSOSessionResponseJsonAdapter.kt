/*
 * Reads and writes a JSON object whose only recognised key, Session, is handed to the ChimeSession
 * adapter obtained from Moshi; any other key is skipped on read.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```kotlin
 * // JsonAdapter for CreateChimeSSOSessionResponse model
 * ```
 */
class CreateChimeSSOSessionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateChimeSSOSessionResponse>() {
  /**
   * Index 0 maps to Session; selectName gives -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Session")

  private val chimeSessionAdapter: JsonAdapter<ChimeSession> =
      moshi.adapter(ChimeSession::class.java, emptySet(), "session")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("CreateChimeSSOSessionResponse").append(')')
    }

  /**
   * Loops over every key so unknown ones are consumed; an explicit null Session fails at once,
   * while a missing one fails only after endObject.
   */
  override fun fromJson(reader: JsonReader): CreateChimeSSOSessionResponse {
    var session: ChimeSession? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Session
          session = chimeSessionAdapter.fromJson(reader)
          if (session == null) {
            throw Util.unexpectedNull("session", "Session", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If Session appears more than once, the last decoded value is kept.
    return CreateChimeSSOSessionResponse(
      session = session ?: throw Util.missingProperty("session", "Session", reader)
    )
  }

  /**
   * Requires a non-null value and always writes exactly one Session entry.
   */
  override fun toJson(writer: JsonWriter, value_: CreateChimeSSOSessionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Session")
    chimeSessionAdapter.toJson(writer, value_.session)
    writer.endObject()
  }
}
