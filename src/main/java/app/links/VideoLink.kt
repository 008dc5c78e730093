package app.links

// The video link under the name the player sheet and chooser use: one class.
typealias VideoLink = app.extract.VideoLink
