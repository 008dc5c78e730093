package app.extract

// The links an extractor read, and whether the read counts as a success. Open, so that ld's
// ExtractResult, which names its arguments otherwise, is one.
open class ExtractResult(videoLinks: List<VideoLink>, ok: Boolean = true) {
    val links: List<VideoLink> = videoLinks
    val isValid: Boolean = ok

    constructor(ok: Boolean) : this(emptyList(), ok)

    override fun equals(other: Any?) = other is ExtractResult && other.links == links && other.isValid == isValid
    override fun hashCode() = 31 * links.hashCode() + isValid.hashCode()
    override fun toString() = "ExtractResult(links=$links, isValid=$isValid)"
}
