/*
 * Turns untyped Kotlin values into kotlinx.serialization JSON trees, encodes them to strings and
 * merges JSON objects. Arrays, lists and maps recurse through toJsonElement, so nested structures
 * convert in one call.
 */
package io.refiner.shared.ext

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun Array<*>.toJsonArray(): JsonArray = JsonArray(map { it.toJsonElement() })

fun Iterable<*>.toJsonArray(): JsonArray = JsonArray(map { it.toJsonElement() })

/**
 * Keys are stringified with toString, so a null key becomes "null". If two keys produce the same
 * string, the later entry wins.
 */
fun Map<*, *>.toJsonObject(): JsonObject =
    JsonObject(mapKeys { it.key.toString() }.mapValues { it.value.toJsonElement() })

/**
 * Unsupported values become JsonNull instead of throwing. This covers null, Char and any Iterable
 * that is not a List: a Set, for example, fails every branch.
 */
fun Any?.toJsonElement(): JsonElement =
    when (this) {
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is Array<*> -> this.toJsonArray()
        is List<*> -> this.toJsonArray()
        is Map<*, *> -> this.toJsonObject()
        is JsonElement -> this
        else -> JsonNull
    }

/**
 * A null receiver returns null rather than the text "null". An unsupported non-null value still
 * encodes to "null".
 */
fun Any?.toJsonString(): String? {
    return this?.let {
        Json.encodeToString(
            it.toJsonElement()
        )
    }
}

/**
 * Keys from updateJsonObject overwrite matching keys. The receiver stays unchanged and a new
 * object is returned.
 */
fun JsonObject.addUpdateJsonObject(updateJsonObject: JsonObject): JsonObject {
    val updatedMap = this.toMutableMap()
    updateJsonObject.forEach { updatedMap[it.key] = it.value }
    return JsonObject(updatedMap)
}
