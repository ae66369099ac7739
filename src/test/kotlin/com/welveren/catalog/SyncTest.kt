/*
 * Tests the sync queries for project identities, snapshots and sync_state rows. The snapshot
 * helper writes revisions for uuid-1 with a parent revision one lower, and with its date, path and
 * hash built from the revision number.
 */
package com.welveren.catalog

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class SyncTest {
    private val db = TestCatalog()
    private val queries = db.queries

    @Test
    fun `upserting an identity replaces it, writing it if absent keeps the stored one`() {
        val id = db.project("/music/a.als")
        queries.insertProjectIdentityIfAbsent(id, "uuid-1", "2026-01-01")
        // The project already has an identity, so this insert is ignored and uuid-1 stays.
        queries.insertProjectIdentityIfAbsent(id, "uuid-2", "2026-02-01")
        assertEquals("uuid-1", queries.selectIdentityByProjectId(id).executeAsOne().uuid)

        queries.upsertProjectIdentity(id, "uuid-3", "2026-03-01")
        assertEquals("uuid-3", queries.selectIdentityByProjectId(id).executeAsOne().uuid)
        assertEquals(id, queries.selectIdentityByUuid("uuid-3").executeAsOne().project_id)
        // The upsert replaced the row, so the old uuid no longer resolves to any project.
        assertNull(queries.selectIdentityByUuid("uuid-1").executeAsOneOrNull())
    }

    private fun snapshot(rev: Long, kind: String) = queries.insertSnapshot(
        "uuid-1", rev, rev - 1, "2026-01-0$rev", "host", kind, null, "m/$rev", "h$rev", 1, 10, 5,
    )

    @Test
    fun `snapshots list newest revision first, and an unknown kind is refused`() {
        snapshot(1, "auto")
        snapshot(3, "branch")
        snapshot(2, "named")
        // Written as 1, 3, 2 and listed as 3, 2, 1, so the order comes from rev, not from
        // insertion.
        assertEquals(listOf(3L, 2L, 1L), queries.selectSnapshotsForProject("uuid-1").executeAsList().map { it.rev })
        // A kind outside the accepted set makes the insert throw, and the count below shows no row
        // was added.
        assertFailsWith<Exception> { snapshot(4, "manual") }
        assertEquals(3, queries.selectSnapshotsForProject("uuid-1").executeAsList().size)
    }

    @Test
    fun `marking the cloud head keeps the local state of a row, and starts a new row at 0`() {
        queries.insertOrReplaceSyncState("uuid-1", 7, 5, 1, 1, 100)
        // On an existing row only cloud_head_rev and updated_at change: 5 becomes 6 and 100
        // becomes 200.
        queries.markSyncStateCloudHead("uuid-1", 6, 200)
        // For a uuid with no row, a new one starts with local_rev, dirty and self_contained at 0.
        queries.markSyncStateCloudHead("uuid-2", 4, 300)

        val kept = queries.selectSyncState("uuid-1").executeAsOne()
        assertEquals(listOf(7L, 6L, 1L, 1L, 200L), listOf(kept.local_rev, kept.cloud_head_rev, kept.dirty, kept.self_contained, kept.updated_at))
        val started = queries.selectSyncState("uuid-2").executeAsOne()
        assertEquals(listOf(0L, 4L, 0L, 0L, 300L), listOf(started.local_rev, started.cloud_head_rev, started.dirty, started.self_contained, started.updated_at))
        assertEquals(setOf("uuid-1", "uuid-2"), queries.selectAllSyncStates().executeAsList().map { it.project_uuid }.toSet())
    }

    @Test
    fun `dirty rows come oldest updated_at first, ties by uuid`() {
        queries.insertOrReplaceSyncState("c", 1, 0, 1, 0, 50)
        queries.insertOrReplaceSyncState("b", 1, 0, 1, 0, 10)
        queries.insertOrReplaceSyncState("a", 1, 0, 1, 0, 50)
        queries.insertOrReplaceSyncState("clean", 1, 1, 0, 0, 1)
        // clean is out as not dirty. b, at 10, comes first; a and c tie at 50 and are ordered by
        // uuid.
        assertEquals(listOf("b", "a", "c"), queries.selectDirtyOldestFirst().executeAsList().map { it.project_uuid })
    }
}
