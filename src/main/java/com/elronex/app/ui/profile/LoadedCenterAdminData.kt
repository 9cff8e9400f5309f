/*
 * Holds a nullable center DTO with instructor, affiliated-site and trip counts.
 */
package com.elronex.app.ui.profile

import com.elronex.app.data.remote.dto.DiveCenterItemDto

internal data class LoadedCenterAdminData(
    val center: DiveCenterItemDto?,
    val instructors: Int,
    val affiliatedSites: Int,
    val trips: Int,
)
