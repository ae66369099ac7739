package com.welveren.catalog

import com.welveren.catalog.db.Catalog
import java.io.IOException
import java.nio.file.FileVisitResult.CONTINUE
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.path.name

/**
 * Indexes every audio file under a root directory into the catalog:
 *
 *   - absolutePath   : absolute path of the file.
 *   - filename       : full file basename, kept verbatim.
 *   - sizeBytes      : file size in bytes, 0 when it can't be read.
 *   - mtimeEpochSec  : last modification time in seconds.
 *   - parentDir      : directory the sample lives in.
 *
 * Hidden files are skipped, and only files whose real path still resolves
 * under the root are kept.
 */
class JvmSampleScanner(
    private val catalog: Catalog,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Scan a single root directory. Returns the number of files written to
     * the catalog.
     */
    suspend fun scan(rootPath: String, onProgress: (Int, Int) -> Unit = { _, _ -> }): Int = withContext(ioDispatcher) {
        val root = Paths.get(rootPath)
        if (!Files.isDirectory(root)) return@withContext 0

        // Comparing against the resolved root matters because a symlinked root would otherwise
        // fail every startsWith check in the filter below.
        val realRoot = runCatching { root.toRealPath() }.getOrElse { root.toAbsolutePath() }
        // A folder that can't be read is skipped so the rest of the tree is still indexed; only an
        // unreadable root fails the scan.
        val files = mutableListOf<Path>().also { found ->
            Files.walkFileTree(realRoot, object : SimpleFileVisitor<Path>() {
                override fun visitFile(file: Path, attrs: BasicFileAttributes) = CONTINUE.also { found.add(file) }
                override fun visitFileFailed(file: Path, exc: IOException) = if (file == realRoot) throw exc else CONTINUE
            })
        }
            .asSequence()
            .filter { Files.isRegularFile(it) }
            .filter { !it.name.startsWith(".") }
            .filter { it.name.substringAfterLast('.', "").lowercase() in AUDIO_EXTS }
            .filter {
                // Resolving symlinks keeps only files whose target stays under the real root,
                // so a link pointing outside is dropped; a file whose real path can't be
                // resolved is dropped too.
                runCatching { it.toRealPath() }.getOrNull()?.startsWith(realRoot) ?: false
            }
            .toList()

        // With nothing to index, progress is still reported once as (0, 0) so callers see the scan
        // finish.
        if (files.isEmpty()) { onProgress(0, 0); return@withContext 0 }

        var done = 0
        // Each batch of up to 200 files commits in its own transaction; 450 files give batches of
        // 200, 200 and 50.
        files.chunked(BATCH_SIZE).forEach { batch ->
            catalog.transaction {
                batch.forEach { file ->
                    val abs = file.toAbsolutePath().toString()
                    val parent = file.parent?.toString() ?: ""
                    val size = runCatching { Files.size(file) }.getOrDefault(0L)
                    val mtime = runCatching {
                        // Whole milliseconds divided by 1000.0 keep the fraction, so 1500 ms is
                        // stored as 1.5 seconds rather than 1.
                        Files.getLastModifiedTime(file).toMillis() / 1000.0
                    }.getOrDefault(0.0)
                    catalog.catalogQueries.upsertSample(
                        abs,
                        file.fileName.toString(),
                        size,
                        mtime,
                        parent,
                    )
                }
            }
            done += batch.size
            // Reported after each commit, so the count only covers files already written.
            onProgress(done, files.size)
        }
        done
    }

    private companion object {
        // Number of files written per transaction.
        const val BATCH_SIZE = 200
    }
}

/**
 * Matched against the text after the last dot, lowercased, so "Kick.WAV" counts and a name with no
 * dot never matches.
 */
internal val AUDIO_EXTS = setOf("wav", "aif", "aiff", "mp3", "flac", "ogg", "m4a")
