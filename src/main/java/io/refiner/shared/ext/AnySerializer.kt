/*
 * Converts between JSON and plain Kotlin values by going through JsonElement both ways. It can
 * only work with a Json encoder and decoder, because it reads and writes a JsonElement.
 */
package io.refiner.shared.ext

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Reads any JSON value as Kotlin maps, lists, strings, numbers, booleans and null, and writes
 * them back through [toJsonElement].
 */
object AnySerializer : KSerializer<Any?> {
    /**
     * Borrowing JsonElement's descriptor keeps the schema in line with the JsonElement serializer
     * used in both directions.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Any?) {
        encoder.encodeSerializableValue(JsonElement.serializer(), value.toJsonElement())
    }

    override fun deserialize(decoder: Decoder): Any? =
        decoder.decodeSerializableValue(JsonElement.serializer()).toAny()

    private fun JsonElement.toAny(): Any? = when (this) {
        is JsonNull -> null
        is JsonObject -> mapValues { it.value.toAny() }
        is JsonArray -> map { it.toAny() }
        is JsonPrimitive -> if (isString) content else booleanOrNull ?: longOrNull ?: doubleOrNull
    }
}
