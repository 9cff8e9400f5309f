/*
 * Fetches one shop's details by id through the graph's shops API and returns only the unwrapped
 * data payload.
 */
package com.elronex.app.data.repository

import com.elronex.app.AppGraph
import com.elronex.app.data.remote.dto.ShopV1DetailDto

class ShopRepository(private val graph: AppGraph) {
    suspend fun getShop(id: String): ShopV1DetailDto {
        val api = graph.shopsApi()
        val dto = api.getShop(id)
        // Throws IllegalStateException if success is false or data is null, so callers never
        // receive a null payload.
        check(dto.success && dto.data != null) { "Shop response invalid" }
        return dto.data
    }
}
