package app.extract

data class VideoLink(val quality: String, val url: String, val headers: Map<String, String> = emptyMap()) {
    // The headers as the name, value, name, value... array that players take in their "headers" extra
    fun headers(): Array<String> = headers.flatMap { listOf(it.key, it.value) }.toTypedArray()
}
