// Stand-in for the app's server (see StubServer.kt): a dive-centre admin's course editing (read one, create,
// change fields such as the status), on the centre courses TripsRoutes lists; only the centre's own admin may.
package com.elronex.stub

private fun StubServer.Call.myCenter(server: StubServer): String {
    val center = params["id"].orEmpty()
    if (server.users[me()]?.get("diveCenterId")?.toString() != center) throw StubServer.HttpError(403, "not your dive centre")
    return center
}

private fun StubServer.Call.myCourse(server: StubServer): MutableMap<String, Any?> {
    val center = myCenter(server)
    return server.centerCourses.firstOrNull { it["id"] == params["courseId"] && it["centerId"] == center }
        ?: throw StubServer.HttpError(404, "course not found")
}

fun StubServer.partnerRoutes() {
    route("GET", "api/dive-centers/{id}/courses/{courseId}") { myCourse(this@partnerRoutes) }
    route("POST", "api/dive-centers/{id}/courses") {
        val b = body() - "id" - "centerId"
        if (b["name"]?.toString().isNullOrBlank()) throw StubServer.HttpError(400, "name required")
        val id = addCourse(myCenter(this@partnerRoutes), b["name"].toString(), b)
        centerCourses.first { it["id"] == id }
    }
    route("PATCH", "api/dive-centers/{id}/courses/{courseId}") {
        val course = myCourse(this@partnerRoutes)
        course.putAll(body() - "id" - "centerId")
        course
    }
}
