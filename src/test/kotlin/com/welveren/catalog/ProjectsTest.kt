/*
 * Exercises the project queries on an in-memory catalog, which each test gets anew because the
 * fields are set per instance. The tests cover recording, listing, moving, renaming and deleting
 * projects, and their samples, plugins, tags, archiving and archive candidates. They also check
 * that a query listener is notified. Rows are written through TestCatalog.project, which returns
 * the stored id, and are read back through the generated queries. One test opens its own catalog
 * with foreign keys on to check that deletes cascade.
 */
package com.welveren.catalog

import app.cash.sqldelight.Query
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ProjectsTest {
    private val db = TestCatalog()
    private val queries = db.queries

    @Test
    fun `projects are recorded, listed, found, renamed, moved and deleted`() {
        val old = db.project("/music/old.als", lastModified = 100.0)
        val new = db.project("/music/new.als", lastModified = 200.0)
        // The later-modified and later-written project comes first.
        assertEquals(listOf(new, old), queries.selectAllProjects().executeAsList().map { it.id })
        assertEquals("old.als", queries.selectProjectById(old).executeAsOne().name)
        assertEquals(new, queries.selectProjectByPath("/music/new.als").executeAsOne().id)
        // The result keeps the listing order, new before old, whatever the order of the ids passed
        // in.
        assertEquals(listOf(new, old), queries.selectProjectsByIds(listOf(old, new)).executeAsList().map { it.id })

        // Arguments are the new path, the new parent directory and the id, in that order.
        queries.updateProjectPath("/moved/old.als", "/moved", old)
        // This sets the name and path only, so parent_dir stays /moved from the step above, as
        // checked below.
        queries.updateProjectName("renamed.als", "/moved/renamed.als", old)
        // Only the migration listing exposes parent_dir, so the moved row is read from it.
        val moved = queries.selectAllProjectsForMigration().executeAsList().single { it.id == old }
        assertEquals("/moved/renamed.als" to "/moved", moved.path to moved.parent_dir)
        assertEquals("renamed.als", queries.selectProjectById(old).executeAsOne().name)

        queries.deleteAllProjects()
        // With the table emptied, the listing is an empty list rather than a failure.
        assertEquals(listOf(), queries.selectAllProjectsForMigration().executeAsList())
    }

    @Test
    fun `listing leaves archived projects out, and writing a path again replaces its row`() {
        val kept = db.project("/music/a.als", lastModified = 1.0)
        val archived = db.project("/music/b.als", lastModified = 2.0)
        // setArchived takes the flag first and the project id second.
        queries.setArchived(1, archived)
        assertEquals(listOf(kept), queries.selectAllProjects().executeAsList().map { it.id })
        // Both the plain and the missing-count listings leave the archived project out.
        assertEquals(listOf(kept), queries.selectAllProjectsWithMissing().executeAsList().map { it.id })

        // Writing a.als again goes through insertOrReplaceProject, so one row remains for that
        // path, now carrying last_modified 5.0.
        db.project("/music/a.als", lastModified = 5.0)
        val rows = queries.selectAllProjects().executeAsList()
        assertEquals(listOf(5.0), rows.map { it.last_modified })
    }

    @Test
    fun `deleting projects removes their dependent rows when foreign keys are on`() {
        // A separate catalog opened with the foreign_keys connection property, because the shared
        // one is opened without it and cascades would not run.
        val db = TestCatalog(foreignKeys = true)
        val queries = db.queries
        val id = db.project("/music/a.als")
        queries.insertProjectSample(id, "/s/kick.wav")
        queries.insertProjectPlugin(id, "Reverb", "vst3", null)
        queries.insertTagIfAbsent("drums")
        queries.attachTagToProject(id, "drums")
        queries.upsertProjectIdentity(id, "uuid-1", "2026-01-01")
        queries.insertRepairAck("mac_import", id, "", "2026-01-01")
        queries.deleteAllProjects()
        // Each of the five dependent tables must count 0, read back as text. The table name is the
        // assertion message, so a failure names the table.
        for (table in listOf("project_samples", "project_plugins", "project_tags", "project_identity", "repair_acks")) {
            assertEquals(listOf("0"), db.strings("SELECT COUNT(*) FROM $table"), table)
        }
    }

    @Test
    fun `only samples flagged missing count, and a project without them counts 0`() {
        val id = db.project("/music/a.als")
        val clean = db.project("/music/clean.als")
        queries.insertProjectSample(id, "/s/present.wav")
        queries.insertProjectSampleWithMissing(id, "/s/gone.wav", 1)
        queries.insertProjectSampleWithMissingAndSize(id, "/s/gone2.wav", 1, 42)
        queries.insertProjectSample(clean, "/s/present.wav")

        // Only the two rows inserted with the missing flag 1 count; present.wav was inserted
        // without it.
        assertEquals(2, queries.countMissingSamplesForProject(id).executeAsOne())
        assertEquals(0, queries.countMissingSamplesForProject(clean).executeAsOne())
        assertEquals(2, queries.selectProjectByIdWithMissing(id).executeAsOne().missing_sample_count)
        // A project with no missing rows reports 0 rather than null in the single-row query and in
        // the listing.
        assertEquals(0, queries.selectProjectByIdWithMissing(clean).executeAsOne().missing_sample_count)
        val counts = queries.selectAllProjectsWithMissing().executeAsList().associate { it.id to it.missing_sample_count }
        assertEquals(mapOf(id to 2L, clean to 0L), counts)
        // Every sample path of the project is listed, missing or not: three here.
        assertEquals(3, queries.selectSamplesForProject(id).executeAsList().size)
        val gone2 = queries.selectSampleEntriesForProject(id).executeAsList().single { it.sample_path == "/s/gone2.wav" }
        // The row written with a size keeps both its flag 1 and its 42 bytes.
        assertEquals(1L to 42L, gone2.is_missing to gone2.size_bytes)

        queries.deleteSamplesForProject(id)
        assertEquals(listOf(), queries.selectSamplesForProject(id).executeAsList())
        // Deleting one project's samples leaves another project's row with the same path in place.
        assertEquals(listOf("/s/present.wav"), queries.selectSamplesForProject(clean).executeAsList())
    }

    @Test
    fun `archive candidates are unarchived, older than the cutoff, untagged, oldest first, at most 50`() {
        val oldest = db.project("/music/oldest.als", lastModified = 1.0)
        for (i in 2..51) db.project("/music/old$i.als", lastModified = i.toDouble())
        db.project("/music/new.als", lastModified = 1000.0)
        val tagged = db.project("/music/tagged.als", lastModified = 0.5)
        // The color tag is set with raw SQL. A tagged project is then no candidate, even though
        // its 0.5 is older than all the others.
        db.execute("UPDATE projects SET color_tag = 3 WHERE id = $tagged")
        val archived = db.project("/music/archived.als", lastModified = 0.1)
        queries.setArchived(1, archived)

        val candidates = queries.selectArchiveCandidates(500.0).executeAsList()
        // Of the 51 eligible projects, last_modified 1.0 through 51.0, the limit keeps the 50
        // oldest, dropping 51.0. new.als at 1000.0 is past the 500.0 cutoff.
        assertEquals(50, candidates.size)
        assertEquals(oldest, candidates.first().id)
        assertEquals((1..50).map { it.toDouble() }, candidates.map { it.last_modified })

        queries.setArchived(1, oldest)
        // The archived listing is compared as a set, so its order is not checked.
        assertEquals(setOf(archived, oldest), queries.selectArchivedProjectsWithMissing().executeAsList().map { it.id }.toSet())
        // The proposal ack key is a free string, here built from "archive:" and the project id.
        queries.insertProposalAck("archive:$oldest", "approved", "2026-01-01")
        assertEquals("approved", queries.selectProposalAck("archive:$oldest").executeAsOne().status)
    }

    @Test
    fun `tags attach once, and an unknown tag writes nothing`() {
        val a = db.project("/music/a.als")
        val b = db.project("/music/b.als")
        queries.insertTagIfAbsent("keys")
        queries.insertTagIfAbsent("drums")
        // Inserting drums a second time adds no row, so tags ends with 2 rows.
        queries.insertTagIfAbsent("drums")
        queries.attachTagToProject(a, "drums")
        // Attaching the same pair twice leaves a single link.
        queries.attachTagToProject(a, "drums")
        queries.attachTagToProject(a, "keys")
        queries.attachTagToProject(b, "keys")
        // A tag name absent from tags attaches nothing and does not throw.
        queries.attachTagToProject(b, "unknown")

        assertEquals(listOf("2"), db.strings("SELECT COUNT(*) FROM tags"))
        assertEquals(listOf("drums", "keys"), queries.selectTagsForProject(a).executeAsList())
        assertEquals(listOf("keys"), queries.selectTagsForProject(b).executeAsList())
        val pairs = queries.selectAllProjectTagPairs().executeAsList().map { it.project_id to it.name }
        assertEquals(listOf(a to "drums", a to "keys", b to "keys"), pairs)
        // Restricting to the ids given returns only b's pair.
        assertEquals(listOf(b to "keys"), queries.selectTagPairsForProjects(listOf(b)).executeAsList().map { it.project_id to it.name })

        // This removes only a's links. The tags table itself is not checked afterwards.
        queries.clearTagsForProject(a)
        assertEquals(listOf(), queries.selectTagsForProject(a).executeAsList())
    }

    @Test
    fun `a project's plugins are recorded, listed and deleted`() {
        val id = db.project("/music/a.als")
        queries.insertProjectPlugin(id, "Reverb", "vst3", "Vocals")
        queries.insertProjectPlugin(id, "Comp", "au", null)
        val plugins = queries.selectPluginsForProject(id).executeAsList()
        // A null track_name comes back as null and shows as the text null in the joined string.
        assertEquals(listOf("Reverb/vst3/Vocals", "Comp/au/null"), plugins.map { "${it.plugin_name}/${it.plugin_type}/${it.track_name}" })
        queries.deletePluginsForProject(id)
        assertEquals(listOf(), queries.selectPluginsForProject(id).executeAsList())
    }

    @Test
    fun `a query's listener is told when a write touches its tables`() {
        val id = db.project("/music/a.als")
        var told = 0
        val query = queries.selectProjectByIdWithMissing(id)
        // The listener is registered before the write that should notify it.
        query.addListener(Query.Listener { told++ })
        // The insert touches project_samples, which the query reads, so the listener fires.
        // Re-executing the query then shows a missing count of 1.
        queries.insertProjectSampleWithMissing(id, "/s/gone.wav", 1)
        assertTrue(told > 0)
        assertEquals(1, query.executeAsOne().missing_sample_count)
    }
}
