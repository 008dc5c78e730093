/*
 * A shared function object whose call does nothing, for callers needing a () -> Unit.
 */
package app.details

object NoopLambda : () -> Unit {
    override fun invoke() {}
}
