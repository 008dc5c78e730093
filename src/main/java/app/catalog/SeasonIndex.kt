/*
 * Parses a title's chapter list from JSON into chapters grouped by season name. Two key layouts
 * are accepted, one under temporadas and one under seasons, read the same way except for key
 * names. A chapter's sources come from its sources array, else from a lone url, else stay empty.
 */
package app.catalog

import app.ui.iterateObjects
import org.json.JSONObject

class SeasonIndex(id: String, title: String, image: String?, jsonObject: JSONObject) {
    val seasons = mutableMapOf<String, MutableList<Chapter>>()

    init {
        // The temporadas layout wins when both arrays are present; with neither, seasons stays
        // empty.
        if (jsonObject.has("temporadas")) {
            val seasonsArray = jsonObject.getJSONArray("temporadas")
            for (seasonJson in seasonsArray.iterateObjects<JSONObject>()) {
                val sources = mutableListOf<ChapterSource>()
                if (seasonJson.has("sources")) {
                    val sourcesArray = seasonJson.getJSONArray("sources")
                    for (sourceJson in sourcesArray.iterateObjects<JSONObject>()) {
                        val language = sourceJson.getString("idioma")
                        val url = sourceJson.getString("url")
                        sources.add(ChapterSource(language, url))
                    }
                } else if (seasonJson.has("url")) {
                    val url = seasonJson.getString("url")
                    // A lone url becomes one source labelled Unique.
                    sources.add(ChapterSource("Unique", url))
                }

                // Chapters gather under their season string in array order, so repeated season
                // values extend the same list.
                val existing = seasons[seasonJson.getString("temporada")] ?: mutableListOf<Chapter>()
                val seasonTitle = seasonJson.getString("temporada")
                // Takes the first run of digits, so "Cap 12b" gives 12; with no digits the chapter
                // number is 0, and a digit run too long for Int throws.
                val chapterNum = "(\\d+)".toRegex().find(seasonJson.getString("capitulo"))?.destructured?.component1()?.toInt() ?: 0
                existing.add(Chapter(id, title, image, seasonTitle, chapterNum, sources))
                seasons[seasonTitle] = existing
            }
        } else if (jsonObject.has("seasons")) {
            val seasonsArray = jsonObject.getJSONArray("seasons")
            for (seasonJson in seasonsArray.iterateObjects<JSONObject>()) {
                val sources = mutableListOf<ChapterSource>()
                if (seasonJson.has("sources")) {
                    val sourcesArray = seasonJson.getJSONArray("sources")
                    for (sourceJson in sourcesArray.iterateObjects<JSONObject>()) {
                        val language = sourceJson.getString("language")
                        val url = sourceJson.getString("url")
                        sources.add(ChapterSource(language, url))
                    }
                } else if (seasonJson.has("url")) {
                    val url = seasonJson.getString("url")
                    sources.add(ChapterSource("Unique", url))
                }

                val existing = seasons[seasonJson.getString("season")] ?: mutableListOf<Chapter>()
                val seasonTitle = seasonJson.getString("season")
                // Same numbering rule as the other layout.
                val chapterNum = "(\\d+)".toRegex().find(seasonJson.getString("chapter"))?.destructured?.component1()?.toInt() ?: 0
                existing.add(Chapter(id, title, image, seasonTitle, chapterNum, sources))
                seasons[seasonTitle] = existing
            }
        }
    }
}
