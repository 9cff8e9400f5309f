package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** A dive centre's inventory items and their maintenance tickets. */
interface InventoryApi {
    @GET("api/dive-centers/{centerId}/inventory/items")
    suspend fun listItems(@Path("centerId") centerId: String): List<InventoryItemLocal>

    /** Creates or replaces the item with this id. */
    @PUT("api/dive-centers/{centerId}/inventory/items/{itemId}")
    suspend fun putItem(@Path("centerId") centerId: String, @Path("itemId") itemId: String, @Body item: InventoryItemLocal): InventoryItemLocal

    @POST("api/dive-centers/{centerId}/inventory/items/{itemId}/checkin")
    suspend fun checkInItem(@Path("centerId") centerId: String, @Path("itemId") itemId: String): InventoryItemLocal

    /** Deletes the item and its tickets. */
    @DELETE("api/dive-centers/{centerId}/inventory/items/{itemId}")
    suspend fun deleteItem(@Path("centerId") centerId: String, @Path("itemId") itemId: String)

    @GET("api/dive-centers/{centerId}/inventory/tickets")
    suspend fun listTickets(@Path("centerId") centerId: String): List<MaintenanceTicketLocal>

    /** Creates or replaces the ticket with this id. */
    @PUT("api/dive-centers/{centerId}/inventory/tickets/{ticketId}")
    suspend fun putTicket(@Path("centerId") centerId: String, @Path("ticketId") ticketId: String, @Body ticket: MaintenanceTicketLocal): MaintenanceTicketLocal
}
