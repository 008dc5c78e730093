package app.network

import app.catalog.GenrePagingSource

class SourceFactoryLambda(val id: String, val onError: () -> Unit) : () -> GenrePagingSource {
    /**
     * Each call creates a fresh GenrePagingSource sharing sourcesApi, id and onError.
     */
    override fun invoke(): GenrePagingSource {
        return GenrePagingSource(SourcesRepository.sourcesApi, id, onError)
    }
}
