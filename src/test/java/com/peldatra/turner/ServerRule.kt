package com.peldatra.turner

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
        server.stop()
        catalog.toFile().deleteRecursively()
    }
}
