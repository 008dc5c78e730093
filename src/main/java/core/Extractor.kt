package core

// The extractor API as the core extractors name it: matches and extract. Each one is an
// app.extract.Extractor, so Extractor.extract(link) reaches it.
typealias ExtractResult = app.extract.ExtractResult
typealias VideoLink = app.extract.VideoLink
typealias Downloader = app.extract.Downloader

interface Extractor : app.extract.Extractor {
    fun matches(link: String): Boolean
    fun extract(link: String): ExtractResult

    override fun canHandle(link: String) = matches(link)
    override fun extractLinks(link: String) = extract(link)
}
