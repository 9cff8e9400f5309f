package com.elronex.app.data

import com.elronex.app.AppGraph
import com.google.gson.reflect.TypeToken

/** Which dive sites each centre is affiliated with, kept on the device (ADMIN_AFFILIATED_SITES_JSON: centre id -> site ids). */
class AdminAffiliatedSitesRepository(private val graph: AppGraph) {
    private suspend fun all(): Map<String, List<String>> =
        graph.tokenStore.getAdminAffiliatedSitesJson()?.let {
            graph.gson.fromJson<Map<String, List<String>>>(it, object : TypeToken<Map<String, List<String>>>() {}.type)
        }.orEmpty()

    suspend fun getCenterSites(centerId: String): List<String> = all()[centerId].orEmpty()

    suspend fun saveCenterSites(centerId: String, siteIds: Set<String>) =
        graph.tokenStore.setAdminAffiliatedSitesJson(graph.gson.toJson(all() + (centerId to siteIds.toList())))
}
