/*
 * Finds the dive site nearest to a latitude and longitude by handing the lookup to the explore
 * repository.
 */
package com.elronex.app.ui.logbook

import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.remote.dto.ExploreDiveSite

/**
 * Passes lat and lon through unchanged, and any null result comes straight from the repository.
 */
internal suspend fun nearestDiveSiteLookup(
    repository: ExploreRepository,
    lat: Double,
    lon: Double,
): ExploreDiveSite? = repository.findNearestDiveSiteToCoordinates(lat, lon)
