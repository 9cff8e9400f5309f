package com.elronex.app.ui.main

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** One tab of ElroNexIosScrollTabBar; index is the value the shell's `when` renders for it. */
data class ElroNexScrollTabItem(val index: Int, val icon: ImageVector, val label: String)

/** Sizes of the scrolling tab bar; the slot maths and the row use the same padding and gaps. */
object ElroNexCarouselTabBarTokens {
    val slotEdgePadding = 8.dp
    val slotInterItem = 4.dp
    val slotMin = 72.dp
    val slotMax = 120.dp
    val hairline = 1.dp
    val rowHeight = 58.dp
    val rowHorizontalPadding = slotEdgePadding
    val itemSpacing = slotInterItem
    val selectionCorner = 14.dp
    val selectionPaddingH = 6.dp
    val selectionPaddingV = 4.dp
    val iconLabelSpacing = 2.dp
    val iconSquare = 22.dp
}
