/*
 * Builds the row lambda for a lazy instructor list, pairing each indexed instructor with the
 * state's image root and a click handler.
 */
package com.elronex.app.ui.centers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.DiveCenterInstructorDto

/**
 * Reading state.value inside the row means an imageApiRoot change recomposes rows but keeps
 * handlers.
 */
internal fun InstructorItemContent(
    items: List<DiveCenterInstructorDto>,
    innerNav: NavController,
    centerId: String,
    state: State<DiveCenterPublicUiState>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val ins = items[index]
    val root = state.value.imageApiRoot
    val onClick = remember(innerNav, ins, centerId) { InstructorClick(innerNav, ins, centerId) }
    InstructorRow(ins, root, onClick)
}
