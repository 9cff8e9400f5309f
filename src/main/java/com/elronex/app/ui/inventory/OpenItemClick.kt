/*
 * Zero-argument click handler that, when invoked, passes the ticket's item id, not its id, to
 * onOpenItem.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

internal class OpenItemClick(
    private val onOpenItem: (String) -> Unit,
    private val ticket: MaintenanceTicketLocal
) : () -> Unit {

    override fun invoke() = onOpenItem(ticket.itemId)
}
