/*
 * Builds the profile and settings page in Jetpack Compose from a UserDto, the session view model
 * and preference flows read from graph.tokenStore. ProfileScreen derives role flags from role
 * strings and the ProfileEntity subtype, and those flags decide which sections appear: diver info
 * rows, the instructor mode switch, either dive center management or account links, and the
 * partner portal entry. Small helpers read loosely typed values out of the diver profile map and
 * turn codes into display text, while SectionTitle, GroupedCard and MenuRow give the sections a
 * shared layout. Most rows navigate through innerNav, password change goes through rootNav, and
 * logout and account deletion run as coroutines in the screen's scope, with deletion behind a
 * confirmation dialog whose state lives in remembered variables.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.main.logoutAndNotify
import com.elronex.app.ui.theme.LocalElroNexDarkTheme
import com.elronex.app.ui.theme.iosChromePageBackground
import com.elronex.app.ui.theme.iosGroupedCardColor
import com.elronex.app.util.absoluteMediaUrl
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Returns the value only if it is a String that is non-empty after trimming. A null map, missing
 * key, non-String value or whitespace-only text all give null, so callers can chain ?: fallbacks.
 * For example "  Cairo " becomes "Cairo", while "   " becomes null.
 */
private fun mapString(profile: Map<String, Any?>?, key: String): String? =
    (profile?.get(key) as? String)?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Keeps only the String elements of a List value, trims each and drops the ones left empty. A null
 * map, missing key or non-List value gives an empty list rather than null. For example listOf("
 * wreck ", 3, "", "reef") becomes ["wreck", "reef"].
 */
private fun mapStringList(profile: Map<String, Any?>?, key: String): List<String> =
    (profile?.get(key) as? List<*>)?.filterIsInstance<String>()?.mapNotNull { it.trim().takeIf(String::isNotEmpty) }
        ?: emptyList()

/**
 * Compares the trimmed, lowercased tag against six codes. Anything else falls through to the
 * English label, including the flow's initial value and regional tags: "es-MX" lowercases to
 * "es-mx", which matches no branch.
 */
@Composable
private fun languageSummary(tag: String): String {
    return when (tag.trim().lowercase()) {
        "es" -> stringResource(R.string.onboarding_language_es)
        "fr" -> stringResource(R.string.onboarding_language_fr)
        "ar" -> stringResource(R.string.onboarding_language_ar)
        "ru" -> stringResource(R.string.onboarding_language_ru)
        "de" -> stringResource(R.string.onboarding_language_de)
        "zh" -> stringResource(R.string.onboarding_language_zh)
        else -> stringResource(R.string.onboarding_language_en)
    }
}

/**
 * Uses the same matching as languageSummary. Only "dark" and "light" (any case, outer spaces
 * ignored) get their own labels, and every other value, including the flow's initial value, shows
 * the system-theme label.
 */
@Composable
private fun appearanceSummary(theme: String): String {
    return when (theme.trim().lowercase()) {
        "dark" -> stringResource(R.string.settings_theme_dark)
        "light" -> stringResource(R.string.settings_theme_light)
        else -> stringResource(R.string.settings_theme_system)
    }
}

/**
 * Every catalog code shown on this screen passes through here: certification level, agencies, dive
 * range and interests.
 */
private fun onboardingCatalogValue(code: String): String =
    DiveProfileCatalogLabels.englishCatalogValue(code)

/**
 * Turns a region code into a country name in displayLocale by using java.util.Locale.
 */
private fun countryNameFromCode(code: String, displayLocale: Locale): String {
    // Uppercasing with Locale.ROOT keeps the code independent of the device locale, whose case
    // rules can change some letters.
    val code2 = code.trim().uppercase(Locale.ROOT)
    // Input shorter than two characters is returned trimmed but not uppercased, so "x" comes back
    // as "x".
    if (code2.length < 2) return code.trim()
    // A Locale with an empty language and the code as its region lets getDisplayCountry localize
    // the name. For example "de" becomes "DE", and with an English display locale that is shown as
    // Germany.
    val loc = Locale("", code2)
    val name = loc.getDisplayCountry(displayLocale)
    // A blank name falls back to the uppercased code, so the country row is never empty.
    return name.ifBlank { code2 }
}

/**
 * Builds the label/value rows for the diving section from the DTO and its diverProfile map. A row
 * is added only when its source yields text, so the list can be empty, and then the caller hides
 * the whole section. The order in which rows are added here is the order in which they are
 * displayed.
 */
@Composable
private fun diverInfoRows(dto: UserDto): List<ProfileInfoRow> {
    val p = dto.diverProfile
    // The first locale of the current configuration decides the language of country names.
    // Locale.getDefault() is used when that entry is null.
    val displayLocale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
    val rows = mutableListOf<ProfileInfoRow>()
    // A non-blank top-level username wins, and the map's username is used only as the fallback.
    val username = dto.username?.trim()?.takeIf { it.isNotEmpty() } ?: mapString(p, "username")
    // Adds a single leading @: "diver42" becomes "@diver42", while "@diver42" is kept, so the
    // prefix is never doubled.
    if (!username.isNullOrEmpty()) rows += ProfileInfoRow(
        stringResource(R.string.onboarding_username),
        if (username.startsWith("@")) username else "@$username",
    )
    // City is read only from the profile map.
    mapString(p, "city")?.let { rows += ProfileInfoRow(stringResource(R.string.onboarding_city_optional), it) }
    // Country is read only from the DTO's countryCode and is shown as a localized name, not as the
    // raw code.
    dto.countryCode?.trim()?.takeIf { it.isNotEmpty() }?.let { code ->
        rows += ProfileInfoRow(stringResource(R.string.onboarding_country), countryNameFromCode(code, displayLocale))
    }
    (mapString(p, "certificationLevel") ?: dto.certificationLevel?.trim()?.takeIf { it.isNotEmpty() })?.let {
        // Certification level takes the map value first and the top-level field second, the same
        // rule the header card uses.
        rows += ProfileInfoRow(stringResource(R.string.onboarding_certification_level), onboardingCatalogValue(it))
    }
    // Agencies can come as a list under certifyingAgencies or as one comma-separated string under
    // certifyingAgency. The list wins whenever it has at least one non-blank entry.
    val agencies = mapStringList(p, "certifyingAgencies")
    // When the list is empty, the string is split on commas and each part is trimmed and filtered.
    // So " A, ,B " yields codes A and B, joined as "A, B" after the catalog lookup. A missing
    // string becomes an empty result through orEmpty.
    val agencyStr = when {
        agencies.isNotEmpty() -> agencies.joinToString(", ") { onboardingCatalogValue(it) }
        else -> mapString(p, "certifyingAgency")?.takeIf { it.isNotBlank() }?.split(',')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.joinToString(", ") { onboardingCatalogValue(it) }
            .orEmpty()
    }
    // The row is skipped when both sources give nothing. For example, with an empty list and the
    // string ",,", every split part is empty and the join is empty.
    if (agencyStr.isNotBlank()) {
        rows += ProfileInfoRow(stringResource(R.string.onboarding_agency), agencyStr)
    }
    // The approximate dive count is stored as a range code and displayed through the catalog.
    mapString(p, "totalDivesRange")?.takeIf { it.isNotBlank() }?.let {
        rows += ProfileInfoRow(stringResource(R.string.profile_approx_dives_label), onboardingCatalogValue(it))
    }
    // Interests are read only from the list form; an empty or missing list omits the row.
    val interests = mapStringList(p, "diveInterests")
    if (interests.isNotEmpty()) {
        rows += ProfileInfoRow(
            stringResource(R.string.profile_interests_optional_label),
            interests.joinToString(", ") { onboardingCatalogValue(it) },
        )
    }
    return rows
}

/**
 * Shared section heading. The caller passes the color, so the dark/light choice stays in
 * ProfileScreen.
 */
@Composable
private fun SectionTitle(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 4.dp, top = 8.dp, bottom = 8.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = color,
    )
}

/**
 * A full-width rounded card with zero elevation. The content is emitted inside the Card's column,
 * so rows and dividers stack vertically in call order.
 */
@Composable
private fun GroupedCard(color: Color, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = color),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        content()
    }
}

/**
 * A tappable settings row: leading icon, one-line title, optional one-line subtitle and trailing
 * chevron. The whole row is the click target. subtitleColor defaults to the title color at 70%
 * alpha unless the caller overrides it.
 */
@Composable
private fun MenuRow(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    titleColor: Color,
    iconColor: Color,
    chevronColor: Color,
    subtitle: String? = null,
    subtitleColor: Color = titleColor.copy(alpha = 0.7f),
) {
    // clickable is applied before padding, so the padded area is part of the touch target and the
    // ripple covers the full row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = iconColor, modifier = Modifier.size(21.dp))
        Spacer(Modifier.size(12.dp))
        // weight(1f) makes the title take the leftover width, which pushes the subtitle and
        // chevron to the end. A long title is cut with an ellipsis instead of pushing them off the
        // row.
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            color = titleColor,
        )
        // A blank subtitle counts as absent, so neither an empty text nor the extra spacer is laid
        // out.
        if (!subtitle.isNullOrBlank()) {
            Text(
                subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = subtitleColor,
                maxLines = 1,
            )
            Spacer(Modifier.size(6.dp))
        }
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            tint = chevronColor,
            modifier = Modifier.size(20.dp),
        )
    }
}

/**
 * Entry composable for the profile page. When dto is null, the header shows the profile_loading
 * string, the diver rows are empty and no avatar URL is built. showPartnerPortal lets the host
 * hide the partner portal entry, and onLoggedOut is handed to logoutAndNotify after logout or
 * account deletion.
 */
@Composable
fun ProfileScreen(
    graph: AppGraph,
    sessionVm: SessionViewModel,
    dto: UserDto?,
    innerNav: NavController,
    rootNav: NavController,
    showPartnerPortal: Boolean = true,
    onLoggedOut: () -> Unit,
) {
    // The role and subtype flags below read this entity, while the header and the info rows read
    // dto directly.
    val user = toProfileEntity(dto)
    val scope = rememberCoroutineScope()
    // remember keeps one repository across recompositions instead of building a new one each time.
    val repository = remember { AuthRepository(graph) }
    // Dialog state. The two inputs and the error are reset each time the dialog is opened from the
    // delete row. deleting disables both buttons and outside dismissal while the request runs.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var deleteConfirmInput by remember { mutableStateOf("") }
    var deleteCurrentPassword by remember { mutableStateOf("") }
    var deleteError by remember { mutableStateOf<String?>(null) }
    var deleting by remember { mutableStateOf(false) }
    // Holds its initial value until the LaunchedEffect below stores the root URL; the avatar URL
    // is recomputed when it changes.
    var apiRoot by remember { mutableStateOf("") }
    val preferDiverShell by sessionVm.preferDiverShell.collectAsState()
    // collectAsState on a Flow needs an initial value. Until the store emits, the language and
    // appearance rows show their fallback labels, English and system.
    val languageTag by graph.tokenStore.appLanguageTagFlow.collectAsState(initial = "")
    val appTheme by graph.tokenStore.appThemeFlow.collectAsState(initial = "")
    // Keyed on Unit, so the root URL is read once when the screen enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) { apiRoot = graph.tokenStore.getRootBaseUrl() }

    // The role is trimmed and uppercased, so " diver_pro " counts as DIVER_PRO. A missing role
    // becomes an empty string that matches none of the checks.
    val role = user.user?.role?.trim()?.uppercase().orEmpty()
    val isInstructorProfile = role == "INSTRUCTOR"
    // Either the role string or the Diver subtype alone marks a diver. That is enough to show the
    // diver links and the certification line.
    val isDiverProfile =
        role == "DIVER_BASIC" ||
            role == "DIVER_PRO" ||
            user is ProfileEntity.Diver
    // Needs a DiveCenter entity with a non-blank diveCenterId. When true, the center section
    // replaces the whole account section, so these users get no edit-profile row.
    val hasDiveCenterManagement =
        (user as? ProfileEntity.DiveCenter)?.diveCenterId?.isNotBlank() == true
    // Roles that may see the partner portal entry. INSTRUCTOR is also in isInstructorProfile, so
    // instructors get both the mode switch and the portal row.
    val isAdminProfile =
        role == "DIVE_CENTER_ADMIN" ||
            role == "SUPER_ADMIN" ||
            role == "SHOP_ADMIN" ||
            role == "INSTRUCTOR"
    // diverInfoRows reads string resources and LocalConfiguration, so it has to be called directly
    // during composition.
    val diverInfoRows = if (dto != null) diverInfoRows(dto) else emptyList()

    // The theme flag picks between two fixed palettes for the colors below. The accent, pro and
    // logout colors are the same in both themes.
    val dark = LocalElroNexDarkTheme.current
    val pageBg = iosChromePageBackground()
    val cardBg = iosGroupedCardColor()
    val sectionHeaderColor = if (dark) Color(0xFFA0A0A8) else Color(0x993C3C43)
    val labelPrimary = if (dark) Color.White else Color(0xFF111111)
    val labelSecondary = if (dark) Color(0xFF8E8E93) else Color(0x993C3C43)
    val separator = if (dark) Color(0x33FFFFFF) else Color(0x1A000000)
    val accentBlue = Color(0xFF0A84FF)
    val proOrange = Color(0xFFFF9F0A)
    val logoutRed = Color(0xFFFF453A)

    // Everything except the delete dialog lives in this scrolling column. The dialog is emitted
    // after it and opens as its own window.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(pageBg)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Text(
            text = stringResource(R.string.profile_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 12.dp),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.SemiBold,
            color = labelPrimary,
        )

        // Header card with the avatar, display name, role line, certification and email.
        GroupedCard(color = cardBg) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // clip comes before background and border, so both the fill and the loaded image
                // are cut to the circle.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(if (dark) Color(0xFF2C2C2E) else Color(0xFFE5E5EA), CircleShape)
                        .border(1.dp, separator, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // A blank avatar path skips absoluteMediaUrl and leaves an empty URL.
                    val rawAv = dto?.avatarUrl?.trim().orEmpty()
                    val avatarUrl = if (rawAv.isNotBlank()) absoluteMediaUrl(apiRoot, rawAv) else ""
                    // Only a result starting with http (any case) is loaded through Coil; anything
                    // else shows the person placeholder icon.
                    if (avatarUrl.startsWith("http", ignoreCase = true)) {
                        AsyncImage(model = avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize())
                    } else {
                        Icon(Icons.Default.Person, contentDescription = null, tint = labelSecondary, modifier = Modifier.size(34.dp))
                    }
                }
                Spacer(modifier = Modifier.size(14.dp))
                Column {
                    // The loading string appears only when dto itself is null.
                    Text(dto?.displayName() ?: stringResource(R.string.profile_loading), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold, color = labelPrimary)
                    // This label reads dto.role, not the entity role used for the flags. Only the
                    // two diver roles get a label; any other role shows none.
                    val roleCode = dto?.role?.trim()?.uppercase().orEmpty()
                    if (roleCode == "DIVER_PRO") {
                        Text(stringResource(R.string.profile_role_diver_pro), style = MaterialTheme.typography.bodyMedium, color = labelSecondary)
                    } else if (roleCode == "DIVER_BASIC") {
                        Text(stringResource(R.string.profile_role_diver_basic), style = MaterialTheme.typography.bodyMedium, color = labelSecondary)
                    }
                    // Prefers a non-blank profile map value over the top-level field, both trimmed,
                    // and is shown only for diver profiles. A blank result hides the line.
                    val cert = mapString(dto?.diverProfile, "certificationLevel")
                        ?: dto?.certificationLevel?.trim()?.takeIf { it.isNotEmpty() }
                    if (isDiverProfile) {
                        if (!cert.isNullOrBlank()) {
                            Text(onboardingCatalogValue(cert), style = MaterialTheme.typography.labelLarge, color = accentBlue)
                        }
                    }
                    // The email line is always laid out, as empty text when the DTO or its email
                    // is missing.
                    Text(dto?.email.orEmpty(), style = MaterialTheme.typography.bodyMedium, color = labelSecondary)
                }
            }
        }

        // The diving section appears only when at least one info row was built.
        if (diverInfoRows.isNotEmpty()) {
            SectionTitle(stringResource(R.string.profile_section_diving), sectionHeaderColor)
            GroupedCard(color = cardBg) {
                diverInfoRows.forEachIndexed { idx, row ->
                    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                        Text(row.label, style = MaterialTheme.typography.bodySmall, color = labelSecondary)
                        Text(row.value, style = MaterialTheme.typography.titleMedium, color = labelPrimary)
                    }
                    // Dividers go between rows only, never after the last one.
                    if (idx != diverInfoRows.lastIndex) {
                        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
                    }
                }
            }
        }

        // Instructor-only switch. It shows preferDiverShell from the session view model and writes
        // changes through setPreferDiverShell, so the toggle always reflects the stored value
        // rather than local state.
        if (isInstructorProfile) {
            SectionTitle(stringResource(R.string.profile_mode_section), sectionHeaderColor)
            GroupedCard(color = cardBg) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            stringResource(R.string.settings_use_diver_home_title),
                            style = MaterialTheme.typography.titleMedium,
                            color = labelPrimary,
                        )
                        Text(
                            stringResource(R.string.settings_use_diver_home_subtitle),
                            style = MaterialTheme.typography.bodySmall,
                            color = labelSecondary,
                        )
                    }
                    Switch(
                        checked = preferDiverShell,
                        onCheckedChange = { sessionVm.setPreferDiverShell(it) },
                    )
                }
            }
        }

        // Exactly one of the two sections below is shown: center management for dive center users,
        // account links for everyone else.
        if (hasDiveCenterManagement) {
            SectionTitle(stringResource(R.string.profile_center_management_section), sectionHeaderColor)
            GroupedCard(color = cardBg) {
                MenuRow(
                    Icons.Default.Inventory2,
                    stringResource(R.string.profile_open_dive_center_admin),
                    { innerNav.navigate("dive_center_admin_profile") },
                    labelPrimary,
                    accentBlue,
                    labelSecondary,
                )
            }
        } else {
            SectionTitle(stringResource(R.string.settings_account_section), sectionHeaderColor)
            GroupedCard(color = cardBg) {
                MenuRow(Icons.Default.Edit, stringResource(R.string.profile_edit_title), { innerNav.navigate("edit_profile") }, labelPrimary, accentBlue, labelSecondary)
                // The subscription, certifications, gear, statistics, bookings and achievements
                // rows exist only for divers. Each one is preceded by a divider, so the first sits
                // cleanly under the edit row.
                if (isDiverProfile) {
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
                    // The subscription row uses the pro color for both title and icon, unlike the
                    // other rows.
                    MenuRow(Icons.Default.Star, stringResource(R.string.screen_subscription), { innerNav.navigate("subscription") }, proOrange, proOrange, labelSecondary)
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
                    MenuRow(Icons.Default.Description, stringResource(R.string.screen_certifications), { innerNav.navigate("certifications") }, labelPrimary, accentBlue, labelSecondary)
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
                    MenuRow(Icons.Default.Inventory2, stringResource(R.string.screen_gear_profiles), { innerNav.navigate("gear_profiles") }, labelPrimary, accentBlue, labelSecondary)
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
                    MenuRow(Icons.Default.SwapVert, stringResource(R.string.screen_statistics), { innerNav.navigate("statistics") }, labelPrimary, accentBlue, labelSecondary)
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
                    MenuRow(Icons.Default.CalendarMonth, stringResource(R.string.screen_my_bookings), { innerNav.navigate("my_bookings") }, labelPrimary, accentBlue, labelSecondary)
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
                    MenuRow(Icons.Default.EmojiEvents, stringResource(R.string.screen_achievements), { innerNav.navigate("achievements") }, labelPrimary, accentBlue, labelSecondary)
                }
            }
        }

        // The settings rows are shown for every role.
        SectionTitle(stringResource(R.string.screen_settings), sectionHeaderColor)
        GroupedCard(color = cardBg) {
            MenuRow(Icons.Default.Notifications, stringResource(R.string.screen_notifications), { innerNav.navigate("notifications") }, labelPrimary, accentBlue, labelSecondary)
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            // The subtitle shows the current language from the token store flow and updates when
            // it emits.
            MenuRow(
                Icons.Default.Language,
                stringResource(R.string.profile_language_label),
                { innerNav.navigate("language_settings") },
                labelPrimary,
                accentBlue,
                labelSecondary,
                subtitle = languageSummary(languageTag),
                subtitleColor = labelSecondary,
            )
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            // The subtitle follows appThemeFlow in the same way as the language row.
            MenuRow(
                Icons.Default.Tune,
                stringResource(R.string.profile_appearance_label),
                { innerNav.navigate("appearance_settings") },
                labelPrimary,
                accentBlue,
                labelSecondary,
                subtitle = appearanceSummary(appTheme),
                subtitleColor = labelSecondary,
            )
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            MenuRow(Icons.Default.NotificationsActive, stringResource(R.string.screen_notification_settings), { innerNav.navigate("notification_settings") }, labelPrimary, accentBlue, labelSecondary)
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            MenuRow(Icons.Default.Lock, stringResource(R.string.screen_privacy_settings), { innerNav.navigate("privacy_settings") }, labelPrimary, accentBlue, labelSecondary)
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            MenuRow(Icons.Default.Settings, stringResource(R.string.screen_measurement_units), { innerNav.navigate("measurement_units") }, labelPrimary, accentBlue, labelSecondary)
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            MenuRow(Icons.Default.QuestionMark, stringResource(R.string.screen_help), { innerNav.navigate("help") }, labelPrimary, accentBlue, labelSecondary)
        }

        // Needs both an admin-type role and the host's showPartnerPortal flag.
        if (isAdminProfile && showPartnerPortal) {
            SectionTitle(stringResource(R.string.profile_center_management_section), sectionHeaderColor)
            GroupedCard(color = cardBg) {
                MenuRow(
                    Icons.Default.Settings,
                    stringResource(R.string.profile_open_partner_portal),
                    {
                        // Turns the diver-shell preference off before navigating home.
                        // launchSingleTop avoids stacking a second home entry when home is already
                        // on top.
                        sessionVm.setPreferDiverShell(false)
                        innerNav.navigate("home") { launchSingleTop = true }
                    },
                    labelPrimary,
                    accentBlue,
                    labelSecondary,
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        GroupedCard(color = cardBg) {
            // Password change navigates through rootNav, not innerNav like the other rows.
            MenuRow(Icons.Default.Lock, stringResource(R.string.profile_change_password), { rootNav.navigate("change_password") }, labelPrimary, accentBlue, labelSecondary)
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            MenuRow(
                Icons.Default.Lock,
                stringResource(R.string.profile_delete_account),
                {
                    // Clearing the fields here means a reopened dialog never shows the previous
                    // attempt's input or error.
                    deleteConfirmInput = ""
                    deleteCurrentPassword = ""
                    deleteError = null
                    showDeleteDialog = true
                },
                logoutRed,
                logoutRed,
                labelSecondary,
            )
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = separator)
            // logoutAndNotify suspends, so it runs in the screen's coroutine scope rather than in the click
            // handler.
            MenuRow(
                Icons.Default.ChevronRight,
                stringResource(R.string.profile_logout),
                { scope.launch { logoutAndNotify(sessionVm, onLoggedOut) } },
                logoutRed,
                logoutRed,
                labelSecondary,
            )
        }
    }

    // Shown whenever showDeleteDialog is true; it is drawn outside the scrolling column.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { if (!deleting) showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // Setting deleting first disables both buttons and blocks dismissal
                            // until finally runs. Clearing the old error makes a retry start
                            // without a stale message.
                            deleting = true
                            deleteError = null
                            try {
                                // The fixed word is sent rather than the typed text. The confirm
                                // button is enabled only when the input equals it after trimming
                                // and uppercasing, so " delete " enables it and "DELET" does not.
                                // A blank password is sent as null.
                                repository.deleteAccount(
                                    confirmation = "DELETE",
                                    currentPassword = deleteCurrentPassword.takeIf { it.isNotBlank() },
                                )
                                // The dialog closes before logoutAndNotify runs, so it never stays open
                                // over the logged-out state. On failure it stays open with the
                                // message, and finally always clears deleting so the buttons come
                                // back.
                                showDeleteDialog = false
                                logoutAndNotify(sessionVm, onLoggedOut)
                            } catch (e: Exception) {
                                // An exception without a message still shows fixed English text,
                                // so the error line is never blank.
                                deleteError = e.message ?: "Could not delete account"
                            } finally {
                                deleting = false
                            }
                        }
                    },
                    enabled = !deleting && deleteConfirmInput.trim().uppercase() == "DELETE",
                ) {
                    Text(stringResource(R.string.profile_delete_account))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteDialog = false },
                    enabled = !deleting,
                ) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            title = { Text(stringResource(R.string.profile_delete_account)) },
            text = {
                Column {
                    Text(stringResource(R.string.profile_delete_dialog_message), style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(12.dp))
                    // This field only gates the confirm button; its text is never passed to the
                    // repository.
                    OutlinedTextField(
                        value = deleteConfirmInput,
                        onValueChange = { deleteConfirmInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("DELETE") },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The input is masked on screen. If it is left blank, the request carries null
                    // for currentPassword.
                    OutlinedTextField(
                        value = deleteCurrentPassword,
                        onValueChange = { deleteCurrentPassword = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Current password") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // The error line appears below both fields, and only for a non-blank message.
                    deleteError?.takeIf { it.isNotBlank() }?.let { err ->
                        Spacer(Modifier.height(8.dp))
                        Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
        )
    }
}
