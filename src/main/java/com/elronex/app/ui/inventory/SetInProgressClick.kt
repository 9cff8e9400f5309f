/*
 * Zero-argument click handler that passes the ticket's id to onSetInProgress each time it is
 * invoked.
 */
package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.MaintenanceTicketLocal

internal class SetInProgressClick(
    private val onSetInProgress: (String) -> Unit,
    private val ticket: MaintenanceTicketLocal
) : () -> Unit {

    override fun invoke() = onSetInProgress(ticket.id)
}
