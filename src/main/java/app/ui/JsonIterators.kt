/*
 * Lazily iterates over a JSONArray's elements with an unchecked cast, so a wrong T fails only when
 * an element is used.
 */
package app.ui

import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
fun <T> JSONArray.iterateObjects(): Iterator<T> {
    return generateSequence(0) { it + 1 }.take(this.length()).map { this.get(it) as T }.iterator()
}

@JvmName("iterateObjectsOf") fun iterateObjects(array: JSONArray): Iterator<JSONObject> = array.iterateObjects<JSONObject>()
