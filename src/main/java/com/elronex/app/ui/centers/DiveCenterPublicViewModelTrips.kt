/*
 * Loads this center's trips, keeping only dive_center organized ones.
 */
package com.elronex.app.ui.centers

import com.elronex.app.data.remote.dto.TripListItemDto

/**
 * Any failure yields an empty list.
 */
internal suspend fun DiveCenterPublicViewModel.loadDiveCenterTrips(): List<TripListItemDto> =
    runCatching {
        tripsRepo.listTrips(centerId)
            .filter { (it.organizerType ?: "").equals("dive_center", ignoreCase = true) }
    }.getOrElse { emptyList() }
