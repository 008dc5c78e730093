/*
 * Stateless () -> Unit callback that performs no work when invoked.
 */
package app.details

object NoOpCallback : () -> Unit {
    override fun invoke() { /* no-op */ }
}
