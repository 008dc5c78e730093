package app.store

// The storage download that LoadSourcesTask reads, under the name it uses: a play-services Task.
typealias SourceStore<T> = com.google.android.gms.tasks.Task<T>
