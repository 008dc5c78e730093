/*
 * A singleton () -> Unit whose invocation does nothing and returns Unit.
 */
package app.details

object NoopUnitLambda : () -> Unit {
	override fun invoke() = Unit
}
