/*
 * Shows a shop's store tab and its product and order screens, both kept in a local ledger reached
 * through ShopSellRepository. Each list screen loads its rows when the shop id changes, keeps them
 * in remembered state and draws them in a LazyColumn that starts with the sellHeader item. A
 * create button or a tapped card opens the shared SellEditorDialog. Its trimmed values are parsed
 * into numbers and passed, in the screen's coroutine scope, to helper functions together with the
 * list state and the flag that keeps the dialog open. The dialog shows while either the create
 * flag is set or a row is selected, and dismissing it clears both.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.ShopSellRepository
import com.elronex.app.data.remote.dto.ShopOrderLocal
import com.elronex.app.data.remote.dto.ShopProductLocal
import com.elronex.app.ui.admin.formatCurrency
import com.elronex.app.ui.navigation.InnerRoutes
import kotlinx.coroutines.launch

/** The shop's store tab: its public page, or a note when the account has no shop. */
@Composable
fun ShopStoreRoute(sid: String, innerNav: NavController) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.shop_tab_store_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.shop_my_store_section), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A blank id (empty or only whitespace) shows the note instead of the button, so
        // shopPublic is never built from a blank id.
        if (sid.isBlank()) Text(stringResource(R.string.shop_no_shop_id))
        else Button(onClick = { innerNav.navigate(InnerRoutes.shopPublic(sid)) }) { Text(stringResource(R.string.shop_public_open_profile)) }
    }
}

/**
 * Adds one list item with the title row, the ledger subtitle and, for a blank shop id, the no-shop
 * note. title and createLabel are string resource ids, and the create button is left out while sid
 * is blank.
 */
private fun LazyListScope.sellHeader(title: Int, createLabel: Int, sid: String, onCreate: () -> Unit) {
    item {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
            if (sid.isNotBlank()) Button(onClick = onCreate) { Text(stringResource(createLabel)) }
        }
        Text(stringResource(R.string.shop_sell_local_ledger_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (sid.isBlank()) Text(stringResource(R.string.shop_no_shop_id))
    }
}

/** The shop's products (local ledger): create, edit, archive and unarchive. */
@Composable
fun ShopProductsRoute(graph: AppGraph, sid: String) {
    // remember has no keys, so one repository is kept for as long as the screen is composed, even
    // if graph changes.
    val repo = remember { ShopSellRepository(graph) }
    val scope = rememberCoroutineScope()
    val products = remember { mutableStateOf(listOf<ShopProductLocal>()) }
    val showCreate = remember { mutableStateOf(false) }
    // The product being edited, or null. Together with showCreate it decides whether the dialog is
    // open and whether it creates or edits.
    val editor = remember { mutableStateOf<ShopProductLocal?>(null) }
    // Runs again whenever sid changes, including for a blank sid. Rows are sorted by updatedAt,
    // largest first.
    LaunchedEffect(sid) { products.value = repo.loadProducts(sid).sortedByDescending { it.updatedAt } }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        sellHeader(R.string.shop_products_title, R.string.shop_products_create, sid) { showCreate.value = true }
        // The empty note is shown only when there is a shop; with a blank sid the header's no-shop
        // note stands alone.
        if (sid.isNotBlank() && products.value.isEmpty()) item { Text(stringResource(R.string.shop_products_empty)) }
        // Rows are keyed by id. LazyColumn throws if two products share an id.
        items(products.value, key = { it.id }) { p ->
            Card(Modifier.fillMaxWidth().clickable { editor.value = p }) {
                Column(Modifier.padding(14.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(p.name, fontWeight = FontWeight.SemiBold)
                        StatusBadge(p.status)
                    }
                    Text(stringResource(R.string.shop_products_line_price_stock, formatCurrency(p.price), p.stock), style = MaterialTheme.typography.bodySmall)
                    // The toggle runs in the screen's scope, so it is not cancelled when this card
                    // leaves the list after the change.
                    OutlinedButton(onClick = { scope.launch { productStatusToggle(p, repo, sid, products) } }) {
                        // The comparison ignores case, so "Archived" offers unarchive; any other
                        // status offers archive.
                        Text(stringResource(if (p.status.equals("archived", true)) R.string.shop_products_unarchive else R.string.shop_products_archive))
                    }
                }
            }
        }
    }

    // Read once into a local so the title, fields and save lambda all see the same row and it can
    // be smart-cast.
    val selected = editor.value
    if (showCreate.value || selected != null) {
        // When a product is selected, edit mode wins even if showCreate is also set. The fields
        // are filled from that product, or left blank for a new one.
        SellEditorDialog(
            title = if (selected == null) R.string.shop_products_create else R.string.shop_products_edit,
            fields = listOf(
                R.string.shop_products_field_name to selected?.name.orEmpty(),
                R.string.shop_products_field_price to selected?.price?.toString().orEmpty(),
                R.string.shop_products_field_stock to selected?.stock?.toString().orEmpty(),
            ),
            onDismiss = { showCreate.value = false; editor.value = null },
        ) { (name, price, stock) ->
            val p = price.replace(',', '.').toDoubleOrNull() ?: 0.0
            // Empty or unreadable input becomes 0.0 or 0. A comma decimal works, e.g. "12,5" gives
            // 12.5, but "1.234,5" turns into "1.234.5" and falls back to 0.0. A stock of "3.0"
            // gives 0.
            val s = stock.toIntOrNull() ?: 0
            // Saving does not clear showCreate or editor here; both are handed to the helper, and
            // the dialog stays open until one of them changes.
            scope.launch {
                // New products start as "active", and an edit keeps the selected product's status.
                if (selected == null) createProductAndReload(repo, sid, name, p, s, "active", products, showCreate)
                else updateProductAndReload(repo, selected, name, p, s, selected.status, sid, products, editor)
            }
        }
    }
}

/**
 * Matching is exact and case-sensitive: "new", unknown values and differently cased values all get
 * the "new" label.
 */
@Composable
private fun orderStatusLabel(status: String): String = when (status) {
    "paid" -> stringResource(R.string.shop_order_status_paid)
    "shipped" -> stringResource(R.string.shop_order_status_shipped)
    "completed" -> stringResource(R.string.shop_order_status_completed)
    "cancelled" -> stringResource(R.string.shop_order_status_cancelled)
    else -> stringResource(R.string.shop_order_status_new)
}

/** The shop's orders (local ledger), newest first, filtered by status: create and edit, status included. */
@Composable
fun ShopOrdersRoute(graph: AppGraph, sid: String) {
    val repo = remember { ShopSellRepository(graph) }
    val scope = rememberCoroutineScope()
    val orders = remember { mutableStateOf(listOf<ShopOrderLocal>()) }
    val showCreate = remember { mutableStateOf(false) }
    val editor = remember { mutableStateOf<ShopOrderLocal?>(null) }
    // ALL shows every order; any other entry shows only orders whose status equals that entry's
    // value exactly.
    val filter = remember { mutableStateOf(ShopOrdersFilter.ALL) }
    // The radio list's choice. It is shared by create and edit, so each way of opening the dialog
    // sets it first: create sets "new" and a card tap copies the order's status.
    val status = remember { mutableStateOf("new") }
    LaunchedEffect(sid) { orders.value = repo.loadOrders(sid).sortedWith(CreatedAtDescendingComparator()) }
    // Worked out again on each composition from the full list, so changing the filter needs no
    // reload.
    val shown = orders.value.filter { filter.value == ShopOrdersFilter.ALL || it.status == filter.value.value }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        sellHeader(R.string.shop_orders_title, R.string.shop_orders_create, sid) { status.value = "new"; showCreate.value = true }
        item {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One chip per entry, in declaration order. ALL has its own label and the other
                // entries use their status label.
                for (f in ShopOrdersFilter.entries) {
                    FilterChip(
                        selected = filter.value == f,
                        onClick = { filter.value = f },
                        label = { Text(if (f == ShopOrdersFilter.ALL) stringResource(R.string.shop_filter_all) else orderStatusLabel(f.value)) },
                    )
                }
            }
        }
        if (sid.isNotBlank() && shown.isEmpty()) {
            // Tells an empty ledger apart from a filter that hides every order.
            item { Text(stringResource(if (orders.value.isEmpty()) R.string.shop_orders_empty else R.string.shop_orders_empty_filtered)) }
        }
        items(shown, key = { it.id }) { o ->
            Card(Modifier.fillMaxWidth().clickable { status.value = o.status; editor.value = o }) {
                Column(Modifier.padding(14.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(o.customer, fontWeight = FontWeight.SemiBold)
                        Text(orderStatusLabel(o.status), color = MaterialTheme.colorScheme.primary)
                    }
                    Text(stringResource(R.string.shop_orders_line_items_total, o.itemCount, formatCurrency(o.total)), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    val selected = editor.value
    if (showCreate.value || selected != null) {
        SellEditorDialog(
            title = if (selected == null) R.string.shop_orders_create else R.string.shop_orders_edit,
            fields = listOf(
                R.string.shop_orders_field_customer to selected?.customer.orEmpty(),
                R.string.shop_orders_field_items to selected?.itemCount?.toString().orEmpty(),
                R.string.shop_orders_field_total to selected?.total?.toString().orEmpty(),
            ),
            onDismiss = { showCreate.value = false; editor.value = null },
            extra = {
                for (f in ShopOrdersFilter.entries - ShopOrdersFilter.ALL) {
                    // The list holds every entry except ALL, so an order always gets a real
                    // status. The whole row is clickable, not just the radio button.
                    Row(Modifier.fillMaxWidth().clickable { status.value = f.value }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = status.value == f.value, onClick = { status.value = f.value })
                        Text(orderStatusLabel(f.value))
                    }
                }
            },
        ) { (customer, items, total) ->
            val n = items.toIntOrNull() ?: 0
            // Unreadable counts and totals become 0 and 0.0. "19,99" gives 19.99.
            val t = total.replace(',', '.').toDoubleOrNull() ?: 0.0
            scope.launch {
                // Unlike products, both create and edit save the status chosen in the radio list.
                if (selected == null) createOrderAndReload(repo, sid, customer, n, t, status.value, orders, showCreate)
                else updateOrderAndReload(repo, selected, customer, n, t, status.value, sid, orders, editor)
            }
        }
    }
}

/** A dialog of three text fields (label, first value); Save (with a non-blank first field) hands the values over. */
@Composable
private fun SellEditorDialog(
    title: Int,
    fields: List<Pair<Int, String>>,
    onDismiss: () -> Unit,
    extra: @Composable () -> Unit = {},
    onSave: (List<String>) -> Unit,
) {
    // One editable state per field, seeded with its first value. remember(fields) compares by
    // equality, so the equal list built on each recomposition keeps the typed text, while a
    // different list (another row) starts again.
    val values: List<MutableState<String>> = remember(fields) { fields.map { mutableStateOf(it.second) } }
    // Save reads values[0], so fields must not be empty. The button stays disabled while the first
    // field is blank, and every value is passed trimmed, e.g. "  Tea " arrives as "Tea".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = {
            Column {
                // Fields appear in list order, and onSave gets the values in the same order, which
                // the callers unpack as three values.
                fields.forEachIndexed { i, (label, _) ->
                    OutlinedTextField(values[i].value, { values[i].value = it }, label = { Text(stringResource(label)) })
                }
                // Extra content sits below the text fields; the orders screen puts its status
                // radio list here.
                extra()
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(values.map { it.value.trim() }) }, enabled = values[0].value.isNotBlank()) {
                Text(stringResource(R.string.common_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
