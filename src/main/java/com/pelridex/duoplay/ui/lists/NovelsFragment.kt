/*
 * Novels screen: the shared source-tabs view, given the novel genre list.
 */
package com.pelridex.duoplay.ui.lists

import ui.browse.SourceTabsFragment
import app.catalog.GenreEntry
import catalog.Genres

class NovelsFragment : SourceTabsFragment() {
    override fun getGenres(): List<GenreEntry> = Genres.novels
}
