package com.welveren.catalog.db

/**
 * Cached local copies of blobs.
 */
data class Blob_cache(
    val hash: String,
    val size: Long,
    val last_used: String,
    val pinned: Long,
)
