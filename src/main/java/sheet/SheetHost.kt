package sheet

// The host under the name the details click handler uses: one class, app.host.Host.
typealias SheetHost = app.host.Host
