package app.extract

import extractors.AparatExtractor
import extractors.DirectVideoExtractor
import extractors.DriveExtractor
import extractors.EvoloadExtractor
import extractors.FembedExtractor
import extractors.GoUnlimitedExtractor
import extractors.MixDropExtractor
import extractors.Mp4UploadExtractor
import extractors.MyStreamExtractor
import extractors.OkRuExtractor
import extractors.SbVideoExtractor
import extractors.StreamtapeExtractor
import extractors.UpstreamExtractor
import extractors.UqloadExtractor
import extractors.VideosShExtractor
import extractors.VoeExtractor

interface Extractor {
    fun canHandle(link: String): Boolean
    fun extractLinks(link: String): ExtractResult

    companion object {
        // Host-specific extractors first; DirectVideoExtractor(0) accepts any .mp4/.mkv link, so it is last.
        private val extractors: List<Extractor> = listOf(
            FembedExtractor(0),
            FembedExtractor(1),
            DirectVideoExtractor(1),
            DriveExtractor(),
            OkRuExtractor(),
            Mp4UploadExtractor(),
            GoUnlimitedExtractor(),
            MixDropExtractor(),
            MyStreamExtractor(),
            AparatExtractor(),
            EvoloadExtractor(),
            SbVideoExtractor(),
            StreamtapeExtractor(),
            UpstreamExtractor(),
            UqloadExtractor(),
            VideosShExtractor(),
            VoeExtractor(),
            DirectVideoExtractor(0),
        )

        // The first extractor that accepts the link, or null when none does. An extractor that
        // throws gives ExtractResult(false), so the caller offers its broken-link report.
        fun extract(link: String): ExtractResult? {
            val extractor = extractors.firstOrNull { it.canHandle(link) } ?: return null
            return try {
                extractor.extractLinks(link)
            } catch (e: Exception) {
                e.printStackTrace()
                ExtractResult(false)
            }
        }
    }
}
