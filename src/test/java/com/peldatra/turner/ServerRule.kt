/*
 * Gives each test its own stub server and catalog. before() resets static app state, copies
 * stubs/data into a new temp folder and starts ContentServer on it; after() stops the server and
 * deletes the copy. Tests change the copy through catalog or editConfig to alter what later
 * requests return.
 */
package com.peldatra.turner

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.cast.framework.CastContext
import org.junit.rules.ExternalResource
import stubserver.ContentServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Runs the stub content server on a fresh copy of stubs/data, which a test may change: every call reads it anew. */
class ServerRule : ExternalResource() {
    lateinit var server: ContentServer
    lateinit var catalog: Path

    override fun before() {
        // The app keeps these in statics, which outlive a test in Robolectric: start each test without
        // an earlier test's cast device or the receivers of its screens.
        CastContext.reset()
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").run { isAccessible = true; set(null, null) }
        catalog = Files.createTempDirectory("catalog")
        File("stubs/data").copyRecursively(catalog.toFile(), overwrite = true)
        server = ContentServer(ContentServer.DEFAULT_PORT, catalog)
    }

    /** Rewrites the catalog's config.json with [change] applied to its text. */
    fun editConfig(change: (String) -> String) {
        val file = catalog.resolve("config.json").toFile()
        file.writeText(change(file.readText()))
    }

    override fun after() {
        // Stopping first frees the fixed port, which the next test's before() binds again.
        server.stop()
        catalog.toFile().deleteRecursively()
    }
}
