/*
 * Shows a dive center's photos as a horizontally scrolling row of fixed-size cropped images, each
 * loaded asynchronously from a URL built from the current state's imageApiRoot and the photo
 * string.
 */
package com.elronex.app.ui.centers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.elronex.app.util.absoluteMediaUrl

internal class PhotoRow(
    private val photos: List<String>,
    private val state: State<DiveCenterPublicUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each photo string doubles as its item key, so the list must hold no duplicates:
            // LazyRow rejects repeated keys, and stable keys keep loaded images tied to their
            // photo when the list changes.
            items(photos, key = { it }) { url ->
                AsyncImage(
                    model = absoluteMediaUrl(state.value.imageApiRoot, url),
                    contentDescription = null,
                    modifier = Modifier.width(280.dp).height(180.dp),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}
