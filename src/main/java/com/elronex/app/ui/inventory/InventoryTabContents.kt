/*
 * Builds the four inventory tabs (dashboard, item list, maintenance tickets, reports) as lazy
 * lists over one InventoryUiState, plus a plain-text report and a share intent. Each tab
 * composable derives filtered lists and counts from the state and passes them, with any filter
 * state and callbacks, to a content object that serves as the LazyColumn content. The add...Items
 * functions take the same kind of values plus a LazyListScope and emit the rows. Status, priority,
 * condition and event keys are lowercase strings compared literally, and the label functions at
 * the end turn known keys into string resources. Filter choices live in remembered state inside
 * each tab, so they reset when the tab leaves composition.
 */
package com.elronex.app.ui.inventory

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.InventoryItemLocal
import com.elronex.app.data.remote.dto.MaintenanceTicketLocal
import java.time.LocalDate

/**
 * Shared by all four tabs' LazyColumns so their edges and gaps match.
 */
private val listPadding = PaddingValues(16.dp)
private val listSpacing = Arrangement.spacedBy(10.dp)

/** Issued items whose due date (ISO yyyy-MM-dd) is before today. */
private fun InventoryItemLocal.isOverdue(today: String) = status == "issued" && !dueAt.isNullOrBlank() && dueAt < today

/**
 * Splits items by status and picks out open high-priority tickets and issued items lacking a due
 * date, then passes both the lists and their sizes on. An item whose status is outside the three
 * known ones counts only in the total.
 */
@Composable
fun InventoryDashboardTab(state: InventoryUiState) {
    val items = state.items
    val available = items.filter { it.status == "available" }
    val issued = items.filter { it.status == "issued" }
    val maintenance = items.filter { it.status == "maintenance" }
    // A ticket is an alert when its priority is exactly high and its status is anything but
    // completed, so open and in-progress tickets both count.
    val alertTickets = state.tickets.filter { it.priority == "high" && it.status != "completed" }
    // Taken from issued items only, so an available item with no due date is never flagged.
    val noDue = issued.filter { it.dueAt.isNullOrBlank() }
    LazyColumn(
        Modifier.fillMaxSize(), contentPadding = listPadding, verticalArrangement = listSpacing,
        content = InventoryDashboardContent(
            items, available, issued, maintenance, alertTickets, noDue, state, LocalContext.current,
            items.size, available.size, issued.size, maintenance.size, alertTickets.size, noDue.size,
        ),
    )
}

/**
 * Emits the dashboard rows in a fixed order: four KPI cards, an open-ticket count, the alerts
 * card, the status bars and the open-ticket priority bars. Cards use the Int counts and bars use
 * the list sizes, so callers must keep each count equal to its list's size for the two to agree.
 */
internal fun addInventoryDashboardItems(
    totalItems: List<InventoryItemLocal>,
    availableItems: List<InventoryItemLocal>,
    issuedItems: List<InventoryItemLocal>,
    maintenanceItems: List<InventoryItemLocal>,
    alertTickets: List<MaintenanceTicketLocal>,
    noDueItems: List<InventoryItemLocal>,
    uiState: InventoryUiState,
    context: Context,
    total: Int,
    available: Int,
    issued: Int,
    maintenance: Int,
    highOpenTickets: Int,
    issuedWithoutDue: Int,
    scope: LazyListScope,
) = with(scope) {
    item { InventoryKpiTotal(total)(this) }
    item { InventoryKpiAvailable(available)(this) }
    item { InventoryKpiIssued(issued)(this) }
    item { InventoryKpiMaintenance(maintenance)(this) }
    item {
        // Counts every ticket whose status is not completed, so tickets with statuses other than
        // open and in_progress are included too.
        KpiCard(stringResource(R.string.inventory_kpi_tickets_open), uiState.tickets.count { it.status != "completed" }.toString())
    }
    item { InventoryAlertsCard(highOpenTickets, issuedWithoutDue)(this) }
    item {
        Section(stringResource(R.string.inventory_dashboard_status_breakdown)) {
            // Each bar is a share of all items, so items in other statuses leave the three bars
            // short of full. Example: 10 items with 4 available, 3 issued, 2 maintenance and 1
            // other give 0.4, 0.3 and 0.2.
            DashboardProgressRow(inventoryStatusLabel("available"), availableItems.size, totalItems.size)
            DashboardProgressRow(inventoryStatusLabel("issued"), issuedItems.size, totalItems.size)
            DashboardProgressRow(inventoryStatusLabel("maintenance"), maintenanceItems.size, totalItems.size)
        }
    }
    item {
        // Only tickets that are not completed are charted. A priority outside high, medium and low
        // gets no bar but still counts in the denominator.
        val open = uiState.tickets.filter { it.status != "completed" }
        Section(stringResource(R.string.inventory_dashboard_ticket_priority_chart_title)) {
            listOf("high", "medium", "low").forEach { p -> DashboardProgressRow(ticketPriorityLabel(p), open.count { it.priority == p }, open.size) }
        }
    }
}

/**
 * A card with a bold small title above the caller's content, spaced 6 dp apart; every bar group is
 * drawn inside one.
 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

/**
 * The label takes the leftover width through weight, so the value stays at the right edge at its
 * natural width.
 */
@Composable
fun KpiCard(label: String, value: String) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A label, a bar of count against maxCount (empty when maxCount is 0) and the count. */
@Composable
fun DashboardProgressRow(label: String, count: Int, maxCount: Int) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        // Guarded because 0/0 as a Float is NaN. Example: count 3 with maxCount 12 gives 0.25.
        LinearProgressIndicator(progress = { if (maxCount > 0) count.toFloat() / maxCount else 0f }, modifier = Modifier.weight(1f))
        Text(count.toString(), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Keeps six filter values in remembered state and recomputes the filtered, sorted list from
 * state.items on every recomposition. It passes both the states and the result to the list
 * content, so the chips there write the values that drive this filter.
 */
@Composable
fun InventoryListTab(
    state: InventoryUiState,
    onCheckout: (InventoryItemLocal) -> Unit,
    onCheckin: (String) -> Unit,
    onInspection: (InventoryItemLocal) -> Unit,
    onEdit: (InventoryItemLocal) -> Unit,
    onOpenItem: (InventoryItemLocal) -> Unit,
) {
    val search = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("all") }
    val category = remember { mutableStateOf("all") }
    val condition = remember { mutableStateOf("all") }
    val due = remember { mutableStateOf("all") }
    val sort = remember { mutableStateOf("recent") }
    // The trimmed query is what gets matched, so leading or trailing spaces never hide items; an
    // empty query matches everything.
    val q = search.value.trim()
    // The device's local day as an ISO string, which isOverdue compares against dueAt character by
    // character.
    val today = LocalDate.now().toString()
    // An item must pass every test. Search is a case-insensitive substring test over name,
    // category, size, location and issued-to name, with null fields skipped, and each other filter
    // passes everything when set to all. The due keys are with_due, no_due and overdue, and any
    // other key passes. For sorting, oldest and recent compare createdAt strings, the name sorts
    // compare lowercased names, and any unknown key falls back to newest first.
    val filtered = state.items.filter {
        (q.isEmpty() || listOfNotNull(it.name, it.category, it.size, it.location, it.issuedToName).any { f -> f.contains(q, ignoreCase = true) }) &&
            (status.value == "all" || it.status == status.value) &&
            (category.value == "all" || it.category == category.value) &&
            (condition.value == "all" || it.condition == condition.value) &&
            when (due.value) {
                "with_due" -> !it.dueAt.isNullOrBlank()
                "no_due" -> it.dueAt.isNullOrBlank()
                "overdue" -> it.isOverdue(today)
                else -> true
            }
    }.let { list ->
        when (sort.value) {
            "oldest" -> list.sortedBy { it.createdAt }
            "name_az" -> list.sortedBy { it.name.lowercase() }
            "name_za" -> list.sortedByDescending { it.name.lowercase() }
            else -> list.sortedByDescending { it.createdAt }
        }
    }
    LazyColumn(
        Modifier.fillMaxSize(), contentPadding = listPadding, verticalArrangement = listSpacing,
        content = InventoryListContent(state, search, status, category, condition, due, sort, filtered, onCheckout, onCheckin, onInspection, onEdit, onOpenItem),
    )
}

/**
 * One horizontally scrolling row of filter chips over a single string state; the first of each
 * pair is the stored key and the second is the shown label. Tapping a chip, even the selected one,
 * sets its key, so the selection only changes when another chip is tapped.
 */
@Composable
private fun ChipRow(selected: MutableState<String>, options: List<Pair<String, String>>) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (key, label) ->
            FilterChip(selected = selected.value == key, onClick = { selected.value = key }, label = { Text(label) })
        }
    }
}

/**
 * Emits the list tab's rows in order: search field, chip rows for status, category, condition, due
 * and sort, a reset button, then an empty message if needed and one card per filtered item.
 */
internal fun addInventoryListItems(
    uiState: InventoryUiState,
    searchState: MutableState<String>,
    statusState: MutableState<String>,
    categoryState: MutableState<String>,
    conditionState: MutableState<String>,
    dueState: MutableState<String>,
    sortState: MutableState<String>,
    filteredItems: List<InventoryItemLocal>,
    onCheckout: (InventoryItemLocal) -> Unit,
    onCheckin: (String) -> Unit,
    onInspection: (InventoryItemLocal) -> Unit,
    onEdit: (InventoryItemLocal) -> Unit,
    onOpenItem: (InventoryItemLocal) -> Unit,
    scope: LazyListScope,
) = with(scope) {
    item { SearchFieldItem(searchState).content(this) }
    item {
        ChipRow(statusState, listOf("all" to stringResource(R.string.inventory_filter_status_all)) +
            listOf("available", "issued", "maintenance").map { it to inventoryStatusLabel(it) })
    }
    item {
        // Categories come from all items rather than the filtered ones, so choosing one never
        // removes the others from the row. Blank categories are dropped, duplicates are merged,
        // and each name serves as both key and label, sorted in plain string order.
        ChipRow(categoryState, listOf("all" to stringResource(R.string.inventory_filter_category_all)) +
            uiState.items.map { it.category }.filter { it.isNotBlank() }.distinct().sorted().map { it to it })
    }
    item { InventoryListConditionChips(conditionState) }
    item { InventoryListDueChips(dueState) }
    item {
        ChipRow(sortState, listOf(
            "recent" to stringResource(R.string.inventory_sort_recent),
            "oldest" to stringResource(R.string.inventory_sort_oldest),
            "name_az" to stringResource(R.string.inventory_sort_name_az),
            "name_za" to stringResource(R.string.inventory_sort_name_za),
        ))
    }
    item { ResetFiltersButton(searchState, statusState, categoryState, conditionState, dueState, sortState)(this) }
    // Shown only after loading ends. The wording depends on the cause: no items at all, or filters
    // hiding every item.
    if (filteredItems.isEmpty() && !uiState.loading) {
        item {
            Text(stringResource(if (uiState.items.isEmpty()) R.string.inventory_empty_items else R.string.inventory_empty_filter))
        }
    }
    // Keys are item ids, which Compose requires to be unique within the list; a duplicate id fails
    // at runtime.
    items(filteredItems, key = { it.id }) { item ->
        Card(onClick = OpenDetailsAction(onOpenItem, item), modifier = Modifier.fillMaxWidth()) {
            InventoryItemCardContent(item, onEdit, onCheckin, onCheckout, onInspection)(this)
        }
    }
}

/**
 * Filters tickets by exact status and priority keys, where all passes everything, and sorts the
 * result newest first by its createdAt string.
 */
@Composable
fun InventoryMaintenanceTab(
    state: InventoryUiState,
    onStartTicket: (String) -> Unit,
    onCompleteTicket: (String) -> Unit,
    onOpenItem: (String) -> Unit,
    onOpenTicket: (String) -> Unit,
) {
    val status = remember { mutableStateOf("all") }
    val priority = remember { mutableStateOf("all") }
    val filtered = state.tickets
        .filter { (status.value == "all" || it.status == status.value) && (priority.value == "all" || it.priority == priority.value) }
        .sortedByDescending { it.createdAt }
    LazyColumn(
        Modifier.fillMaxSize(), contentPadding = listPadding, verticalArrangement = listSpacing,
        content = InventoryMaintenanceContent(state, filtered, status, priority, onStartTicket, onCompleteTicket, onOpenItem, onOpenTicket),
    )
}

internal fun addInventoryMaintenanceItems(
    uiState: InventoryUiState,
    tickets: List<MaintenanceTicketLocal>,
    statusState: MutableState<String>,
    priorityState: MutableState<String>,
    onStartTicket: (String) -> Unit,
    onCompleteTicket: (String) -> Unit,
    onOpenItem: (String) -> Unit,
    onOpenTicket: (String) -> Unit,
    scope: LazyListScope,
) = with(scope) {
    item { with(InventoryMaintenanceFilters(tickets, statusState, priorityState)) { Content() } }
    // Waits for loading to finish, and also appears when the filters exclude every ticket.
    if (tickets.isEmpty() && !uiState.loading) item { Text(stringResource(R.string.inventory_empty_tickets)) }
    items(tickets, key = { it.id }) { t ->
        Card(onClick = OpenTicketClick(onOpenTicket, t), modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(t.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // The item name appears only when the ticket's itemId matches a loaded item;
                // otherwise the line is left out.
                uiState.items.firstOrNull { it.id == t.itemId }?.let { Text(it.name, style = MaterialTheme.typography.bodySmall) }
                Text("${ticketPriorityLabel(t.priority)} • ${ticketStatusLabel(t.status)}", style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Start is offered only for open tickets and Complete for any ticket not
                    // completed. An in-progress ticket therefore shows Complete alone and a
                    // completed one shows neither, while Open item is always present.
                    if (t.status == "open") TextButton(onClick = SetInProgressClick(onStartTicket, t)) { Text(stringResource(R.string.inventory_ticket_start)) }
                    if (t.status != "completed") TextButton(onClick = SetCompletedClick(onCompleteTicket, t)) { Text(stringResource(R.string.inventory_ticket_complete)) }
                    TextButton(onClick = OpenItemClick(onOpenItem, t)) { Text(stringResource(R.string.inventory_open_item)) }
                }
            }
        }
    }
}

/** Items and tickets created on each of the last seven days, oldest first. */
internal fun dailyTrend(state: InventoryUiState): List<DailyTrendEntry> {
    val today = LocalDate.now()
    // Keeps only the first ten characters of each createdAt, the yyyy-MM-dd part of an ISO
    // timestamp, so items and tickets are counted together by day. A shorter string matches no
    // day.
    val days = (state.items.map { it.createdAt } + state.tickets.map { it.createdAt }).map { it.take(10) }
    // 6 downTo 0 yields seven dates, from six days ago up to today, so the result always has seven
    // entries. Example: one item and one ticket created today give the last entry a count of 2.
    return (6 downTo 0).map { today.minusDays(it.toLong()) }.map { d -> DailyTrendEntry(d, days.count { it == d.toString() }) }
}

/**
 * Computes the trend once and uses its largest count as the scale for the trend rows. maxOf cannot
 * throw here because dailyTrend always returns seven entries, and the scale is 0 when nothing was
 * created that week.
 */
@Composable
fun InventoryReportsTab(state: InventoryUiState) {
    val trend = dailyTrend(state)
    val today = LocalDate.now().toString()
    LazyColumn(
        Modifier.fillMaxSize(), contentPadding = listPadding, verticalArrangement = listSpacing,
        content = InventoryReportsContent(state, state.items.count { it.isOverdue(today) }, trend, trend.maxOf { it.count }),
    )
}

/**
 * Emits the reports rows: three KPI cards, four bar groups each scaled to its own total, then a
 * title and one trend row per day.
 */
internal fun addInventoryReportsItems(uiState: InventoryUiState, overdue: Int, trend: List<DailyTrendEntry>, trendMax: Int, scope: LazyListScope) = with(scope) {
    val items = uiState.items
    val tickets = uiState.tickets
    item { KpiCard(stringResource(R.string.inventory_reports_total_items), items.size.toString()) }
    item { KpiCard(stringResource(R.string.inventory_reports_total_tickets), tickets.size.toString()) }
    item { KpiCard(stringResource(R.string.inventory_reports_overdue_issued), overdue.toString()) }
    item {
        Section(stringResource(R.string.inventory_reports_by_item_status)) {
            listOf("available", "issued", "maintenance").forEach { s -> DashboardProgressRow(inventoryStatusLabel(s), items.count { it.status == s }, items.size) }
        }
    }
    item {
        Section(stringResource(R.string.inventory_reports_by_category)) {
            // One bar per distinct category, a blank one included, ordered by the category string.
            // All bars share the all-items total, so together they fill the whole.
            items.groupBy { it.category }.toSortedMap().forEach { (c, list) -> DashboardProgressRow(c, list.size, items.size) }
        }
    }
    item {
        Section(stringResource(R.string.inventory_reports_tickets_by_status)) {
            // Tickets whose status or priority falls outside the listed keys count in the total
            // but get no bar, here and in the priority group below.
            listOf("open", "in_progress", "completed").forEach { s -> DashboardProgressRow(ticketStatusLabel(s), tickets.count { it.status == s }, tickets.size) }
        }
    }
    item {
        Section(stringResource(R.string.inventory_reports_tickets_by_priority)) {
            listOf("high", "medium", "low").forEach { p -> DashboardProgressRow(ticketPriorityLabel(p), tickets.count { it.priority == p }, tickets.size) }
        }
    }
    item { Text(stringResource(R.string.inventory_reports_trend_7d), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold) }
    // Each row gets its index into trend, so it can read its own day alongside the shared
    // trendMax.
    items(trend.size) { i -> InventoryReportsTrendItem(trend, trendMax)(this, i) }
}

/** The plain-text report the reports tab shares. */
fun buildInventoryReportText(state: InventoryUiState): String {
    val items = state.items
    val tickets = state.tickets
    val today = LocalDate.now().toString()
    // The text is fixed English rather than string resources, with one fact per line. The header
    // date and the overdue count use the local date at call time.
    return buildString {
        appendLine("Inventory report $today")
        appendLine("Items: ${items.size} (available ${items.count { it.status == "available" }}, issued ${items.count { it.status == "issued" }}, maintenance ${items.count { it.status == "maintenance" }})")
        appendLine("Overdue issued: ${items.count { it.isOverdue(today) }}")
        appendLine("Tickets: ${tickets.size} (open ${tickets.count { it.status == "open" }}, in progress ${tickets.count { it.status == "in_progress" }}, completed ${tickets.count { it.status == "completed" }})")
        appendLine("Last 7 days:")
        // Each line holds the day's ISO date and its count, oldest day first.
        dailyTrend(state).forEach { appendLine("${it.date}: ${it.count}") }
    }
}

/** Offers the report text to any app that takes plain text. */
fun shareInventoryReport(context: Context, subject: String, text: String) {
    // ACTION_SEND with type text/plain. The chooser's title reuses the subject, and the chooser is
    // started from the given context.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, subject))
}

/**
 * Known keys map to localized strings; any other key is shown as it is, and the same holds for
 * every label function below.
 */
@Composable
fun inventoryStatusLabel(status: String): String = when (status) {
    "available" -> stringResource(R.string.inventory_filter_status_available)
    "issued" -> stringResource(R.string.inventory_filter_status_issued)
    "maintenance" -> stringResource(R.string.inventory_filter_status_maintenance)
    else -> status
}

@Composable
fun inventoryConditionLabel(condition: String): String = when (condition) {
    "good" -> stringResource(R.string.inventory_filter_condition_good)
    "needs_service" -> stringResource(R.string.inventory_filter_condition_needs_service)
    else -> condition
}

@Composable
fun ticketPriorityLabel(priority: String): String = when (priority) {
    "low" -> stringResource(R.string.inventory_ticket_priority_low)
    "medium" -> stringResource(R.string.inventory_ticket_priority_medium)
    "high" -> stringResource(R.string.inventory_ticket_priority_high)
    else -> priority
}

@Composable
fun ticketStatusLabel(status: String): String = when (status) {
    "open" -> stringResource(R.string.inventory_ticket_status_open)
    "in_progress" -> stringResource(R.string.inventory_ticket_status_in_progress)
    "completed" -> stringResource(R.string.inventory_ticket_status_completed)
    else -> status
}

/**
 * The keys match the event types the view model writes: opened when a ticket is created, then
 * started or completed when its status changes.
 */
@Composable
fun ticketEventLabel(type: String): String = when (type) {
    "opened" -> stringResource(R.string.inventory_ticket_event_opened)
    "started" -> stringResource(R.string.inventory_ticket_event_started)
    "completed" -> stringResource(R.string.inventory_ticket_event_completed)
    else -> type
}
