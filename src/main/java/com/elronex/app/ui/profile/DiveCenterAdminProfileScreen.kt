/*
 * Shows the profile screen for a dive center administrator: it loads the center tied to the
 * signed-in user, counts that center's instructors, affiliated sites and trips, and lays the
 * results out as grouped cards with navigation rows. The route composable keeps loading, error,
 * center and the three counts in remembered state. A LaunchedEffect keyed on the user's center id
 * refills that state, and the Scaffold body picks a spinner, an error panel with a back button, or
 * the scrolling profile from it. The smaller composables below draw cards, section labels,
 * navigation rows, stat lines and contact lines, and formatCurrency turns an amount into display
 * text.
 */
package com.elronex.app.ui.profile

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AdminAffiliatedSitesRepository
import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.data.repository.TripsRepository
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.IosSystemYellow
import com.elronex.app.ui.theme.SfSeparatorLight
import com.elronex.app.ui.theme.iosAccentLinkColor
import com.elronex.app.ui.theme.iosGroupedCardColor
import com.elronex.app.ui.theme.iosGroupedFormPageBackground
import com.elronex.app.ui.theme.iosSecondaryMutedTextColor

import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CancellationException

/**
 * Results reach the UI only through the remembered states below. The three counts are passed as
 * State objects to the section builders, so those sections read whatever value the last successful
 * load wrote.
 */
@Composable
fun DiveCenterAdminProfileRoute(
    graph: AppGraph,
    innerNav: NavController,
    sessionVm: SessionViewModel,
) {
    val user by sessionVm.user.collectAsState()
    // Loading starts true, so the first frame shows the spinner instead of the error panel before
    // the effect has run.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val center = remember { mutableStateOf<DiveCenterItemDto?>(null) }
    // The counts start at 0 and are not reset when a reload starts. If a reload fails, the
    // previous counts stay in place.
    val instructorsCount = remember { mutableStateOf(0) }
    val affiliatedSitesCount = remember { mutableStateOf(0) }
    val tripsCount = remember { mutableStateOf(0) }

    // Keyed on the center id alone, so the load reruns, and the earlier run is cancelled, only
    // when that id changes. Other changes to the user do not restart it.
    LaunchedEffect(user?.diveCenterId) {
        // The id is trimmed before both the blank check and every repository call. For example, "
        // c1 " is sent as "c1", and "  " counts as no center.
        val id = user?.diveCenterId?.trim()
        if (id.isNullOrBlank()) {
            loading.value = false
            // The text comes from application resources because stringResource is composable and
            // cannot be called inside this coroutine.
            error.value = graph.application.getString(R.string.dive_center_admin_no_center)
            // Clearing the center makes the error branch's condition (error set and no center)
            // hold.
            center.value = null
            return@LaunchedEffect
        }
        loading.value = true
        error.value = null
        // The calls run one after another, so the total wait is the sum of all four. A throw from
        // the center, instructors or sites call skips the rest and goes to onFailure.
        runCatching {
            val repo = TripsRepository(graph)
            val c = repo.getDiveCenter(id)
            val inst = repo.listInstructors(id)
            val sites = AdminAffiliatedSitesRepository(graph).getCenterSites(id)
            // A failure while loading trips only empties the trip count; a cancellation ends the load.
            val trips = runCatching { TripsRepository(graph).listTrips(id) }
                .getOrElse { if (it is CancellationException) throw it else emptyList() }
            // Only the list sizes are kept. The fetched lists themselves are dropped here.
            LoadedCenterAdminData(c, inst.size, sites.size, trips.size)
        }.onSuccess { data ->
            center.value = data.center
            // The counts are stored even when the center came back null, although in that case the
            // error panel hides them.
            instructorsCount.value = data.instructors
            affiliatedSitesCount.value = data.affiliatedSites
            tripsCount.value = data.trips
            loading.value = false
            // getDiveCenter can yield null without throwing. Turning that into an error is what
            // routes the screen to the error panel rather than to nothing.
            if (data.center == null) {
                error.value = graph.application.getString(R.string.dive_center_admin_not_found)
            }
        }.onFailure {
            // A cancelled load (the center id changed) leaves the state to the run that replaced it.
            if (it is CancellationException) throw it
            loading.value = false
            // The exception's own message is shown as is when it has one; the generic text is used
            // only when the message is null.
            error.value = it.message ?: graph.application.getString(R.string.common_error)
        }
    }

    // Computed once, then shared by the Scaffold, the top bar and each branch's background, so all
    // of them match.
    val bg = iosGroupedFormPageBackground()

    Scaffold(
        containerColor = bg,
        topBar = {
            DiveCenterAdminTopBar(bg, innerNav)
        },
    ) { padding ->
        when {
            // Branch order matters: loading wins even when a center from an earlier load is still
            // held. If a reload fails while an old center is present, error is set but center is
            // not null, so the old profile keeps showing and the error text is not displayed.
            loading.value -> {
                Column(
                    Modifier
                        .fillMaxSize()
                        .background(bg)
                        .padding(padding),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = iosAccentLinkColor())
                }
            }
            // The error panel appears only when no center is held, so an error never replaces
            // content that is already loaded.
            error.value != null && center.value == null -> {
                Column(
                    Modifier
                        .fillMaxSize()
                        .background(bg)
                        .padding(padding)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        error.value.orEmpty(),
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(12.dp))
                    // Popping the inner NavController returns to whatever screen opened this one.
                    Button(onClick = { innerNav.popBackStack() }) {
                        Text(stringResource(R.string.common_back))
                    }
                }
            }
            center.value != null -> {
                // The branch condition has just confirmed center.value is non-null.
                val dto = center.value!!
                val dark = isSystemInDarkTheme()
                // Under the dark system theme, primary text is forced to white rather than taken
                // from the theme's onSurface colour.
                val textPrimary = if (dark) Color.White else MaterialTheme.colorScheme.onSurface
                val textMuted = iosSecondaryMutedTextColor()

                // The Scaffold padding is applied before verticalScroll, so the viewport sits
                // inside the bars. The screen padding comes after the scroll, so it is part of the
                // scrolled content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(bg)
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = IosDesign.screenPadding, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(IosDesign.sectionSpacing),
                    horizontalAlignment = Alignment.Start,
                ) {
                    IosGroupedCard { DiveCenterAdminHeader(dto, textPrimary, textMuted) }

                    IosFormSectionLabel(stringResource(R.string.dive_center_admin_contact_section), textPrimary, textMuted)
                    IosGroupedCard { DiveCenterAdminContact(dto, textPrimary, textMuted) }

                    IosFormSectionLabel(stringResource(R.string.dive_center_admin_stats_section), textPrimary, textMuted)
                    IosGroupedCard {
                        // DiveCenterStatsSection returns a composable, and the trailing
                        // parentheses invoke it here. The count State objects are handed over
                        // unread.
                        DiveCenterStatsSection(dto, textPrimary, textMuted, instructorsCount, affiliatedSitesCount, tripsCount)()
                    }

                    IosFormSectionLabel(stringResource(R.string.dive_center_admin_section_instructors), textPrimary, textMuted)
                    IosGroupedCard { DiveCenterInstructorsRow(textPrimary, textMuted, innerNav, dto, instructorsCount)() }

                    IosFormSectionLabel(stringResource(R.string.dive_center_admin_section_affiliated_sites), textPrimary, textMuted)
                    IosGroupedCard { DiveCenterSitesRow(textPrimary, textMuted, innerNav, affiliatedSitesCount)() }

                    IosFormSectionLabel(stringResource(R.string.dive_center_admin_section_tools), textPrimary, textMuted)
                    IosGroupedCard {
                        // The context is read during composition because LocalContext cannot be
                        // read inside the onClick lambda, which is not composable.
                        val context = LocalContext.current
                        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                            DiveCenterAdminNavRows(innerNav, dto, sessionVm, textPrimary, textMuted)()
                            HorizontalDivider(color = SfSeparatorLight)
                            // The route embeds the center's id, e.g. an id of "c1" navigates to
                            // "center_trips/c1".
                            IosNavRow(
                                icon = Icons.Default.EventAvailable,
                                title = stringResource(R.string.admin_bookings_open_center_trips),
                                onPage = textPrimary,
                                muted = iosAccentLinkColor(),
                                onClick = { innerNav.navigate("center_trips/${dto.id}") },
                            )
                            HorizontalDivider(color = SfSeparatorLight)
                            IosNavRow(
                                icon = Icons.Default.Public,
                                title = stringResource(R.string.explore_show_on_map),
                                onPage = textPrimary,
                                muted = textMuted,
                                onClick = {
                                    val currentUser = sessionVm.user.value
                                    context.startActivity(
                                        DiveCenterMapActivity.explicitIntent(
                                            context = context,
                                            userId = currentUser?.id,
                                            userDiveCenterId = currentUser?.diveCenterId,
                                            userRole = currentUser?.role,
                                            bpSharedToken = sessionVm.getJwtToken(),
                                        ).apply {
                                            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed
                                            // even when the context is not an Activity.
                                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        },
                                    )
                                },
                            )
                        }
                    }
                    // Adds trailing space below the last card, on top of the column's vertical
                    // padding.
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Draws a full-width themed card with 16dp of inner padding. Its children stack with no gap, so
 * callers insert their own dividers between rows.
 */
@Composable
internal fun IosGroupedCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = IosDesign.cardCorner,
        colors = CardDefaults.cardColors(containerColor = iosGroupedCardColor()),
        elevation = CardDefaults.cardElevation(defaultElevation = IosDesign.cardElevation),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            content()
        }
    }
}

/**
 * Draws the semi-bold, muted heading placed above each card, nudged slightly inward so it lines up
 * with the card's content.
 */
@Composable
private fun IosFormSectionLabel(
    text: String,
    textPrimary: Color,
    textMuted: Color,
) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        color = textMuted,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 2.dp),
    )
}

/**
 * The whole row is the click target. Both icons have a null content description, so the title is
 * the only text this row exposes to accessibility services.
 */
@Composable
internal fun IosNavRow(
    icon: ImageVector,
    title: String,
    onPage: Color,
    muted: Color,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = muted,
            modifier = Modifier.size(22.dp),
        )
        Spacer(Modifier.size(12.dp))
        // weight(1f) gives the title all the width left over, keeping the chevron at the right
        // edge. A long title is cut to one line with an ellipsis instead of pushing the chevron
        // out.
        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            color = onPage,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The chevron reuses the row's muted tint at half opacity, so it always looks fainter than
        // the leading icon.
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = null,
            tint = muted.copy(alpha = 0.5f),
            modifier = Modifier.size(20.dp),
        )
    }
}

/**
 * Puts the optional icon and the label on the left and the value on the right. SpaceBetween pushes
 * the two groups to opposite edges.
 */
@Composable
internal fun DiveCenterStatLine(
    label: String,
    value: String,
    onPage: Color,
    muted: Color,
    leadingIcon: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When leadingIcon is null, nothing is drawn and the label starts at the left edge.
            leadingIcon?.invoke()
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
                color = onPage,
                maxLines = 2,
            )
        }
        Text(
            text = value,
            style = MaterialTheme.typography.bodyLarge,
            color = onPage,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Draws one contact detail as an icon followed by text that wraps freely across lines.
 */
@Composable
internal fun DiveCenterContactLine(
    icon: ImageVector,
    text: String,
    textPrimary: Color,
    textMuted: Color,
) {
    // Top alignment keeps the icon level with the first line of text when an address or similar
    // text wraps to several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = textMuted,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(10.dp))
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            color = textPrimary,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Formats with the currency formatter for the device's default locale, e.g. 12.5 gives "$12.50"
 * under Locale.US. If building or applying that formatter throws, it falls back to a dollar sign
 * and two decimals in US format, so 3.14159 becomes "$3.14".
 */
internal fun formatCurrency(amount: Double): String {
    return runCatching {
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        format.format(amount)
    }.getOrElse {
        "$" + String.format(Locale.US, "%.2f", amount)
    }
}
