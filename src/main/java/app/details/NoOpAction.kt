/*
 * Singleton () -> Unit whose invoke deliberately does nothing.
 */
package app.details

object NoOpAction : () -> Unit {
    override fun invoke() {
        /* no-op */
    }
}
