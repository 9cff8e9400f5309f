/*
 * Draws a bottom tab bar as a horizontally scrolling row of fixed-width slots, each with an icon
 * and a label of up to two lines, over a translucent background that depends on the theme.
 * elroNexTabSlotWidth sizes the slots from the screen width and the tab count.
 * ElroNexIosScrollTabBar sorts the tabs by their own index field and highlights the tab whose
 * index equals selectedIndex. It also animates the row so that this tab scrolls to the start.
 * Selection is both read and reported by tab index, never by row position.
 * elroNexIosScrollTabBarBottomInset sums the heights of the bar's top strip, row and bottom
 * navigation-bar spacer.
 */
package com.elronex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import com.elronex.app.ui.theme.LocalElroNexDarkTheme
import kotlin.math.min

private val ElroNexPrimary = Color(0xFF0080CC)

/**
 * Takes the screen width, subtracts slotEdgePadding on both sides and slotInterItem between n
 * slots, divides by n, and clamps the result to slotMin..slotMax. With at most four items, n is
 * the item count raised to at least 2; with five or more, n is 3, so wide lists are sized as if
 * three slots shared the screen and the rest scroll. For example, 1 item gives n = 2, so a lone
 * tab gets half the width. 4 items on a 360dp screen give (360 − 2·slotEdgePadding −
 * 3·slotInterItem) / 4 before clamping.
 */
fun elroNexTabSlotWidth(screenWidthDp: Int, itemCount: Int): Dp {
    val n = when {
        itemCount <= 4 -> min(itemCount, 4).coerceAtLeast(2)
        else -> 3
    }
    val width = screenWidthDp.dp -
        ElroNexCarouselTabBarTokens.slotEdgePadding * 2 -
        ElroNexCarouselTabBarTokens.slotInterItem * (n - 1)
    // The clamp can override the fit: above slotMax the slots leave spare width, and below slotMin
    // they overflow and the row scrolls.
    return (width / n).coerceIn(ElroNexCarouselTabBarTokens.slotMin, ElroNexCarouselTabBarTokens.slotMax)
}

/**
 * Sums the top gradient strip, the tab row height and the navigation bar's bottom inset, which is
 * the same inset read for the spacer at the bar's bottom.
 */
@Composable
fun elroNexIosScrollTabBarBottomInset(): Dp {
    val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    return ElroNexCarouselTabBarTokens.hairline +
        ElroNexCarouselTabBarTokens.rowHeight +
        bottom
}

@Composable
fun ElroNexIosScrollTabBar(
    items: List<ElroNexScrollTabItem>,
    selectedIndex: Int,
    onSelectIndex: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no tabs nothing is drawn, so the slot width and scroll target are never computed for an
    // empty list.
    if (items.isEmpty()) return

    val config = LocalConfiguration.current
    // Recomputed only when the tab count or the screen width changes, for example on rotation.
    val slotWidth = remember(items.size, config.screenWidthDp) {
        elroNexTabSlotWidth(config.screenWidthDp, items.size)
    }
    val listState = rememberLazyListState()
    val appShellDark = LocalElroNexDarkTheme.current
    val chromeGlassBase = if (appShellDark) {
        MaterialTheme.colorScheme.surface.copy(alpha = 0.92f)
    } else {
        Color(0xE6FFFFFF)
    }

    // Slots follow each tab's index field rather than list order, and the sort is redone only when
    // the items list changes.
    val sortedTabs = remember(items) { items.sortedBy { it.index } }

    // Gives the row position of the selected tab in sorted order, falling back to the first slot
    // when no tab carries selectedIndex. For example, tabs with indices 0, 2 and 5 and
    // selectedIndex 5 give position 2.
    val targetIdx = sortedTabs.indexOfFirst { it.index == selectedIndex }.let { if (it < 0) 0 else it }
    // Runs on first composition and again whenever the selection or the tab count changes,
    // animating the target slot to the start of the row.
    LaunchedEffect(selectedIndex, items.size) {
        listState.animateScrollToItem(targetIdx)
    }

    // The Surface is transparent and only carries the shadow, which is darker in the dark theme;
    // the visible fill comes from the Column's background.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 18.dp,
                shape = RoundedCornerShape(0.dp),
                ambientColor = Color.Black.copy(alpha = if (appShellDark) 0.45f else 0.12f),
                spotColor = Color.Black.copy(alpha = if (appShellDark) 0.45f else 0.12f)
            ),
        color = Color.Transparent
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(chromeGlassBase)
        ) {
            // Top edge: a subtle blue gradient
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ElroNexCarouselTabBarTokens.hairline)
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                ElroNexPrimary.copy(alpha = if (appShellDark) 0.22f else 0.14f),
                                ElroNexPrimary.copy(alpha = 0.04f)
                            )
                        )
                    )
            )
            // Separates the gradient strip from the row, with higher contrast in the dark theme.
            HorizontalDivider(
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = if (appShellDark) 0.35f else 0.12f)
            )
            // The row height equals the slot height, so each slot fills the row vertically, and
            // slots are spaced by itemSpacing inside the horizontal content padding.
            LazyRow(
                state = listState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ElroNexCarouselTabBarTokens.rowHeight),
                contentPadding = PaddingValues(horizontal = ElroNexCarouselTabBarTokens.rowHorizontalPadding),
                horizontalArrangement = Arrangement.spacedBy(ElroNexCarouselTabBarTokens.itemSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                itemsIndexed(sortedTabs) { _, tab ->
                    val selected = selectedIndex == tab.index
                    val contentColor = when {
                        selected -> ElroNexPrimary
                        else -> MaterialTheme.colorScheme.onSurface.copy(
                            alpha = if (appShellDark) 0.58f else 0.48f
                        )
                    }
                    val iconTint = when {
                        selected -> ElroNexPrimary
                        else -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.42f)
                    }
                    // Unselected slots get a fully transparent brush, so every slot goes through
                    // the same background call.
                    val chipGlassBrush = if (selected) {
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.White.copy(alpha = if (appShellDark) 0.08f else 0.22f),
                                ElroNexPrimary.copy(alpha = if (appShellDark) 0.22f else 0.14f)
                            )
                        )
                    } else {
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color.Transparent)
                        )
                    }
                    // Modifier order matters here. clip comes before clickable, so the press
                    // ripple stays inside the rounded shape. padding comes after clickable, so the
                    // whole slot, padding included, is the touch target. A tap reports tab.index
                    // rather than the row position.
                    Column(
                        modifier = Modifier
                            .width(slotWidth)
                            .height(ElroNexCarouselTabBarTokens.rowHeight)
                            .clip(RoundedCornerShape(ElroNexCarouselTabBarTokens.selectionCorner))
                            .background(chipGlassBrush, RoundedCornerShape(ElroNexCarouselTabBarTokens.selectionCorner))
                            .then(
                                if (selected) {
                                    // The border is only added to the selected slot; other slots
                                    // get the empty Modifier and keep the same layout.
                                    Modifier.border(
                                        width = 1.dp,
                                        color = ElroNexPrimary.copy(alpha = 0.38f),
                                        shape = RoundedCornerShape(
                                            ElroNexCarouselTabBarTokens.selectionCorner
                                        )
                                    )
                                } else {
                                    Modifier
                                }
                            )
                            .clickable { onSelectIndex(tab.index) }
                            .padding(
                                horizontal = ElroNexCarouselTabBarTokens.selectionPaddingH,
                                vertical = ElroNexCarouselTabBarTokens.selectionPaddingV
                            ),
                        verticalArrangement = Arrangement.spacedBy(ElroNexCarouselTabBarTokens.iconLabelSpacing),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The unselected icon tint is a fixed onSurface alpha, apart from the
                        // label colour, which varies with the theme.
                        Icon(
                            imageVector = tab.icon,
                            contentDescription = tab.label,
                            modifier = Modifier.size(ElroNexCarouselTabBarTokens.iconSquare),
                            tint = iconTint
                        )
                        // Labels that need more than two lines at 10sp are cut with an ellipsis,
                        // and the selected tab's label is drawn semibold.
                        Text(
                            text = tab.label,
                            color = contentColor,
                            fontSize = 10.sp,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            }
            // Paints the glass color under the navigation bar so the bar seems to extend to the
            // bottom edge. This matches the inset used in elroNexIosScrollTabBarBottomInset.
            val bottomSafe = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            // When the navigation bar reports no bottom inset, this spacer has zero height and the
            // bar ends at the row.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomSafe)
                    .background(chromeGlassBase)
            )
        }
    }
}
