/*
 * Dashboards for the partner roles, built from data the device already holds. bookingKpis and
 * inventoryKpis are pure functions that reduce loaded lists to counts. Each route loads its
 * repositories in a LaunchedEffect, stores the result in nullable state and draws a KpiSection
 * card only once that state is set. The analytics screen shows booking and inventory sections and
 * one error line if either load fails. The instructor and shop homes show a smaller card and
 * buttons that pass a tab key to onOpenTab.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AdminBookingsRepository
import com.elronex.app.data.InventoryRepository
import com.elronex.app.data.ShopSellRepository
import com.elronex.app.data.remote.dto.AdminBookingLocal
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import com.elronex.app.ui.admin.formatCurrency

/**
 * Statuses are matched ignoring case. For example, statuses "Pending", "pending" and "completed",
 * with 50 on the completed one, give total 3, pending 2, completed 1 and revenue 50; other
 * statuses count only in total.
 */
internal fun bookingKpis(list: List<AdminBookingLocal>): LocalBookingKpis {
    // Counts the bookings whose status equals s, ignoring case.
    fun n(s: String) = list.count { it.status.equals(s, true) }
    return LocalBookingKpis(
        total = list.size, pending = n("pending"), confirmed = n("confirmed"), completed = n("completed"), cancelled = n("cancelled"),
        // Only completed bookings count as earned.
        revenue = list.filter { it.status.equals("completed", true) }.sumOf { it.amount },
    )
}

/**
 * Matching here is exact and case-sensitive. A ticket counts as open unless its status is exactly
 * "completed", and only open tickets are checked for high priority: tickets (completed, high),
 * (open, high) and (open, low) give ticketsOpen 2 and ticketsHigh 1.
 */
internal fun inventoryKpis(items: List<InventoryItemLocal>, tickets: List<MaintenanceTicketLocal>): LocalInventoryKpis {
    val open = tickets.filter { it.status != "completed" }
    return LocalInventoryKpis(
        items = items.size,
        available = items.count { it.status == "available" },
        issued = items.count { it.status == "issued" },
        maintenance = items.count { it.status == "maintenance" },
        ticketsOpen = open.size,
        ticketsHigh = open.count { it.priority == "high" },
    )
}

/**
 * One card with a title and label-value rows; values arrive already formatted as strings.
 */
@Composable
private fun KpiSection(title: Int, rows: List<Pair<Int, String>>) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(stringResource(title), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            for ((label, value) in rows) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(stringResource(label), style = MaterialTheme.typography.bodyMedium)
                    Text(value, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Two lines of text with no container, so they take the spacing of the caller's Column.
 */
@Composable
private fun PageTitle(title: Int, subtitle: Int) {
    Text(stringResource(title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
    Text(stringResource(subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
}

/**
 * The analytics tab (centre admins and shops): booking KPIs from the bookings cache and inventory KPIs of
 * [centerId] (the device's own inventory when blank); a part that can't be loaded says so.
 */
@Composable
fun PartnerAnalyticsRoute(graph: AppGraph, centerId: String) {
    // Each section stays hidden while its state is null.
    var bookings by remember { mutableStateOf<LocalBookingKpis?>(null) }
    var inventory by remember { mutableStateOf<LocalInventoryKpis?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Reruns when centerId changes. The two loads are wrapped apart, so a failed booking load
    // still lets the inventory load run, and the reverse.
    LaunchedEffect(centerId) {
        // loadAll takes no centre, so the booking figures do not depend on centerId.
        runCatching { bookings = bookingKpis(AdminBookingsRepository(graph).loadAll()) }.onFailure { failed = true }
        runCatching {
            val repo = InventoryRepository(graph)
            // Both loads must succeed before the inventory section appears.
            inventory = inventoryKpis(repo.loadItems(centerId), repo.loadTickets(centerId))
        }.onFailure { failed = true }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PageTitle(R.string.partner_analytics_title, R.string.partner_analytics_subtitle)
        // Revenue is formatted with formatCurrency; the counts are shown as plain integers.
        bookings?.let { b ->
            KpiSection(R.string.partner_analytics_bookings_section, listOf(
                R.string.partner_analytics_bookings_total to b.total.toString(),
                R.string.partner_analytics_bookings_pending to b.pending.toString(),
                R.string.partner_analytics_bookings_confirmed to b.confirmed.toString(),
                R.string.partner_analytics_bookings_completed to b.completed.toString(),
                R.string.partner_analytics_bookings_cancelled to b.cancelled.toString(),
                R.string.partner_analytics_bookings_revenue_completed to formatCurrency(b.revenue),
            ))
        }
        inventory?.let { i ->
            KpiSection(R.string.partner_analytics_inventory_section, listOf(
                R.string.partner_analytics_inventory_items to i.items.toString(),
                R.string.partner_analytics_inventory_available to i.available.toString(),
                R.string.partner_analytics_inventory_issued to i.issued.toString(),
                R.string.partner_analytics_inventory_maintenance to i.maintenance.toString(),
                R.string.partner_analytics_inventory_open_tickets to i.ticketsOpen.toString(),
                R.string.partner_analytics_inventory_high_tickets to i.ticketsHigh.toString(),
            ))
        }
        // One message stands for a failure of either section.
        if (failed) Text(stringResource(R.string.partner_analytics_errors_unavailable), color = MaterialTheme.colorScheme.error)
    }
}

/** The instructor's home: the bookings count and links to the schedule and photo tabs. */
@Composable
fun InstructorHomeRoute(graph: AppGraph, onOpenTab: (String) -> Unit) {
    var kpis by remember { mutableStateOf<LocalBookingKpis?>(null) }
    // A failed load becomes null, so the card is simply left out and no error is shown.
    LaunchedEffect(Unit) { kpis = runCatching { bookingKpis(AdminBookingsRepository(graph).loadAll()) }.getOrNull() }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PageTitle(R.string.partner_portal_instructor_title, R.string.instructor_dashboard_hint)
        kpis?.let { k ->
            KpiSection(R.string.instructor_dashboard_kpi_title, listOf(
                R.string.instructor_dashboard_kpi_bookings to k.total.toString(),
                R.string.partner_analytics_bookings_pending to k.pending.toString(),
                R.string.partner_analytics_bookings_confirmed to k.confirmed.toString(),
            ))
        }
        Text(stringResource(R.string.partner_quick_links), fontWeight = FontWeight.SemiBold)
        // Each button passes only a tab key string; the caller decides what it opens.
        OutlinedButton(onClick = { onOpenTab("schedule") }) { Text(stringResource(R.string.instructor_open_schedule)) }
        OutlinedButton(onClick = { onOpenTab("photo") }) { Text(stringResource(R.string.instructor_open_photo_tab)) }
    }
}

/** The shop's home: counts of its products and orders (local ledger) and links to those tabs. */
@Composable
fun ShopHomeRoute(graph: AppGraph, sid: String, onOpenTab: (String) -> Unit) {
    // Product count first and order count second.
    var counts by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Keyed on sid, and counts is set only after both loads return.
    LaunchedEffect(sid) {
        val repo = ShopSellRepository(graph)
        counts = repo.loadProducts(sid).size to repo.loadOrders(sid).size
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PageTitle(R.string.partner_portal_shop_title, R.string.shop_dashboard_hint)
        // Destructures the pair in the same order it was built: products, then orders.
        counts?.let { (products, orders) ->
            KpiSection(R.string.shop_my_store_section, listOf(R.string.shop_tab_products to products.toString(), R.string.shop_tab_orders to orders.toString()))
        }
        Text(stringResource(R.string.partner_quick_links), fontWeight = FontWeight.SemiBold)
        OutlinedButton(onClick = { onOpenTab("products") }) { Text(stringResource(R.string.shop_tab_products)) }
        OutlinedButton(onClick = { onOpenTab("orders") }) { Text(stringResource(R.string.shop_tab_orders)) }
    }
}
