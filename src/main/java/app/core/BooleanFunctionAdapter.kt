package app.core

import androidx.core.splashscreen.SplashScreen

/**
 * Each call to shouldKeepOnScreen() evaluates predicate again; no result is cached.
 */
class BooleanFunctionAdapter(val predicate: () -> Boolean) : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = predicate()
}
