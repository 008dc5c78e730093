package app.extract

object RegexGroups {
    // Group `index` of the match, as in MatchResult.groupValues (0 is the whole match)
    fun group(result: MatchResult.Destructured, index: Int): String = result.match.groupValues[index]
}
