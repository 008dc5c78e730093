/*
 * Reads a title's sources JSON into labelled links: the "sources" array when it is present,
 * otherwise the single "url", otherwise options stays empty.
 */
package app.catalog

import app.ui.iterateObjects
import org.json.JSONObject

/**
 * A movie's sources file: {"sources": [{"idioma": "...", "url": "..."}]}, or a single "url".
 */
class SourceResult(val title: String, val url: String?, json: JSONObject) {
    val options = mutableListOf<ChapterSource>()

    init {
        if (json.has("sources")) {
            for (source in json.getJSONArray("sources").iterateObjects<JSONObject>()) {
                options.add(ChapterSource(source.getString("idioma"), source.getString("url")))
            }
        } else if (json.has("url")) {
            // Reached only when there is no "sources" key; the lone link is labelled "Unique".
            options.add(ChapterSource("Unique", json.getString("url")))
        }
    }
}
