/*
 * Function object whose every invocation returns an empty list.
 */
package app.ui

object EmptyListProvider : () -> List<Int> {
    override fun invoke(): List<Nothing> {
        return emptyList()
    }
}
