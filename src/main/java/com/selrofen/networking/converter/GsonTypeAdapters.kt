/*
 * Reads apiCode from a JSON object; non-objects or missing keys give 0.
 */
@file:JvmName("GsonTypeAdaptersKt")

package com.selrofen.networking.converter

import com.google.gson.JsonElement

internal fun JsonElement.apiCode(): Int =
    if (isJsonObject && asJsonObject.has("apiCode")) asJsonObject["apiCode"].asInt else 0
