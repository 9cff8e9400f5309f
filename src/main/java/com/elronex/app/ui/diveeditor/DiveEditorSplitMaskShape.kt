/*
 * Clips content to a rectangle anchored at the left edge whose width follows the split ratio.
 */
package com.elronex.app.ui.diveeditor

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import kotlin.math.max

internal data class DiveEditorSplitMaskShape(private val splitDragRatio: Float) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val minWidth = with(density) { 8.dp.toPx() }
        // The clip takes the ratio's share of the width but at least 8 dp, never more than the
        // full width, and at least 1 px; a ratio of 0.5 on 400 px gives 200 px.
        val resolvedWidth = max(minWidth, size.width * splitDragRatio.coerceIn(0f, 1f)).coerceAtMost(size.width).coerceAtLeast(1f)
        return Outline.Rectangle(Rect(0f, 0f, resolvedWidth, size.height))
    }
}
