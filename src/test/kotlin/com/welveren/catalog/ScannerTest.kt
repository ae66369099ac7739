package com.welveren.catalog

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.Assumptions.assumeFalse

class ScannerTest {
    private val db = TestCatalog()
    private val queries = db.queries
    /**
     * Real path, so paths built with root.resolve equal the ones the scan stores.
     */
    private val root = Files.createTempDirectory("library").toRealPath()

    private fun file(relative: String, text: String = "x"): Path =
        root.resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    private fun scan(path: Path = root): Pair<Int, List<Pair<Int, Int>>> {
        val progress = mutableListOf<Pair<Int, Int>>()
        val written = runBlocking { JvmSampleScanner(db.catalog).scan(path.toString()) { done, total -> progress += done to total } }
        return written to progress
    }

    @Test
    fun `a library is scanned into samples, counted and deleted by folder`() {
        file("a.wav")
        file("sub/B.FLAC")
        // Two files fit one batch, so progress is reported once as (2, 2).
        assertEquals(2 to listOf(2 to 2), scan())
        assertEquals(2, queries.countSamples().executeAsOne())
        val b = queries.selectSamplesByFilename("B.FLAC").executeAsOne()
        assertEquals(root.resolve("sub/B.FLAC").toString() to root.resolve("sub").toString(), b.path to b.parent_dir)
        // The trailing % makes this a LIKE prefix covering everything under sub.
        queries.deleteSamplesUnder("${root.resolve("sub")}%")
        assertEquals(1, queries.countSamples().executeAsOne())
    }

    @Test
    fun `only audio files of any case are kept, not hidden ones or links that lead outside the root`() {
        file("kick.WAV")
        file("pad.aiff")
        file(".hidden.wav")
        file("notes.txt")
        // Named wav with no extension, so it is not taken as audio.
        file("wav")
        val outside = Files.createTempDirectory("outside").resolve("far.wav").also { it.writeText("x") }
        // The link's name ends in .wav, but its target lies outside root, so it is not stored.
        Files.createSymbolicLink(root.resolve("link.wav"), outside)
        assertEquals(2, scan().first)
        assertEquals(listOf("kick.WAV", "pad.aiff"), db.strings("SELECT filename FROM samples ORDER BY filename"))
    }

    @Test
    fun `a folder that can't be read is skipped and the rest still scanned`() {
        file("a.wav")
        val locked = file("locked/b.wav").parent
        Files.setPosixFilePermissions(locked, emptySet())
        // Skips the test when the user can read every folder regardless of permissions.
        assumeFalse(Files.isReadable(locked), "root reads every folder")
        assertEquals(1 to listOf(1 to 1), scan())
    }

    @Test
    fun `a root that is no folder gives 0, and an empty folder reports (0, 0) once`() {
        // A file given as root writes nothing and reports no progress.
        assertEquals(0 to listOf(), scan(file("a.wav")))
        Files.delete(root.resolve("a.wav"))
        assertEquals(0 to listOf(0 to 0), scan())
    }

    @Test
    fun `progress comes after each batch of 200, and scanning again updates rather than duplicates`() {
        for (i in 1..201) file("s$i.wav")
        // 201 files give a report after the first 200, then one after the last file.
        assertEquals(201 to listOf(200 to 201, 201 to 201), scan())
        file("s1.wav", "longer")
        scan()
        assertEquals(201, queries.countSamples().executeAsOne())
        // The rewritten file is 6 bytes, and its existing row takes the new size.
        assertEquals(6, queries.selectSamplesByFilename("s1.wav").executeAsOne().size_bytes)
    }
}
