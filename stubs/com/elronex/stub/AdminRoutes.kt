// Stand-in for the app's server (see StubServer.kt): a dive-centre admin's services (list, create, edit, delete),
// kept per centre; the admin's centre is the signed-in user's diveCenterId.
package com.elronex.stub

import java.util.WeakHashMap

private val serviceStores = WeakHashMap<StubServer, MutableMap<String, MutableMap<String, Any?>>>()

/** Centre services by id; each has "centerId" plus the fields the app sends. */
val StubServer.centerServices: MutableMap<String, MutableMap<String, Any?>>
    get() = synchronized(serviceStores) { serviceStores.getOrPut(this) { LinkedHashMap() } }

private fun StubServer.Call.myCenter(server: StubServer): String =
    server.users[me()]?.get("diveCenterId")?.toString() ?: throw StubServer.HttpError(403, "no dive centre")

private fun StubServer.Call.myService(server: StubServer): MutableMap<String, Any?> {
    val svc = server.centerServices[params["id"]] ?: throw StubServer.HttpError(404, "service not found")
    if (svc["centerId"] != myCenter(server)) throw StubServer.HttpError(403, "not your service")
    return svc
}

private fun StubServer.Call.checked(): Map<String, Any?> {
    val b = body() - "id" - "centerId"
    if (b["name"]?.toString().isNullOrBlank()) throw StubServer.HttpError(400, "name required")
    return b
}

fun StubServer.adminRoutes() {
    route("GET", "api/center-services") {
        val center = myCenter(this@adminRoutes)
        val all = query["includeInactive"] == "true"
        centerServices.values.filter { it["centerId"] == center && (all || it["isActive"] != false) }
    }
    route("POST", "api/center-services") {
        val id = newId()
        centerServices[id] = linkedMapOf<String, Any?>("id" to id, "centerId" to myCenter(this@adminRoutes)).apply { putAll(checked()) }
        centerServices.getValue(id)
    }
    route("PATCH", "api/center-services/{id}") {
        val svc = myService(this@adminRoutes)
        svc.putAll(checked())
        svc
    }
    route("DELETE", "api/center-services/{id}") {
        centerServices.remove(myService(this@adminRoutes)["id"])
        Unit
    }
}
