/*
 * Checks the blob cache queries against a new in-memory catalog: inserting, touching, summing and
 * deleting change the stored rows and the byte total. The eviction listing leaves pinned blobs out
 * and orders the rest by last use, then by size.
 */
package com.welveren.catalog

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class BlobCacheTest {
    private val db = TestCatalog()
    private val queries = db.queries

    @Test
    fun `blobs are cached, touched, summed and deleted`() {
        // The sum of an empty table comes back as 0, not null.
        assertEquals(0, queries.sumBlobCacheBytes().executeAsOne())
        queries.insertBlobCache("h1", 100, "2026-01-01T00:00", 0)
        queries.insertBlobCache("h2", 50, "2026-01-02T00:00", 0)
        queries.touchBlob("2026-02-01T00:00", "h1")
        assertEquals("2026-02-01T00:00", queries.selectBlob("h1").executeAsOne().last_used)
        assertEquals(150, queries.sumBlobCacheBytes().executeAsOne())
        queries.deleteBlob("h1")
        assertNull(queries.selectBlob("h1").executeAsOneOrNull())
        assertEquals(50, queries.sumBlobCacheBytes().executeAsOne())
    }

    @Test
    fun `eviction order leaves pinned blobs out, least recently used first, larger first on a tie`() {
        queries.insertBlobCache("pinned", 999, "2026-01-01", 1)
        queries.insertBlobCache("newer", 10, "2026-01-03", 0)
        queries.insertBlobCache("small", 10, "2026-01-02", 0)
        queries.insertBlobCache("large", 20, "2026-01-02", 0)
        // pinned is left out by its flag. large and small tie on last_used 2026-01-02, so the
        // 20-byte one precedes the 10-byte one, and newer, used last, comes at the end.
        assertEquals(listOf("large", "small", "newer"), queries.selectAllBlobsByLruThenSize().executeAsList().map { it.hash })
    }
}
