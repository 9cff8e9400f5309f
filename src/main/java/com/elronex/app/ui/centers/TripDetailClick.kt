/*
 * Click handler that opens the detail screen for one trip, navigating to the route InnerRoutes
 * builds from the trip's id.
 */
package com.elronex.app.ui.centers

import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.TripListItemDto
import com.elronex.app.ui.navigation.InnerRoutes

internal class TripDetailClick(
    private val controller: NavController,
    private val trip: TripListItemDto,
) : () -> Unit {
    override fun invoke() {
        controller.navigate(InnerRoutes.tripDetail(trip.id))
    }
}
