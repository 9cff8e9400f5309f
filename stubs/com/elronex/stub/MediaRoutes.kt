// Stand-in for the app's server (see StubServer.kt): media uploads, kept in memory and served back under their path.
package com.elronex.stub

import java.util.WeakHashMap

private val mediaStores = WeakHashMap<StubServer, MutableMap<String, ByteArray>>()

/** Uploaded files by path ("media/<folder>/<id>.jpg"). */
val StubServer.media: MutableMap<String, ByteArray>
    get() = synchronized(mediaStores) { mediaStores.getOrPut(this) { HashMap() } }

/** The parts of a multipart/form-data body by name. */
internal fun StubServer.Call.multipartParts(): Map<String, ByteArray> {
    val boundary = "--" + exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
    if (boundary == "--") throw StubServer.HttpError(400, "multipart body required")
    return String(bodyBytes, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).associate { part ->
        val head = part.substringBefore("\r\n\r\n")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}

fun StubServer.mediaRoutes() {
    route("POST", "api/media/upload") {
        me()
        val parts = multipartParts()
        val file = parts["file"]?.takeIf { it.isNotEmpty() } ?: throw StubServer.HttpError(400, "file required")
        val folder = parts["folder"]?.toString(Charsets.UTF_8)?.trim()?.takeIf { it.matches(Regex("[A-Za-z0-9_-]+")) } ?: "media"
        val path = "media/$folder/${newId()}.jpg"
        media[path] = file
        mapOf("path" to path)
    }
    route("GET", "media/{folder}/{name}") {
        media["media/${params["folder"]}/${params["name"]}"] ?: throw StubServer.HttpError(404, "no such file")
    }
}
