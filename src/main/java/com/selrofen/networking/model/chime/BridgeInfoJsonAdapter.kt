/*
 * Converts BridgeInfo to and from a JSON object with capitalized keys such as BridgeUrl. fromJson
 * reads the object once, maps each key to an index through the options table, and holds the values
 * in nullable locals. It builds BridgeInfo only after the object closes. Seven fields are
 * required, while MeetingSummary, PreferredDialin and VanityName may be null or absent. toJson
 * writes all ten keys in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class BridgeInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BridgeInfo>() {
  /**
   * Each name's position is the index selectName returns, so the when branches in fromJson rely on
   * this order. The key is spelled PreferredDialin, though the property is preferredDialIn.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("BridgeUrl",
      "DisplayBridgeUrl",
      "DisplayId",
      "Domain",
      "MeetingSummary",
      "NumberSetId",
      "NumberSetInfoUrl",
      "Passcode",
      "PreferredDialin",
      "VanityName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "bridgeUrl")

  /**
   * Uses the same String type as stringAdapter, but its null results are kept, so it serves the
   * three optional fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "meetingSummary")

  public override fun toString(): String = "GeneratedJsonAdapter(BridgeInfo)"

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): BridgeInfo {
    var bridgeUrl: String? = null
    var displayBridgeUrl: String? = null
    var displayId: String? = null
    var domain: String? = null
    var meetingSummary: String? = null
    var numberSetId: String? = null
    var numberSetInfoUrl: String? = null
    var passcode: String? = null
    var preferredDialIn: String? = null
    var vanityName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null on a required key throws at once. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> bridgeUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bridgeUrl",
            "BridgeUrl", reader)
        1 -> displayBridgeUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayBridgeUrl",
            "DisplayBridgeUrl", reader)
        2 -> displayId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayId",
            "DisplayId", reader)
        3 -> domain = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("domain", "Domain",
            reader)
        4 -> meetingSummary = nullableStringAdapter.fromJson(reader)
        5 -> numberSetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numberSetId",
            "NumberSetId", reader)
        6 -> numberSetInfoUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numberSetInfoUrl",
            "NumberSetInfoUrl", reader)
        7 -> passcode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("passcode",
            "Passcode", reader)
        8 -> preferredDialIn = nullableStringAdapter.fromJson(reader)
        9 -> vanityName = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well as the name, or the reader would stop on it; nested
          // objects or arrays under an unknown key are passed over whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are checked in order: for {"BridgeUrl":"x","Foo":1}, Foo is skipped, bridgeUrl
    // passes, and missingProperty fires for displayBridgeUrl before any later field is looked at.
    return BridgeInfo(
        bridgeUrl = bridgeUrl ?: throw Util.missingProperty("bridgeUrl", "BridgeUrl", reader),
        displayBridgeUrl = displayBridgeUrl ?: throw Util.missingProperty("displayBridgeUrl",
            "DisplayBridgeUrl", reader),
        displayId = displayId ?: throw Util.missingProperty("displayId", "DisplayId", reader),
        domain = domain ?: throw Util.missingProperty("domain", "Domain", reader),
        meetingSummary = meetingSummary,
        numberSetId = numberSetId ?: throw Util.missingProperty("numberSetId", "NumberSetId",
            reader),
        numberSetInfoUrl = numberSetInfoUrl ?: throw Util.missingProperty("numberSetInfoUrl",
            "NumberSetInfoUrl", reader),
        passcode = passcode ?: throw Util.missingProperty("passcode", "Passcode", reader),
        preferredDialIn = preferredDialIn,
        vanityName = vanityName
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BridgeInfo?) {
    // A null BridgeInfo is refused here rather than written as a JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("BridgeUrl")
    stringAdapter.toJson(writer, value_.bridgeUrl)
    writer.name("DisplayBridgeUrl")
    stringAdapter.toJson(writer, value_.displayBridgeUrl)
    writer.name("DisplayId")
    stringAdapter.toJson(writer, value_.displayId)
    writer.name("Domain")
    stringAdapter.toJson(writer, value_.domain)
    // Null optional values still go to the writer, whose serializeNulls setting decides whether
    // the key appears in the output.
    writer.name("MeetingSummary")
    nullableStringAdapter.toJson(writer, value_.meetingSummary)
    writer.name("NumberSetId")
    stringAdapter.toJson(writer, value_.numberSetId)
    writer.name("NumberSetInfoUrl")
    stringAdapter.toJson(writer, value_.numberSetInfoUrl)
    writer.name("Passcode")
    stringAdapter.toJson(writer, value_.passcode)
    writer.name("PreferredDialin")
    nullableStringAdapter.toJson(writer, value_.preferredDialIn)
    writer.name("VanityName")
    nullableStringAdapter.toJson(writer, value_.vanityName)
    writer.endObject()
  }
}
