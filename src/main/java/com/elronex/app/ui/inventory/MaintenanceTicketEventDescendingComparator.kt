package com.elronex.app.ui.inventory

import com.elronex.app.data.remote.dto.MaintenanceTicketEventLocal

// Orders ticket events newest first by their timestamp.
class MaintenanceTicketEventDescendingComparator : Comparator<MaintenanceTicketEventLocal> {
    /**
     * Arguments are swapped to reverse the natural order, so a later `at` sorts first.
     */
    override fun compare(first: MaintenanceTicketEventLocal, second: MaintenanceTicketEventLocal): Int =
        compareValues(second.at, first.at)
}
