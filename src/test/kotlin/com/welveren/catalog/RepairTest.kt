/*
 * Tests the repair queries. A missing sample is queued, matched against library samples by
 * filename and size, and repointed with applyMissingSampleMatch. Projects needing a Mac import
 * repair are also picked out. An acknowledgement in repair_acks keeps an item out only when its
 * kind matches the queue it belongs to, and archived projects stay out of both queues.
 */
package com.welveren.catalog

import kotlin.test.Test
import kotlin.test.assertEquals

class RepairTest {
    private val db = TestCatalog()
    private val queries = db.queries

    @Test
    fun `a missing sample is queued, matched against the library and repointed`() {
        val id = db.project("/music/song.als")
        queries.insertProjectSampleWithMissingAndSize(id, "/old/kick.wav", 1, 10)
        queries.upsertSample("/lib/kick.wav", "kick.wav", 10, 1.0, "/lib")
        // Both library files are named kick.wav, but only /lib has the missing entry's size of 10.
        queries.upsertSample("/lib2/kick.wav", "kick.wav", 99, 2.0, "/lib2")

        // The queued row joins the project's path and name onto the missing sample's path and
        // size.
        val queued = queries.selectMissingSamples(10).executeAsList().single()
        assertEquals(listOf(id, "/old/kick.wav", 10L, "/music/song.als", "song.als"),
            listOf(queued.project_id, queued.sample_path, queued.sample_size, queued.project_path, queued.project_name))
        assertEquals(1, queries.countMissingSamples().executeAsOne())
        // Filename and size together leave exactly one match, /lib/kick.wav.
        val match = queries.selectSamplesByFilenameAndSize("kick.wav", 10).executeAsList().single()
        // By filename alone both files come back, /lib2 first.
        assertEquals(listOf("/lib2/kick.wav", "/lib/kick.wav"), queries.selectSamplesByFilename("kick.wav").executeAsList().map { it.path })

        // Repointing replaces the project's sample path with the match and clears its missing
        // flag, so the queue and the count drop to zero.
        queries.applyMissingSampleMatch(match.path, id, "/old/kick.wav")
        assertEquals(listOf(), queries.selectMissingSamples(10).executeAsList())
        assertEquals(0, queries.countMissingSamples().executeAsOne())
        assertEquals(listOf("/lib/kick.wav"), queries.selectSamplesForProject(id).executeAsList())
    }

    @Test
    fun `a project needs a Mac import repair with mac paths or project info explicitly 0, until acknowledged`() {
        val macPaths = db.project("/music/mac.als", macPathsCount = 3)
        val noInfo = db.project("/music/noinfo.als", macPathsCount = 0)
        // has_project_info is set with raw SQL, since the project helper passes null for it.
        db.execute("UPDATE projects SET has_project_info = 0 WHERE id = $noInfo")
        db.project("/music/unknown.als")
        db.project("/music/fine.als", macPathsCount = 0)
        val archived = db.project("/music/archived.als", macPathsCount = 5)
        queries.setArchived(1, archived)
        val acked = db.project("/music/acked.als", macPathsCount = 2)
        queries.insertRepairAck("mac_import", acked, "", "2026-01-01")
        queries.insertRepairAck("missing_sample", macPaths, "", "2026-01-01")

        // mac.als qualifies by its count of 3, and noinfo.als by has_project_info 0. unknown.als
        // with a null count and fine.als with 0 do not qualify, and archived and acked are
        // excluded. mac.als's ack is of the missing_sample kind, so it does not exclude it from
        // this queue.
        assertEquals(listOf(macPaths, noInfo), queries.selectMacImportProjects().executeAsList().map { it.id })
    }

    @Test
    fun `acknowledged samples and archived projects stay out of the missing queue, which the limit caps`() {
        val a = db.project("/music/a.als", lastModified = 1.0)
        val b = db.project("/music/b.als", lastModified = 2.0)
        val archived = db.project("/music/archived.als")
        for (path in listOf("/s/1.wav", "/s/2.wav", "/s/3.wav")) queries.insertProjectSampleWithMissing(a, path, 1)
        queries.insertProjectSampleWithMissing(b, "/s/2.wav", 1)
        queries.insertProjectSampleWithMissing(archived, "/s/4.wav", 1)
        queries.setArchived(1, archived)
        queries.insertRepairAck("missing_sample", a, "/s/2.wav", "2026-01-01")
        queries.insertRepairAck("mac_import", a, "/s/3.wav", "2026-01-01")

        val queue = queries.selectMissingSamples(10).executeAsList().map { it.project_id to it.sample_path }
        // b's entry comes first; b has last_modified 2.0 against a's 1.0.
        assertEquals(listOf(b to "/s/2.wav"), queue.take(1))
        // a's /s/2.wav is out by its missing_sample ack, but /s/3.wav stays because its ack is of
        // kind mac_import. The archived project's /s/4.wav is out.
        assertEquals(setOf(b to "/s/2.wav", a to "/s/1.wav", a to "/s/3.wav"), queue.toSet())
        assertEquals(3, queries.countMissingSamples().executeAsOne())
        // The argument caps the rows returned: 2 of the 3 queued.
        assertEquals(2, queries.selectMissingSamples(2).executeAsList().size)
    }

    @Test
    fun `a match repoints only the sample of the project it names`() {
        val a = db.project("/music/a.als")
        val b = db.project("/music/b.als")
        queries.insertProjectSampleWithMissing(a, "/old/snare.wav", 1)
        queries.insertProjectSampleWithMissing(a, "/old/other.wav", 1)
        queries.insertProjectSampleWithMissing(b, "/old/snare.wav", 1)
        // The match names project a and the old path, so b's identical path and a's other sample
        // stay missing.
        queries.applyMissingSampleMatch("/lib/snare.wav", a, "/old/snare.wav")

        val entries = queries.selectSampleEntriesForProject(a).executeAsList().associate { it.sample_path to it.is_missing }
        assertEquals(mapOf("/lib/snare.wav" to 0L, "/old/other.wav" to 1L), entries)
        assertEquals(1, queries.countMissingSamplesForProject(b).executeAsOne())
        assertEquals(listOf("/old/snare.wav"), queries.selectSamplesForProject(b).executeAsList())
    }
}
