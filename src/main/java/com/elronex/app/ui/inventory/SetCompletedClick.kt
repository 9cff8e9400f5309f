/*
 * Zero-argument click handler that passes the ticket's id to onSetCompleted each time it is
 * invoked.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

internal class SetCompletedClick(
    private val onSetCompleted: (String) -> Unit,
    private val ticket: MaintenanceTicketLocal
) : () -> Unit {

    override fun invoke() = onSetCompleted(ticket.id)
}
