/*
 * Holds one bottom-sheet option row as an icon resource id and its label text.
 */
package app.details

data class BottomItem(val icon: Int, val text: String)
