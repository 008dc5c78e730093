package app.media

// The video link under the name the download and external-player actions use: one class.
typealias VideoLink = app.extract.VideoLink
