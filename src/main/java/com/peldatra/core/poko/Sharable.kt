/*
 * Builds a shareable link for an object from a base URL.
 */
package com.peldatra.core.poko

interface Sharable {
    fun getSharableLink(baseUrl: String): String
}
