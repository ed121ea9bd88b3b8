/*
 * Turns a Retrofit response body into an instance of clazz and fills the instance's fields by
 * reflection. The body is deciphered when a cipher is set and read as a little-endian BSON
 * document. convert treats short bodies as error codes and passes longer ones to toBsonDocument,
 * then generateSelrofenResponse walks the declared fields of clazz. A BsonValue field takes the
 * entry whose key equals its name, coerced by processBsonFieldObject. A BsonArray field gets one
 * element object for each top-level entry, built by processBsonArrayObject.
 */
package com.selrofen.networking.converter

import com.github.kohanyirobert.ebson.BsonDocument
import com.github.kohanyirobert.ebson.BsonDocuments
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.SelrofenRestEndpoint
import com.selrofen.networking.annotation.BsonArray
import com.selrofen.networking.annotation.BsonValue
import com.selrofen.networking.util.MEDIA_TYPE_OCTET_STREAM
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import okhttp3.ResponseBody
import retrofit2.Converter
import timber.log.Timber

internal class SelrofenBsonResponseConverter<T>(
    private val cipher: NetworkCipher?,
    private val endpoint: SelrofenRestEndpoint,
    private val clazz: Class<T>
) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(response: ResponseBody): T {
        // The whole body is buffered and closed before any parsing starts.
        val responseBytes = response.bytes()
        response.close()

        // Bodies of two bytes or fewer are read as a decimal API error code, e.g. "42" throws
        // SelrofenAPIException(42); non-digit text throws NumberFormatException instead.
        if (responseBytes.size > 2) {
            return generateSelrofenResponse(toBsonDocument(responseBytes))

        } else {
            val apiCode = String(responseBytes).toInt()
            Timber.e("Server returned apiCode: $apiCode")
            throw SelrofenAPIException(apiCode)
        }
    }


    @Throws(IOException::class)
    private fun toBsonDocument(data: ByteArray): BsonDocument {

        // With no cipher, the raw bytes are parsed as they are.
        val deciphered = cipher?.decipher(endpoint, data) ?: data
        // BSON stores numbers little-endian while a ByteBuffer starts big-endian, so the order is
        // set before readFrom. The temporary ResponseBody is closed by use after its bytes are
        // read.
        return ByteBuffer
            .wrap(ResponseBody.create(MEDIA_TYPE_OCTET_STREAM, deciphered).use {
                it.bytes()
            })
            .apply { order(ByteOrder.LITTLE_ENDIAN) }.let {
                return BsonDocuments.readFrom(it)
            }
    }

    /**
     * Needs a public no-argument constructor on clazz, because constructors lists only public
     * ones; without one, first throws NoSuchElementException. Fields with no matching entry keep
     * the values that constructor set.
     */
    private fun generateSelrofenResponse(bsonDocument: BsonDocument): T {
        val entries = bsonDocument.entries
        clazz.constructors.let { constructors ->
            val response = constructors.first { it.parameterCount == 0 }.newInstance() as T

            //process all declared fields
            clazz.declaredFields.forEach {
                it.isAccessible = true

                // Each declared field must carry exactly one annotation. A field with no
                // annotation, or with an extra one, aborts the whole conversion.
                if (it.annotations.size != 1)
                    throw IllegalArgumentException("Field must be annotated as BsonArray or BsonValue")

                if (it.annotations[0] is BsonArray) {
                    // The array field receives every top-level entry of the document, not a single
                    // keyed entry.
                    processBsonArrayObject(response!!, entries, it)

                } else if (it.annotations[0] is BsonValue) {

                    // Every entry is offered to this field, and only the one whose key equals the
                    // field's BsonValue name is applied.
                    entries.forEach { (key, value) ->
                        processBsonFieldObject(response!!, key, value, it)
                    }

                } else {
                    throw IllegalStateException("Object only supports annotated BSON fields")
                }
            }

            return response
        }
    }

    private fun processBsonArrayObject(response: Any, bsonEntries: Set<Map.Entry<String, Any?>>, field: Field) {
        field.isAccessible = true


        if (field.annotations[0] is BsonArray) {
            val bsonList = mutableListOf<Any?>()
            // The field must be declared with a type argument, e.g. List<Item> yields Item. Item
            // needs a public no-argument constructor.
            val type = (field.genericType as ParameterizedType).actualTypeArguments[0]
            // Each entry's key is ignored and its value must be a Map. E.g. entries "0" -> {id: 1}
            // and "1" -> {id: 2} give two Item objects.
            bsonEntries.forEach { entry ->

                (type as Class<*>).constructors.let { constructors ->
                    val bsonObject = constructors.first { it.parameterCount == 0 }.newInstance()
                    //new Object for each entry in the array
                    (entry.value as Map<String, Any?>).entries.forEach { subEntry ->
                        type.declaredFields.forEach { subField ->

                            //map the values/entries in the objects
                            processBsonFieldObject(bsonObject, subEntry.key, subEntry.value, subField)
                        }
                    }
                    bsonList += bsonObject
                }
            }
            // The list replaces the field's value outright, and a document with no entries leaves
            // an empty list.
            field.set(response, bsonList)

        } else {
            throw IllegalArgumentException("Field must be annotated as BsonArray")
        }
    }

    /**
     * Sets field from one key-value pair, but only when the field's BsonValue name equals bsonKey;
     * other keys are ignored without error.
     */
    private fun processBsonFieldObject(response: Any, bsonKey: String, bsonValue: Any?, field: Field) {
        field.isAccessible = true


        // For array elements this runs for every declared field of the element type, so each of
        // those fields must be annotated BsonValue.
        if (field.annotations[0] !is BsonValue) throw IllegalArgumentException("Field must be annotated as BsonValue")

        if ((field.annotations[0] as BsonValue).name == bsonKey) {

            // A null value leaves the field's previous value in place.
            if (bsonValue == null) {
                Timber.d("Ignoring bson key $bsonKey because the value is null")
                return
            }

            // Boolean, Int and Long here are the primitive classes, so only non-nullable Kotlin
            // properties match them. A Boolean? or Int? field falls to the final branch and
            // throws.
            when (field.type) {

                String::class.java -> {
                    if (bsonValue is String) {
                        field.set(response, bsonValue)
                    } else {
                        throw IllegalArgumentException("Unexpected BSON type: ${bsonValue.javaClass.simpleName} for key $bsonKey")
                    }
                }

                Boolean::class.java -> {
                    when (bsonValue) {
                        is Int -> {
                            // Any positive number counts as true, so 0 and negative numbers give
                            // false.
                            field.set(response, bsonValue > 0)
                        }
                        is Long -> {
                            field.set(response, bsonValue > 0L)
                        }
                        is String -> {
                            // toBooleanStrict accepts only the exact text "true" or "false". Any
                            // other text is parsed as a number, so "1" gives true, "2" gives false
                            // and "yes" throws NumberFormatException from the fallback.
                            try {
                                // try as explicit boolean first, e.g. "true" or "false"
                                field.set(response, bsonValue.toBooleanStrict())

                            } catch (e: Exception) {
                                //fallback to a check on integers, e.g. "1" or "0"
                                field.set(response, bsonValue.toInt() == 1)
                            }
                        }
                        is Boolean -> {
                            field.set(response, bsonValue)
                        }
                        else -> {
                            throw IllegalArgumentException("Unexpected BSON type: ${bsonValue.javaClass.simpleName} for key $bsonKey")
                        }
                    }
                }

                Int::class.java -> {
                    when (bsonValue) {
                        is Int -> {
                            field.set(response, bsonValue)
                        }
                        is Long -> {
                            // Keeps only the low 32 bits, e.g. 4294967297 becomes 1.
                            field.set(response, bsonValue.toInt())
                        }
                        is String -> {
                            field.set(response, bsonValue.toInt())
                        }
                        else -> {
                            throw IllegalArgumentException("Unexpected BSON type: ${bsonValue.javaClass.simpleName} for key $bsonKey")
                        }
                    }
                }

                Long::class.java -> {
                    when (bsonValue) {
                        is Int -> {
                            field.set(response, bsonValue.toLong())
                        }
                        is Long -> {
                            field.set(response, bsonValue)
                        }
                        is String -> {
                            field.set(response, bsonValue.toLong())
                        }
                        else -> {
                            throw IllegalArgumentException("Unexpected BSON type: ${bsonValue.javaClass.simpleName} for key $bsonKey")
                        }
                    }
                }

                ByteArray::class.java -> {
                    if (bsonValue is ByteArray) {
                        field.set(response, bsonValue)
                    } else {
                        throw IllegalArgumentException("Unexpected BSON type: ${bsonValue.javaClass.simpleName} for key $bsonKey")
                    }
                }

                else -> throw IllegalArgumentException("Unknown response value type: ${bsonValue::class.java} for key $bsonKey")
            }
        }
    }

}
