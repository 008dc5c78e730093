package app.ui

/**
 * Shared stateless instance; every call returns an empty, read-only list.
 */
object EmptyListProvider : () -> List<Any?> {
    override fun invoke(): List<Nothing> {
        return emptyList()
    }
}
