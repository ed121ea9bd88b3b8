/*
 * Converts a device-info object to and from a JSON object with five capitalised keys, using
 * Moshi's reader and writer. Reading matches each key against a fixed options table. It decodes
 * the strings through one shared string adapter and the capabilities map through a map adapter,
 * and records in a bit mask which of the three defaulted properties appeared. When all three
 * appear the normal constructor is called; otherwise the Kotlin default-arguments constructor is
 * found by reflection, cached in a volatile field and passed the mask. Writing always emits all
 * five keys in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.selrofen.networking.model.chime.CreateChimeSSOSessionRequest.ChimeSSODeviceInfo
import java.lang.reflect.Constructor

/**
 * ```kotlin
 * // JsonAdapter for ChimeSSO model
 * ```
 */
class CreateChimeSSOSessionRequest_ChimeSSODeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CreateChimeSSOSessionRequest.ChimeSSODeviceInfo>() {
  /**
   * Indices 0 to 4 returned by selectName follow this key order and must match the when branches
   * in fromJson; an unrecognised key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Platform", "DeviceId",
      "DeviceToken", "Capabilities", "CapabilitiesV2")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "platform")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "capabilitiesV2")

  /**
   * Holds the reflectively found defaults constructor after its first lookup, so later reads skip
   * getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<ChimeSSODeviceInfo>? = null

  override fun toString(): String = buildString(69) {
      append("GeneratedJsonAdapter(").append("CreateChimeSSOSessionRequest.ChimeSSODeviceInfo")
      append(')')
    }

  override fun fromJson(reader: JsonReader): ChimeSSODeviceInfo {
    var platform: String? = null
    var deviceId: String? = null
    var deviceToken: String? = null
    var capabilities: String? = null
    var capabilitiesV2: Map<String, String>? = null
    // Starts with all bits set; bits with values 1, 8 and 16 are cleared when Platform,
    // Capabilities and CapabilitiesV2 are read, so a bit still set means that parameter takes its
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Platform
          platform = stringAdapter.fromJson(reader)
          if (platform == null) {
            throw Util.unexpectedNull("platform", "Platform", reader)
          }
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          // DeviceId
          deviceId = stringAdapter.fromJson(reader)
          if (deviceId == null) {
            throw Util.unexpectedNull("deviceId", "DeviceId", reader)
          }
        }
        2 -> {
          // DeviceToken
          deviceToken = stringAdapter.fromJson(reader)
          if (deviceToken == null) {
            throw Util.unexpectedNull("deviceToken", "DeviceToken", reader)
          }
        }
        3 -> {
          // Capabilities
          capabilities = stringAdapter.fromJson(reader)
          if (capabilities == null) {
            throw Util.unexpectedNull("capabilities", "Capabilities", reader)
          }
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          // CapabilitiesV2
          capabilitiesV2 = mapOfStringStringAdapter.fromJson(reader)
          if (capabilitiesV2 == null) {
            throw Util.unexpectedNull("capabilitiesV2", "CapabilitiesV2", reader)
          }
          mask0 = mask0 and (16.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -26 is -1 with the bits 1, 8 and 16 cleared (-1 - 25), meaning all three defaulted keys were
    // read and the !! assertions cannot fail; DeviceId and DeviceToken have no mask bit and are
    // checked separately.
    if (mask0 == -26) {
      @Suppress("UNCHECKED_CAST")
      return ChimeSSODeviceInfo(
        platform = platform!!,
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "DeviceId", reader),
        deviceToken = deviceToken ?: throw Util.missingProperty("deviceToken", "DeviceToken",
            reader),
        capabilities = capabilities!!,
        capabilitiesV2 = capabilitiesV2!!
      )
    } else {
      @Suppress("DEPRECATION")
      val localConstructor: Constructor<ChimeSSODeviceInfo> = this.constructorRef ?:
          ChimeSSODeviceInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      // The mask tells the synthetic constructor which parameters to replace with their defaults,
      // so a null passed for an absent key is not used; the trailing null fills the
      // constructor-marker slot.
      return localConstructor.newInstance(
        platform,
        deviceId ?: throw Util.missingProperty("deviceId", "DeviceId", reader),
        deviceToken ?: throw Util.missingProperty("deviceToken", "DeviceToken", reader),
        capabilities,
        capabilitiesV2,
        mask0,
        null
      )
    }
  }

  /**
   * A null value throws instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ChimeSSODeviceInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("DeviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("DeviceToken")
    stringAdapter.toJson(writer, value_.deviceToken)
    writer.name("Capabilities")
    stringAdapter.toJson(writer, value_.capabilities)
    writer.name("CapabilitiesV2")
    mapOfStringStringAdapter.toJson(writer, value_.capabilitiesV2)
    writer.endObject()
  }
}
