/*
 * Stores the admin's bookings as one JSON list in TokenStore; each save rewrites the whole list.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.google.gson.reflect.TypeToken

/** The admin's bookings cache on the device (ADMIN_BOOKINGS_JSON). */
class AdminBookingsRepository(private val graph: AppGraph) {
    /**
     * No stored JSON gives an empty list, so a load before any save returns nothing.
     */
    suspend fun loadAll(): List<AdminBookingLocal> =
        graph.tokenStore.getAdminBookingsJson()?.let {
            graph.gson.fromJson<List<AdminBookingLocal>>(it, object : TypeToken<List<AdminBookingLocal>>() {}.type)
        }.orEmpty()

    suspend fun saveAll(list: List<AdminBookingLocal>) = graph.tokenStore.setAdminBookingsJson(graph.gson.toJson(list))
}
