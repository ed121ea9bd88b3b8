/*
 * Converts MediaPlacement objects to and from a JSON object of thirteen string fields, each under
 * a capitalized key. Four keys differ from the property they fill: AudioDtlsUrl fills
 * audioHostUrl, AudioWssUrl fills audioFallbackUrl, ScreenBrowserUrl fills screenViewingUrl and
 * ScreenWssUrl fills screenDataUrl. Reading matches each key against a prebuilt options table and
 * collects values in local variables, then builds the object once the whole JSON object is
 * consumed. Writing emits all thirteen keys in a fixed order, and both directions share one String
 * adapter taken from Moshi at construction.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediaPlacementJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MediaPlacement>() {
  /**
   * The position of each name here is the index selectName returns, so this order must match the
   * when branches in fromJson; for example "Region" is index 4 and "VideoWssUrl" is index 12.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("AudioDtlsUrl",
      "AudioSipUrl", "AudioWssUrl", "DisplayRegion", "Region", "ScreenBrowserUrl",
      "ScreenWebUrl", "ScreenWssUrl", "SignalingUrl", "StunVideoUrl",
      "TurnControlUrl", "VideoMaxCameras", "VideoWssUrl")

  /**
   * Created once per adapter and reused for all thirteen fields, both when reading and when
   * writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "audioHostUrl")

  /**
   * The capacity 36 is exactly the length of the result: 21 characters for
   * "GeneratedJsonAdapter(", 14 for "MediaPlacement" and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("MediaPlacement").append(')')
  }

  override fun fromJson(reader: JsonReader): MediaPlacement {
    // Every field starts as null, so after the loop a null means its key never appeared in the
    // object.
    var audioHostUrl: String? = null
    var audioSipUrl: String? = null
    var audioFallbackUrl: String? = null
    var displayRegion: String? = null
    var region: String? = null
    var screenViewingUrl: String? = null
    var screenWebUrl: String? = null
    var screenDataUrl: String? = null
    var signalingUrl: String? = null
    var stunVideoUrl: String? = null
    var turnControlUrl: String? = null
    var videoMaxCameras: String? = null
    var videoWssUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index from options, or -1 for an unknown key; if a known
      // key repeats, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        // An explicit JSON null for a known key throws at once through unexpectedNull instead of
        // being treated as absent.
        0 -> audioHostUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioHostUrl", "AudioDtlsUrl", reader)
        1 -> audioSipUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioSipUrl", "AudioSipUrl", reader)
        2 -> audioFallbackUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioFallbackUrl", "AudioWssUrl", reader)
        3 -> displayRegion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayRegion", "DisplayRegion", reader)
        4 -> region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "Region", reader)
        5 -> screenViewingUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenViewingUrl", "ScreenBrowserUrl", reader)
        6 -> screenWebUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenWebUrl", "ScreenWebUrl", reader)
        7 -> screenDataUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenDataUrl", "ScreenWssUrl", reader)
        8 -> signalingUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("signalingUrl", "SignalingUrl", reader)
        9 -> stunVideoUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stunVideoUrl", "StunVideoUrl", reader)
        10 -> turnControlUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("turnControlUrl", "TurnControlUrl", reader)
        11 -> videoMaxCameras = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoMaxCameras", "VideoMaxCameras", reader)
        12 -> videoWssUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoWssUrl", "VideoWssUrl", reader)
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields in the payload do
          // not make parsing fail.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A variable that is still null here means its key was absent, and missingProperty then throws
    // with both the property and the JSON key, so all thirteen keys are required.
    return MediaPlacement(
        audioHostUrl = audioHostUrl ?: throw Util.missingProperty("audioHostUrl", "AudioDtlsUrl",
            reader),
        audioSipUrl = audioSipUrl ?: throw Util.missingProperty("audioSipUrl", "AudioSipUrl",
            reader),
        audioFallbackUrl = audioFallbackUrl ?: throw Util.missingProperty("audioFallbackUrl",
            "AudioWssUrl", reader),
        displayRegion = displayRegion ?: throw Util.missingProperty("displayRegion",
            "DisplayRegion", reader),
        region = region ?: throw Util.missingProperty("region", "Region", reader),
        screenViewingUrl = screenViewingUrl ?: throw Util.missingProperty("screenViewingUrl",
            "ScreenBrowserUrl", reader),
        screenWebUrl = screenWebUrl ?: throw Util.missingProperty("screenWebUrl", "ScreenWebUrl",
            reader),
        screenDataUrl = screenDataUrl ?: throw Util.missingProperty("screenDataUrl",
            "ScreenWssUrl", reader),
        signalingUrl = signalingUrl ?: throw Util.missingProperty("signalingUrl", "SignalingUrl",
            reader),
        stunVideoUrl = stunVideoUrl ?: throw Util.missingProperty("stunVideoUrl", "StunVideoUrl",
            reader),
        turnControlUrl = turnControlUrl ?: throw Util.missingProperty("turnControlUrl",
            "TurnControlUrl", reader),
        videoMaxCameras = videoMaxCameras ?: throw Util.missingProperty("videoMaxCameras",
            "VideoMaxCameras", reader),
        videoWssUrl = videoWssUrl ?: throw Util.missingProperty("videoWssUrl", "VideoWssUrl",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MediaPlacement?) {
    // Only non-null values are accepted; callers writing a nullable value must wrap this adapter
    // with nullSafe, as the message says.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written with the JSON names from the options table and in the same order, so
    // fromJson can read the output back.
    writer.beginObject()
    writer.name("AudioDtlsUrl")
    stringAdapter.toJson(writer, value.audioHostUrl)
    writer.name("AudioSipUrl")
    stringAdapter.toJson(writer, value.audioSipUrl)
    writer.name("AudioWssUrl")
    stringAdapter.toJson(writer, value.audioFallbackUrl)
    writer.name("DisplayRegion")
    stringAdapter.toJson(writer, value.displayRegion)
    writer.name("Region")
    stringAdapter.toJson(writer, value.region)
    writer.name("ScreenBrowserUrl")
    stringAdapter.toJson(writer, value.screenViewingUrl)
    writer.name("ScreenWebUrl")
    stringAdapter.toJson(writer, value.screenWebUrl)
    writer.name("ScreenWssUrl")
    stringAdapter.toJson(writer, value.screenDataUrl)
    writer.name("SignalingUrl")
    stringAdapter.toJson(writer, value.signalingUrl)
    writer.name("StunVideoUrl")
    stringAdapter.toJson(writer, value.stunVideoUrl)
    writer.name("TurnControlUrl")
    stringAdapter.toJson(writer, value.turnControlUrl)
    writer.name("VideoMaxCameras")
    stringAdapter.toJson(writer, value.videoMaxCameras)
    writer.name("VideoWssUrl")
    stringAdapter.toJson(writer, value.videoWssUrl)
    writer.endObject()
  }
}
