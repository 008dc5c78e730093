package app.paging

// The paged-list adapter under the name the favourites grid uses: androidx.paging's.
typealias PagedItemAdapter<T, VH> = androidx.paging.PagedListAdapter<T, VH>
