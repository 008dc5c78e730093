package app.network

import app.catalog.GenrePagingSource

class SourceFactoryLambda(val url: String, val onError: () -> Unit) : () -> GenrePagingSource {
    /**
     * Each call creates a fresh GenrePagingSource sharing sourcesApi, url and onError.
     */
    override fun invoke(): GenrePagingSource {
        return GenrePagingSource(SourcesRepository.sourcesApi, url, onError)
    }
}
