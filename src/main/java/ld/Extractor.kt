package ld

// The extractor API as the ld extractors name it: matches and fetchLinks, with results built from
// scrapedLinks and success. Each one is an app.extract.Extractor, so Extractor.extract(link)
// reaches it.
typealias VideoLink = app.extract.VideoLink
typealias Downloader = app.extract.Downloader
typealias RegexGroups = app.extract.RegexGroups

class ExtractResult(scrapedLinks: List<VideoLink>, success: Boolean = true) : app.extract.ExtractResult(scrapedLinks, success) {
    constructor(success: Boolean) : this(emptyList(), success)
}

interface Extractor : app.extract.Extractor {
    fun matches(link: String): Boolean
    fun fetchLinks(link: String): ExtractResult

    override fun canHandle(link: String) = matches(link)
    override fun extractLinks(link: String): app.extract.ExtractResult = fetchLinks(link)
}
