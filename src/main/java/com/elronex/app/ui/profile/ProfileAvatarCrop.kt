/*
 * Shows a picked image inside a rounded square and lets the user pinch-zoom and drag it, with a
 * blue circle marking the avatar area. The image's pixel bounds load asynchronously, and an empty
 * circle stands in until both are positive. Gestures build on a remembered ScaleAndOffset that is
 * re-synced from the userScale and panOffset parameters. Each gesture step clamps the scale,
 * passes the new offset through ProfileAvatarCropMath.clampOffset and reports both through the
 * callbacks. Drawing reads only the parameters, so the image moves once the caller passes the
 * reported values back in.
 */
package com.elronex.app.ui.profile

import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlin.math.roundToInt

@Composable
fun ProfileAvatarCropEditor(
    imageUri: Uri,
    sizeDp: Dp,
    userScale: Float,
    onUserScaleChange: (Float) -> Unit,
    panOffset: Offset,
    onPanOffsetChange: (Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on imageUri, so a new image resets the bounds to zero and shows the placeholder until
    // its own bounds arrive.
    var iw by remember(imageUri) { mutableFloatStateOf(0f) }
    var ih by remember(imageUri) { mutableFloatStateOf(0f) }

    LaunchedEffect(imageUri) {
        val bounds = ProfileAvatarCropMath.readImageBounds(context, imageUri)
        iw = bounds.first
        ih = bounds.second
    }

    val density = LocalDensity.current
    val sidePx = with(density) { sizeDp.toPx() }
    val metrics = context.resources.displayMetrics

    // The gesture block restarts only when imageUri, iw, ih or sidePx change, so it would keep
    // stale parameter values; it reads this holder instead.
    val data = remember(imageUri) { ScaleAndOffset() }
    // The gesture lambda always calls the latest callbacks without restarting pointerInput.
    val onScale by rememberUpdatedState(onUserScaleChange)
    val onPan by rememberUpdatedState(onPanOffsetChange)

    LaunchedEffect(userScale, panOffset) {
        data.scale = userScale
        data.offset = panOffset
    }

    if (iw <= 0f || ih <= 0f) {
        Box(modifier = modifier.size(sizeDp).clip(CircleShape))
        return
    }

    val baseFill = ProfileAvatarCropMath.baseFillScale(iw, ih, sidePx)
    // Intrinsic size times base fill times user zoom: for example 1000 px × 0.3 × 2 gives 600 px,
    // which is 300 dp at density 2.
    val displayWidthPx = iw * baseFill * userScale
    val displayHeightPx = ih * baseFill * userScale
    val displayWidthDp = Dp(displayWidthPx / metrics.density)
    val displayHeightDp = Dp(displayHeightPx / metrics.density)

    Box(
        modifier = modifier
            .size(sizeDp)
            .clip(RoundedCornerShape(16.dp))
            .pointerInput(imageUri, iw, ih, sidePx) {
                detectTransformGestures { _, pan, zoom, _ ->
                    data.scale = (data.scale * zoom).coerceIn(0.6f, 8f)
                    data.offset = ProfileAvatarCropMath.clampOffset(
                        Offset(data.offset.x + pan.x, data.offset.y + pan.y),
                        iw,
                        ih,
                        sidePx,
                        data.scale,
                    )
                    onScale(data.scale)
                    onPan(data.offset)
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        AsyncImage(
            model = imageUri,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center)
                .size(displayWidthDp, displayHeightDp)
                .offset { IntOffset(panOffset.x.roundToInt(), panOffset.y.roundToInt()) },
            contentScale = ContentScale.Crop,
        )
        // Declared after the image, so the ring is drawn over it.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(sizeDp)
                .clip(CircleShape)
                .border(2.dp, Color(0xFF0A84FF), CircleShape),
        )
    }
}

/** Mutable pair for gesture accumulation without full recomposition. */
private class ScaleAndOffset {
    var scale = 1f
    var offset = Offset.Zero
}
