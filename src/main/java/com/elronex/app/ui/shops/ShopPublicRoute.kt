/*
 * Loads a shop by id and shows either an error with a retry button, a loading indicator, or the
 * shop's details. One LaunchedEffect fetches the shop whenever the id or the reload counter
 * changes, and its result lands in remembered state that the Scaffold below reads. Retry only
 * increments the counter, which restarts the effect. Contact lines and the website button appear
 * only when their fields hold values.
 */
package com.elronex.app.ui.shops

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.ShopV1DetailDto
import com.elronex.app.data.repository.ShopRepository
import com.elronex.app.ui.explore.MapFullscreenBackButton
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import java.util.Locale
import retrofit2.HttpException

/** A shop's public page: name, kind (online or with a place), description, contacts, rating and website. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopPublicRoute(graph: AppGraph, shopId: String, innerNav: NavController) {
    val context = LocalContext.current
    // The loaded shop stays null until the first fetch succeeds, and null with no error is what
    // shows the spinner.
    var shop by remember { mutableStateOf<ShopV1DetailDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // The reload counter exists only to re-key the effect: each retry tap bumps it, and the fetch
    // runs again.
    var reload by remember { mutableIntStateOf(0) }
    LaunchedEffect(shopId, reload) {
        // The error is cleared first, so during a retry the spinner shows instead of the old
        // message.
        error = null
        runCatching { ShopRepository(graph).getShop(shopId) }
            .onSuccess { shop = it }
            .onFailure { e ->
                // A missing shop and an answer without data both read as "not found".
                error = if (e is IllegalStateException || (e as? HttpException)?.code() == 404) context.getString(R.string.shop_public_not_found)
                else e.message ?: context.getString(R.string.common_error)
            }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(shop?.name ?: stringResource(R.string.shop_public_title)) },
                navigationIcon = { MapFullscreenBackButton(innerNav) },
                colors = elroNexTopAppBarColors(),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Copying the value into a local lets the else branch use it as non-null.
            val s = shop
            // The error is checked first, so a failed reload shows the message even if an earlier
            // fetch had loaded a shop.
            when {
                error != null -> {
                    Text(error.orEmpty(), color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { reload++ }) { Text(stringResource(R.string.common_retry)) }
                }
                s == null -> {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.shop_loading_profile))
                }
                else -> {
                    Text(s.name.orEmpty(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                    // Only the exact value "ONLINE" picks the online label; any other value, null
                    // included, reads as a shop with a place.
                    Text(stringResource(if (s.shopType == "ONLINE") R.string.partner_reg_shop_online else R.string.partner_reg_shop_offline))
                    s.description?.takeIf { it.isNotBlank() }?.let { Text(it, modifier = Modifier.padding(vertical = 8.dp)) }
                    // Blank or null parts are dropped and the rest joined. For example, address "1
                    // Main St", a blank city and country "Spain" give "1 Main St, Spain". If
                    // nothing is left, no line is drawn.
                    listOfNotNull(s.address, s.city, s.country).filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(", ")) }
                    s.phone?.let { Text(it) }
                    s.email?.let { Text(it) }
                    // Locale.US fixes the decimal point whatever the device locale, and one
                    // decimal place turns 3.46 into "3.5".
                    s.rating?.let { Text("${stringResource(R.string.shop_rating_line)}: ${String.format(Locale.US, "%.1f", it)}") }
                    s.website?.takeIf { it.isNotBlank() }?.let { url ->
                        Button(onClick = {
                            val full = if (url.startsWith("http")) url else "https://$url"
                            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(full))) }
                        }, modifier = Modifier.padding(top = 12.dp)) { Text(stringResource(R.string.shop_open_website)) }
                    }
                }
            }
        }
    }
}
