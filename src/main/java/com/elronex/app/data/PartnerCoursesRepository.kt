package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.local.setPartnerCoursesJson
import com.elronex.app.data.remote.dto.AdminCourseLocal
import com.google.gson.reflect.TypeToken

/** The partner's courses cache on the device (PARTNER_COURSES_JSON), per centre. */
class PartnerCoursesRepository(private val graph: AppGraph) {
    private suspend fun all(): List<AdminCourseLocal> = graph.tokenStore.getPartnerCoursesJson()?.let {
        graph.gson.fromJson<List<AdminCourseLocal>>(it, object : TypeToken<List<AdminCourseLocal>>() {}.type)
    }.orEmpty()

    suspend fun listByCenter(cid: String): List<AdminCourseLocal> = all().filter { it.centerId == cid }

    /** Replaces the centre's rows with [list], keeping other centres' rows. */
    suspend fun replaceForCenter(cid: String, list: List<AdminCourseLocal>) =
        graph.tokenStore.setPartnerCoursesJson(graph.gson.toJson(all().filter { it.centerId != cid } + list))
}
