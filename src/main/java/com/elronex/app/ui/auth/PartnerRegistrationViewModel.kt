/*
 * Validates and sends a partner application, and holds the form helpers that sit around it. The
 * view model checks the fields in a fixed order. The first failure becomes a localized error in
 * its state flow. Only when every check passes does it start a coroutine that posts all fields as
 * one map to the auth repository, then replaces the state with a success or error result. The
 * file-level functions serve the form: a top bar whose title follows the chosen kind, snackbar
 * helpers, and a geocoder lookup. That lookup writes coordinates into the caller's MutableState
 * holders and recentres the map kept in a one-element array.
 */
package com.elronex.app.ui.auth

import android.content.Context
import android.location.Geocoder
import android.util.Patterns
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/** Sends a dive centre's or shop's partner application; errors and the server's answer go to [state]. */
class PartnerRegistrationViewModel(private val graph: AppGraph) : ViewModel() {
    /**
     * Only this class writes the backing flow; the screen reads the read-only view exposed as
     * state.
     */
    private val _state = MutableStateFlow(PartnerRegUiState())
    val state: StateFlow<PartnerRegUiState> = _state.asStateFlow()

    /**
     * Copies the current state, so loading and successMessage stay as they are and only the error
     * is dropped.
     */
    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    fun clearSuccess() {
        _state.value = _state.value.copy(successMessage = null)
    }

    fun submit(
        kind: PartnerRegKind,
        shopType: PartnerRegShopType,
        name: String,
        description: String,
        contactEmail: String,
        contactPhone: String,
        country: String,
        city: String,
        address: String,
        website: String,
        latitude: Double?,
        longitude: Double?,
        privacyPolicyAccepted: Boolean,
    ) {
        // Only an online shop goes without a location, as on the form.
        val needCoords = kind == PartnerRegKind.DIVE_CENTER || shopType == PartnerRegShopType.OFFLINE
        // The checks run top to bottom and only the first failure is reported. For example, a
        // blank name with a bad e-mail shows only the name error. The e-mail is trimmed for the
        // pattern match alone.
        val invalid = when {
            name.isBlank() -> R.string.partner_reg_err_name
            !Patterns.EMAIL_ADDRESS.matcher(contactEmail.trim()).matches() -> R.string.partner_reg_err_email
            contactPhone.isBlank() -> R.string.partner_reg_err_phone
            country.isBlank() -> R.string.partner_reg_err_country
            city.isBlank() -> R.string.partner_reg_err_city
            // needCoords decides this check. A dive centre needs coordinates whatever shopType
            // says, and so does an OFFLINE shop. Any other shop type passes with null latitude or
            // longitude.
            needCoords && (latitude == null || longitude == null) -> R.string.partner_reg_err_coords
            !privacyPolicyAccepted -> R.string.personal_data_consent_required
            else -> null
        }
        if (invalid != null) {
            // Resolved through the application context, so the text follows the app's locale at
            // the moment of submitting; validation failures return before any network work.
            _state.value = _state.value.copy(error = graph.application.getString(invalid))
            return
        }
        val repo = graph.authRepository
        viewModelScope.launch {
            // Replaces the whole state rather than copying it, so an earlier error or success
            // message disappears while the request runs.
            _state.value = PartnerRegUiState(loading = true)
            // try is used as an expression: whichever branch finishes becomes the new state, so
            // loading ends on both success and failure.
            _state.value = try {
                // Enums are sent by their names. The latitude and longitude entries stay in the
                // map even when null, which happens for shops that need no location.
                val message = repo.submitPartnerApplication(
                    mapOf(
                        "kind" to kind.name, "shopType" to shopType.name, "name" to name, "description" to description,
                        "contactEmail" to contactEmail, "contactPhone" to contactPhone, "country" to country, "city" to city,
                        "address" to address, "website" to website, "latitude" to latitude, "longitude" to longitude,
                        "privacyPolicyAccepted" to privacyPolicyAccepted,
                    ),
                )
                PartnerRegUiState(successMessage = message)
            } catch (e: Exception) {
                // The repository turns the exception into the text shown to the user.
                PartnerRegUiState(error = repo.parseErrorMessage(e))
            }
        }
    }

    companion object {
        /**
         * Ignores modelClass and always builds this view model with the given graph, hence the
         * unchecked cast.
         */
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = PartnerRegistrationViewModel(graph) as T
            }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PartnerRegistrationTopBar(pageBg: Color, kind: PartnerRegKind?, nav: NavHostController) {
    // Only DIVE_CENTER gets the dive-centre title; a null kind or any other kind shows the generic
    // partner title. The back arrow pops the navigation stack.
    TopAppBar(
        title = {
            Text(stringResource(if (kind == PartnerRegKind.DIVE_CENTER) R.string.dive_center_registration_title else R.string.partner_reg_title))
        },
        navigationIcon = {
            IconButton(onClick = { nav.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.common_back))
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = pageBg),
    )
}

/** The location lookup needs country, city and address. */
internal suspend fun showGeocodeFieldsMissing(snackbar: SnackbarHostState, context: Context) {
    snackbar.showSnackbar(context.getString(R.string.partner_reg_geocode_missing))
}

/** Geocodes the typed address into the picked coordinates and centres the map on it (the geocode button). */
@Suppress("DEPRECATION")
internal suspend fun findAddressOnMap(
    mapViewRef: Array<MapView?>,
    snackbar: SnackbarHostState,
    context: Context,
    isGeocoding: MutableState<Boolean>,
    address: String,
    city: String,
    country: String,
    pickedLatitude: MutableState<Double?>,
    pickedLongitude: MutableState<Double?>,
) {
    // The flag is raised before the lookup and lowered after it; GeocodeButtonLabel swaps its text
    // for a spinner while it is true.
    isGeocoding.value = true
    val found = withContext(Dispatchers.IO) {
        // The query joins address, city and country with ", " and asks for at most one match.
        // runCatching turns any geocoder exception into null, as does a null or empty result list.
        runCatching { Geocoder(context).getFromLocationName("$address, $city, $country", 1)?.firstOrNull() }.getOrNull()
    }
    isGeocoding.value = false
    // With no match the picked coordinates keep their previous values and only a snackbar is
    // shown.
    if (found == null) {
        snackbar.showSnackbar(context.getString(R.string.partner_reg_geocode_no_results))
        return
    }
    pickedLatitude.value = found.latitude
    pickedLongitude.value = found.longitude
    // If the array's slot is still null, the coordinates are stored but the map is not moved.
    // Otherwise it zooms to level 15 on the found point.
    mapViewRef[0]?.controller?.run {
        setZoom(15.0)
        setCenter(GeoPoint(found.latitude, found.longitude))
    }
}

@Composable
internal fun GeocodeButtonLabel(isGeocoding: Boolean) {
    if (isGeocoding) CircularProgressIndicator(Modifier.size(18.dp)) else Text(stringResource(R.string.partner_reg_find_on_map))
}
