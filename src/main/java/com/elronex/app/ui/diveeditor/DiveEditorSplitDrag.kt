/*
 * Turns horizontal drags into a split ratio clamped to 0..1 and reports every new value.
 */
package com.elronex.app.ui.diveeditor

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectSplitDrag(
    onSplitRatio: (Float) -> Unit,
) {
    // The ratio carries across callbacks: the start sets it from the touch point, and each drag
    // adds dragAmount divided by width, so a 50 px drag on 200 px moves 0.25 to 0.5.
    var nextRatio = 0f
    // The width is kept at least 1 so the division never divides by zero.
    detectHorizontalDragGestures(
        onDragStart = { offset ->
            val width = size.width.toFloat().coerceAtLeast(1f)
            nextRatio = (offset.x / width).coerceIn(0f, 1f)
            onSplitRatio(nextRatio)
        },
        onHorizontalDrag = { _, dragAmount ->
            val width = size.width.toFloat().coerceAtLeast(1f)
            nextRatio = (nextRatio + (dragAmount / width)).coerceIn(0f, 1f)
            onSplitRatio(nextRatio)
        },
    )
}
