package app.wrapper

// The host that PlayerSheet is given, under the name it uses: one class, app.host.Host.
typealias OwnerWrapper = app.host.Host
