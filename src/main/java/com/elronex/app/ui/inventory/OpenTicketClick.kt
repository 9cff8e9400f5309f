/*
 * Zero-argument click handler that passes the ticket's own id, not its item id, to onOpenTicket
 * whenever invoked.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

internal class OpenTicketClick(
    private val onOpenTicket: (String) -> Unit,
    private val ticket: MaintenanceTicketLocal
) : () -> Unit {

    override fun invoke() = onOpenTicket(ticket.id)
}
