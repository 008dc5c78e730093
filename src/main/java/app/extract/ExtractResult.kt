package app.extract

data class ExtractResult(val links: List<VideoLink>, val isValid: Boolean = true) {
    constructor(isValid: Boolean) : this(emptyList(), isValid)
}
