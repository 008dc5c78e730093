package app.catalog

/**
 * One place a title can be played from: its label (language, or "(Navegador)" for pages that open
 * in the embedded browser) and its link.
 */
data class ChapterSource(val name: String, val link: String)
