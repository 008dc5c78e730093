package app.ui

// The host under the name the sources task uses: one class, app.host.Host.
typealias ActivityWrapper = app.host.Host
