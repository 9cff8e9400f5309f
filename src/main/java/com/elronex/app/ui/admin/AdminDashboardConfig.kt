package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.ui.theme.IosDesign

// The admin dashboard map (UserDto.adminDashboard), shared with the iOS app: "quick" and "cal" show the home
// blocks, "sectionOrderIos" orders them, "quickActionTargets" lists the quick actions, "tabOrder" and "hiddenTabs"
// shape the partner tab bar.

internal val ElroNexBlue get() = IosDesign.Explore.filterActiveBlue

data class AdminIosHomeConfig(val quickActionTargets: List<String>)

private fun Map<String, Any?>.strings(key: String): List<String>? = (this[key] as? List<*>)?.map { it.toString() }

internal fun adminIosHomeConfig(adminMap: Map<String, Any?>) =
    AdminIosHomeConfig(adminMap.strings("quickActionTargets") ?: listOf("instructors", "services"))

/** The home blocks in their saved order: "quick" (quick actions) and "cal" (calendar). */
internal fun iosBlockOrderKeys(adminMap: Map<String, Any?>): List<String> {
    val saved = adminMap.strings("sectionOrderIos").orEmpty().filter { it == "quick" || it == "cal" }.distinct()
    return saved + listOf("quick", "cal").filter { it !in saved }
}

@Suppress("UNUSED_PARAMETER")
internal fun patchSectionOrderIosFromQuickCal(order: List<String>, map: MutableMap<String, Any?>, user: UserDto) {
    map["sectionOrderIos"] = ArrayList(order)
}

/** Quick-action keys; "services" is a tab of the partner shell, the others open screens. */
internal val QuickActionKeys = listOf("instructors", "services", "bookings", "calendar", "gear", "shops", "sites", "inventory")

internal fun quickActionOptions(adminMap: Map<String, Any?>): List<String> =
    QuickActionKeys.filter { it !in adminIosHomeConfig(adminMap).quickActionTargets }

@Composable
internal fun quickActionLabel(key: String): String = when (key) {
    "instructors" -> stringResource(R.string.admin_quick_action_instructors)
    "services" -> stringResource(R.string.admin_quick_action_services)
    "bookings" -> stringResource(R.string.admin_bookings_title)
    "calendar" -> stringResource(R.string.admin_booking_calendar_title)
    "gear" -> stringResource(R.string.admin_gear_title)
    "shops" -> stringResource(R.string.admin_shops_title)
    "sites" -> stringResource(R.string.admin_affiliated_sites_title)
    "inventory" -> stringResource(R.string.inventory_title)
    else -> key
}

/** The inner route a quick action opens, or null for a partner-shell tab. */
internal fun quickActionRoute(key: String, centerId: String): String? = when (key) {
    "instructors" -> "center_instructors/$centerId"
    "bookings" -> "admin_booking_management"
    "calendar" -> "admin_booking_calendar"
    "gear" -> "admin_gear_management"
    "shops" -> "admin_shops_management"
    "sites" -> "admin_affiliated_sites"
    "inventory" -> "inventory"
    "services" -> null
    else -> "dive_center_admin_profile"
}

@Composable
internal fun QuickActionTargetRow(
    key: String,
    options: List<String>,
    onRename: (String) -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit,
) {
    var menu by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) {
            TextButton(onClick = { menu = true }, enabled = options.isNotEmpty()) { Text(quickActionLabel(key)) }
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                options.forEach { o ->
                    DropdownMenuItem(text = { Text(quickActionLabel(o)) }, onClick = {
                        menu = false
                        onRename(o)
                    })
                }
            }
        }
        IconButton(onClick = onMoveUp) { Icon(Icons.Filled.ArrowUpward, stringResource(R.string.admin_dashboard_move_up)) }
        IconButton(onClick = onMoveDown) { Icon(Icons.Filled.ArrowDownward, stringResource(R.string.admin_dashboard_move_down)) }
        TextButton(onClick = onRemove) { RemoveLabel() }
    }
}

/** Partner tabs the admin may show or hide; "profile" is always shown. */
internal val PartnerTabToggleableOrder =
    listOf("home", "schedule", "trips", "courses", "services", "chats", "explore", "feed", "photo", "alerts", "analytics")

/** Hidden until the admin shows them, so the default bar is home, schedule, trips, chats, alerts, profile. */
private val hiddenByDefault = setOf("courses", "services", "explore", "feed", "photo", "analytics")

internal fun isTabHidden(key: String, adminMap: Map<String, Any?>): Boolean =
    key != "profile" && (adminMap.strings("hiddenTabs")?.contains(key) ?: (key in hiddenByDefault))

internal fun setTabHiddenInMap(m: MutableMap<String, Any?>, key: String, hidden: Boolean) {
    val set = PartnerTabToggleableOrder.filter { isTabHidden(it, m) }.toMutableSet()
    if (hidden) set += key else set -= key
    m["hiddenTabs"] = ArrayList(set)
}

private fun tabOrder(adminMap: Map<String, Any?>): List<String> {
    val all = PartnerTabToggleableOrder + "profile"
    val saved = adminMap.strings("tabOrder").orEmpty().filter { it in all }.distinct()
    return saved + all.filter { it !in saved }
}

/** The partner tab bar of a dive-centre admin, in order. */
fun visibleTabOrder(adminMap: Map<String, Any?>): List<String> = tabOrder(adminMap).filter { !isTabHidden(it, adminMap) }

/** Saves [order] of the visible tabs; hidden tabs keep their places after them. */
internal fun applyBottomBarOrderFromVisible(m: MutableMap<String, Any?>, order: List<String>) {
    m["tabOrder"] = ArrayList(order + tabOrder(m).filter { it !in order })
}

@Composable
internal fun AdminPanelToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
