package com.elronex.app.data.remote.dto

/**
 * A piece of the centre's inventory: from the centre's inventory endpoints when the user has a dive centre, else
 * kept on the device (INVENTORY_ITEMS_JSON).
 */
data class InventoryItemLocal(
    val id: String = "",
    val name: String = "",
    val category: String = "",
    /** available, issued or maintenance. */
    val status: String = "available",
    /** good or needs_service. */
    val condition: String = "good",
    val size: String? = null,
    val location: String? = null,
    val notes: String? = null,
    val issuedToName: String? = null,
    /** ISO yyyy-MM-dd. */
    val dueAt: String? = null,
    val checkoutNotes: String? = null,
    val checkoutHandedOffBy: String? = null,
    /** ISO instant. */
    val createdAt: String = "",
)

/** A maintenance ticket on an item (INVENTORY_TICKETS_JSON or the centre's endpoints). */
data class MaintenanceTicketLocal(
    val id: String = "",
    val itemId: String = "",
    val title: String = "",
    val description: String? = null,
    /** low, medium or high. */
    val priority: String = "medium",
    /** open, in_progress or completed. */
    val status: String = "open",
    /** ISO instant. */
    val createdAt: String = "",
    val checklist: List<String> = emptyList(),
    val signedBy: String? = null,
    val events: List<MaintenanceTicketEventLocal> = emptyList(),
)

/** One step of a ticket's timeline. */
data class MaintenanceTicketEventLocal(
    /** ISO instant. */
    val at: String = "",
    /** opened, started or completed. */
    val type: String = "",
    val note: String? = null,
)
