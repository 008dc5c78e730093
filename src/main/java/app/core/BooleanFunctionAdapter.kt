package app.core

/**
 * Each call to a() evaluates predicate again; no result is cached.
 */
class BooleanFunctionAdapter(val predicate: () -> Boolean) : d1.c_2.b_2 {
    override fun a(): Boolean = predicate()
}
