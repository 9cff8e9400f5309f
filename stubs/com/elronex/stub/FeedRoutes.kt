// Stand-in for the app's server (see StubServer.kt): feed posts with comments, and the dive photo editor's
// processing calls, which really correct the uploaded JPEG (grey-world colour balance plus a red boost for depth).
package com.elronex.stub

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.WeakHashMap
import javax.imageio.ImageIO

private class FeedStore {
    val posts = mutableListOf<MutableMap<String, Any?>>()
    val uploads = HashMap<String, ByteArray>()
    val jobs = HashMap<String, ByteArray>()
}

private val feedStores = WeakHashMap<StubServer, FeedStore>()
private val StubServer.feed: FeedStore get() = synchronized(feedStores) { feedStores.getOrPut(this) { FeedStore() } }

/** Every stored post: id, userId, text, photos, diveLogId, comments (id, userId, text), createdAt. */
val StubServer.feedPosts: MutableList<MutableMap<String, Any?>> get() = feed.posts

/** Stores a post the way the app's create does; tests seed posts with it. */
fun StubServer.addFeedPost(userId: String, text: String, fields: Map<String, Any?> = emptyMap()): MutableMap<String, Any?> =
    linkedMapOf<String, Any?>(
        "id" to newId(), "userId" to userId, "text" to text, "photos" to emptyList<String>(), "diveLogId" to null,
        "comments" to mutableListOf<MutableMap<String, Any?>>(), "createdAt" to Instant.now().toString(),
    ).apply { putAll(fields) }.also { feed.posts += it }

private fun StubServer.author(userId: Any?): Map<String, Any?>? = users[userId]?.filterKeys { it != "password" }

@Suppress("UNCHECKED_CAST")
private fun StubServer.postView(p: Map<String, Any?>): Map<String, Any?> = mapOf(
    "id" to p["id"], "author" to author(p["userId"]), "text" to p["text"], "photos" to p["photos"], "createdAt" to p["createdAt"],
    "diveLog" to diveLogs.find { it["id"] == p["diveLogId"] }?.minus("userId"),
    "comments" to (p["comments"] as List<Map<String, Any?>>).map { mapOf("id" to it["id"], "author" to author(it["userId"]), "text" to it["text"]) },
)

private fun StubServer.Call.ownPost(server: StubServer): MutableMap<String, Any?> {
    val post = server.feed.posts.find { it["id"] == params["id"] } ?: throw StubServer.HttpError(404, "post not found")
    if (post["userId"] != me()) throw StubServer.HttpError(403, "not your post")
    return post
}

/**
 * Balances the colours toward grey by [strength] (0..1) and multiplies red by [redBoost]; the answer is a JPEG.
 */
private fun correctJpeg(jpeg: ByteArray, strength: Double, redBoost: Double): ByteArray {
    val img = ImageIO.read(ByteArrayInputStream(jpeg)) ?: throw StubServer.HttpError(400, "not an image")
    val sums = DoubleArray(3)
    for (y in 0 until img.height) for (x in 0 until img.width) {
        val c = img.getRGB(x, y)
        sums[0] += (c shr 16) and 255; sums[1] += (c shr 8) and 255; sums[2] += c and 255
    }
    val grey = sums.sum() / 3
    val gains = DoubleArray(3) { 1 + (grey / sums[it].coerceAtLeast(1.0) - 1) * strength.coerceIn(0.0, 1.0) }
    gains[0] *= redBoost
    val out = BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until img.height) for (x in 0 until img.width) {
        val c = img.getRGB(x, y)
        val ch = IntArray(3) { i -> ((((c shr (16 - 8 * i)) and 255) * gains[i]).toInt()).coerceIn(0, 255) }
        out.setRGB(x, y, (ch[0] shl 16) or (ch[1] shl 8) or ch[2])
    }
    return ByteArrayOutputStream().also { ImageIO.write(out, "jpg", it) }.toByteArray()
}

private fun StubServer.Call.image(): ByteArray {
    me()
    return multipartParts()["image"]?.takeIf { it.isNotEmpty() } ?: throw StubServer.HttpError(400, "image required")
}

private fun StubServer.Call.field(name: String): String = multipartParts()[name]?.toString(Charsets.UTF_8).orEmpty()

fun StubServer.feedRoutes() {
    route("GET", "api/feed") {
        me()
        // A dive logged with "publish to feed" becomes a post of its owner the first time the feed is read.
        diveLogs.filter { it["createSocialPost"] == true && feed.posts.none { p -> p["diveLogId"] == it["id"] } }.forEach {
            addFeedPost(it["userId"].toString(), it["notes"]?.toString().orEmpty(), mapOf("diveLogId" to it["id"], "photos" to (it["photos"] ?: emptyList<String>())))
        }
        feed.posts.sortedByDescending { it["createdAt"].toString() }.map { postView(it) }
    }
    route("POST", "api/feed/posts") {
        val me = me()
        val b = body()
        val photos = (b["photos"] as? List<*>).orEmpty().map { it.toString() }
        val diveLogId = b["diveLogId"]?.toString()
        if (diveLogId != null && diveLogs.none { it["id"] == diveLogId && it["userId"] == me }) throw StubServer.HttpError(400, "unknown dive")
        if (str("text").isBlank() && photos.isEmpty() && diveLogId == null) throw StubServer.HttpError(400, "empty post")
        postView(addFeedPost(me, str("text"), mapOf("photos" to photos, "diveLogId" to diveLogId)))
    }
    route("PATCH", "api/feed/posts/{id}") {
        val post = ownPost(this@feedRoutes)
        if (str("text").isBlank()) throw StubServer.HttpError(400, "text required")
        post["text"] = str("text")
        postView(post)
    }
    route("DELETE", "api/feed/posts/{id}") {
        feed.posts.remove(ownPost(this@feedRoutes))
        Unit
    }
    route("POST", "api/feed/posts/{id}/comments") {
        val me = me()
        val post = feed.posts.find { it["id"] == params["id"] } ?: throw StubServer.HttpError(404, "post not found")
        if (str("text").isBlank()) throw StubServer.HttpError(400, "text required")
        val comment = linkedMapOf<String, Any?>("id" to newId(), "userId" to me, "text" to str("text"))
        @Suppress("UNCHECKED_CAST")
        (post["comments"] as MutableList<MutableMap<String, Any?>>) += comment
        mapOf("id" to comment["id"], "author" to author(me), "text" to comment["text"])
    }

    // Dive photo editor. The vision module knows the "ai2" engine only.
    route("POST", "api/photo-editor/vision") {
        val img = image()
        if (field("engine") != "ai2") throw StubServer.HttpError(400, "unknown engine")
        correctJpeg(img, 1.0, 1.1)
    }
    route("POST", "api/photo-editor/uploads") {
        val id = newId()
        feed.uploads[id] = image()
        mapOf("file_id" to id)
    }
    route("POST", "api/photo-editor/jobs") {
        me()
        val file = feed.uploads[str("file_id")] ?: throw StubServer.HttpError(404, "no such file")
        val p = body()["params"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val depth = (p["depth_value"] as? Number)?.toDouble() ?: 0.0
        val strength = (p["color_strength"] as? Number)?.toDouble() ?: 50.0
        val id = newId()
        // The job is done at once: its result is computed here and kept.
        feed.jobs[id] = correctJpeg(file, strength / 100, 1 + depth / 250)
        mapOf("job_id" to id, "status" to "queued")
    }
    route("GET", "api/photo-editor/jobs/{id}") {
        me()
        if (!feed.jobs.containsKey(params["id"])) throw StubServer.HttpError(404, "no such job")
        mapOf("job_id" to params["id"], "status" to "done")
    }
    route("GET", "api/photo-editor/jobs/{id}/result") {
        me()
        feed.jobs[params["id"]] ?: throw StubServer.HttpError(404, "no such job")
    }
    route("POST", "api/photo-editor/underwater") {
        val img = image()
        val depth = field("depth_meters").toDoubleOrNull() ?: 0.0
        correctJpeg(img, field("color_strength").toDoubleOrNull() ?: 0.5, 1 + depth / 100)
    }
}
