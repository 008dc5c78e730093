package app.ui

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.iterateObjects(): Iterator<JSONObject> {
    // Lazy; each element is cast, so a non-object element throws ClassCastException.
    return generateSequence(0) { it + 1 }.take(this.length()).map { this.get(it) as JSONObject }.iterator()
}

@JvmName("iterateObjectsOf") fun iterateObjects(array: JSONArray): Iterator<JSONObject> = array.iterateObjects()
