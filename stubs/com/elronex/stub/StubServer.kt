// Stand-in for the app's server, which can't be had here: a small working in-memory replacement on the JDK's
// HttpServer and Gson. It serves the endpoints that the app's Retrofit interfaces declare and computes every
// answer from what was stored. Each area's endpoints live in <Area>Routes.kt beside this file.
package com.elronex.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class StubServer(port: Int = 0) {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Users by id, each a JSON-like map as GET me returns it, plus "password" (never sent). */
    val users = LinkedHashMap<String, MutableMap<String, Any?>>()
    val accessTokens = HashMap<String, String>()
    val refreshTokens = HashMap<String, String>()

    class HttpError(val code: Int, message: String) : Exception(message)

    class Call(val exchange: HttpExchange, val params: Map<String, String>, val bodyText: String, val userId: String?,
               val bodyBytes: ByteArray = bodyText.toByteArray()) {
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        fun body(): Map<String, Any?> = parseMap(bodyText)
        fun str(key: String): String = body()[key]?.toString().orEmpty()
        fun me(): String = userId ?: throw HttpError(401, "unauthorized")
    }

    /** Tests hold back the requests this matches (path and query), each answered when its latch in [held] is released. */
    @Volatile var hold: (String) -> Boolean = { false }
    val held = CopyOnWriteArrayList<CountDownLatch>()

    private class Route(val method: String, val pattern: List<String>, val handler: Call.() -> Any?)
    private val routes = mutableListOf<Route>()

    /** Registers a handler; path segments written {name} are parameters. A Unit answer is 204. */
    fun route(method: String, path: String, handler: Call.() -> Any?) {
        routes += Route(method, path.trim('/').split('/'), handler)
    }

    fun newId(): String = UUID.randomUUID().toString()

    /** Serialises through JSON so handlers can store Gson-ready maps. */
    fun toMap(any: Any?): MutableMap<String, Any?> = parseMap(gson.toJson(any))

    /** Issues a fresh token pair for the user; the answer of login, register and refresh. */
    fun session(userId: String): Map<String, Any?> {
        val access = "a-" + newId()
        val refresh = "r-" + newId()
        accessTokens[access] = userId
        refreshTokens[refresh] = userId
        return mapOf("accessToken" to access, "refreshToken" to refresh, "user" to publicUser(userId))
    }

    fun publicUser(userId: String): Map<String, Any?> = users[userId]?.filterKeys { it != "password" } ?: throw HttpError(404, "user not found")

    init {
        authRoutes()
        shellRoutes()
        profileRoutes()
        tripsRoutes()
        logbookRoutes()
        mediaRoutes()
        exploreRoutes()
        socialRoutes()
        chatRoutes()
        adminRoutes()
        partnerRoutes()
        inventoryRoutes()
        bookingRoutes()
        feedRoutes()
        server.createContext("/") { ex ->
            // A held request waits on a thread of its own, so the ones sent after it are answered first.
            if (!hold(ex.requestURI.toString())) dispatch(ex)
            // Its caller may have given up meanwhile: the answer then has no one to go to.
            else CountDownLatch(1).also { held += it }.let { gate -> thread(isDaemon = true) { gate.await(); runCatching { dispatch(ex) } } }
        }
        server.executor = Executors.newSingleThreadExecutor()   // one request at a time (held ones too: dispatch is synchronized): the stores are plain maps
    }

    @Synchronized
    private fun dispatch(ex: HttpExchange) {
        val (code, out) = try {
            val segments = ex.requestURI.path.trim('/').split('/')
            val raw = ex.requestBody.readBytes()
            val body = raw.toString(Charsets.UTF_8)
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val userId = token?.let { accessTokens[it] }
            if (token != null && userId == null && !ex.requestURI.path.startsWith("/api/auth/")) throw HttpError(401, "invalid token")
            var found: Any? = NOT_FOUND
            for (r in routes) {
                if (r.method != ex.requestMethod || r.pattern.size != segments.size) continue
                val params = HashMap<String, String>()
                val match = r.pattern.indices.all { i ->
                    val p = r.pattern[i]
                    if (p.startsWith("{")) { params[p.trim('{', '}')] = URLDecoder.decode(segments[i], "UTF-8"); true } else p == segments[i]
                }
                if (match) { found = r.handler(Call(ex, params, body, userId, raw)); break }
            }
            when {
                found === NOT_FOUND -> 404 to mapOf("error" to "no route ${ex.requestMethod} ${ex.requestURI.path}")
                found is Unit -> 204 to null
                found is ByteArray -> 200 to found
                else -> 200 to found
            }
        } catch (e: HttpError) {
            e.code to mapOf("error" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("error" to e.toString())
        }
        val bytes = when (out) {
            null -> ByteArray(0)
            is ByteArray -> out
            else -> gson.toJson(out).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", if (out is ByteArray) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    fun start(): StubServer = apply { server.start() }
    fun stop() {
        held.forEach { it.countDown() }
        server.stop(0)
    }

    companion object {
        private val NOT_FOUND = Any()
        @Suppress("UNCHECKED_CAST")
        fun parseMap(text: String): MutableMap<String, Any?> =
            if (text.isBlank()) LinkedHashMap() else Gson().fromJson(JsonParser.parseString(text), LinkedHashMap::class.java) as MutableMap<String, Any?>
    }
}

/** Starts the stub alone: `main [port]`. */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Stub server listening on ${server.baseUrl}")
}
