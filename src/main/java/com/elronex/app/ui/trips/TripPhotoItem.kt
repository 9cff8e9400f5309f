/*
 * Draws one fixed-size image cell for a lazy list. The cell looks up the stored path by index and
 * joins it with the image root from the current trip detail state before Coil loads it.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.elronex.app.util.absoluteMediaUrl

/** Lazy list item showing one trip image, resolved against the image API root. */
internal class TripPhotoItem(
    private val items: List<String>,
    private val state: State<TripDetailUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The caller's item count must match this list, or indexing throws.
        val url = items[index]
        AsyncImage(
            model = absoluteMediaUrl(state.value.imageApiRoot, url),
            contentDescription = null,
            modifier = Modifier.width(168.dp).height(112.dp),
            contentScale = ContentScale.Crop,
        )
    }
}
