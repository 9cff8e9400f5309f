/*
 * Tap handler that sends the inner NavController to the detail route built from its trip's id.
 */
package com.elronex.app.ui.trips

import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.ui.navigation.InnerRoutes

/** Stable tap action that opens the trip detail. */
internal class TripOpenAction(
    private val innerNav: NavController,
    private val trip: TripListItemDto,
) : () -> Unit {
    override fun invoke() {
        innerNav.navigate(InnerRoutes.tripDetail(trip.id))
    }
}
