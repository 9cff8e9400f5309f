/*
 * Renders a partner sign-up form in Jetpack Compose and hands the collected answers to
 * PartnerRegistrationViewModel.submit. PartnerRegistrationForm keeps no state of its own. Every
 * input reads from a MutableState supplied by the caller and writes straight back into it, so the
 * values outlive recomposition and the caller can read them. Two constructor flags shape the
 * layout. fixedKind hides the kind chooser and overrides the chosen kind on submit. needCoords
 * adds a map picker with an address lookup and makes a picked point a condition for submitting. A
 * consent checkbox gates the submit button, and while uiState reports loading the button is
 * replaced by a spinner.
 */
package com.elronex.app.ui.auth

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.iosAccentLinkColor
import com.elronex.app.ui.theme.iosSecondaryMutedTextColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.views.MapView

/**
 * Bundles the state holders and dependencies for one form instance. The caller creates them and
 * keeps ownership; this class only reads and assigns their values. needCoords is fixed for the
 * instance and isn't recomputed here from kindState or shopTypeState, so switching those chips
 * does not by itself add or remove the map section or the coordinate rule on submit.
 */
internal class PartnerRegistrationForm(
    val fixedKind: PartnerRegKind?,
    val needCoords: Boolean,
    val fieldColors: TextFieldColors,
    val mapViewRef: Array<MapView?>,
    val scope: CoroutineScope,
    val context: Context,
    val vm: PartnerRegistrationViewModel,
    val kindState: MutableState<PartnerRegKind>,
    val chipColors: SelectableChipColors,
    val shopTypeState: MutableState<PartnerRegShopType>,
    val nameState: MutableState<String>,
    val descriptionState: MutableState<String>,
    val contactEmailState: MutableState<String>,
    val contactPhoneState: MutableState<String>,
    val countryState: MutableState<String>,
    val cityState: MutableState<String>,
    val addressState: MutableState<String>,
    val websiteState: MutableState<String>,
    val pickedLatState: MutableState<Double?>,
    val pickedLngState: MutableState<Double?>,
    val isGeocodingState: MutableState<Boolean>,
    val snackbar: SnackbarHostState,
    val consentAcceptedState: MutableState<Boolean>,
    val uriHandler: UriHandler,
    val legalBase: String,
    val uiState: State<PartnerRegUiState>,
) {
    /**
     * Called as form() from a composable. Each read of a .value below subscribes this composition
     * to that state, so editing any field, chip or checkbox recomposes the parts that read it. No
     * remember is used here, so the holders must be remembered by the caller to survive
     * recomposition.
     */
    @Composable
    operator fun invoke() {
                // Sections are stacked with the shared IosDesign padding and spacing. The explicit
                // Spacers further down add their height on top of sectionSpacing, not in place of
                // it.
                Column(
                    modifier = Modifier.padding(IosDesign.screenPadding),
                    verticalArrangement = Arrangement.spacedBy(IosDesign.sectionSpacing),
                ) {
                    // Only a fixed DIVE_CENTER gets its own subtitle. A fixed SHOP and the
                    // free-choice case where fixedKind is null both show the generic partner
                    // subtitle.
                    Text(
                        text = if (fixedKind == PartnerRegKind.DIVE_CENTER) {
                            stringResource(R.string.dive_center_registration_subtitle)
                        } else {
                            stringResource(R.string.partner_reg_subtitle)
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = iosSecondaryMutedTextColor(),
                    )
                    // The kind chooser appears only when the caller didn't fix the kind. With
                    // fixedKind set, submit sends fixedKind no matter what kindState holds.
                    if (fixedKind == null) {
                        Text(
                            text = stringResource(R.string.partner_reg_kind_label),
                            style = MaterialTheme.typography.labelLarge,
                            color = iosSecondaryMutedTextColor(),
                        )
                        // The two chips act as a radio group because each onClick assigns its own
                        // kind. Exactly one reads as selected as long as kindState holds one of
                        // these two values, and tapping the selected chip again leaves it selected
                        // rather than clearing it.
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(
                                selected = kindState.value == PartnerRegKind.DIVE_CENTER,
                                onClick = { kindState.value = PartnerRegKind.DIVE_CENTER },
                                label = { Text(stringResource(R.string.partner_reg_kind_dive_center)) },
                                colors = chipColors,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            FilterChip(
                                selected = kindState.value == PartnerRegKind.SHOP,
                                onClick = { kindState.value = PartnerRegKind.SHOP },
                                label = { Text(stringResource(R.string.partner_reg_kind_shop)) },
                                colors = chipColors,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }

                    // Keyed on kindState rather than fixedKind, so with a fixed kind the shop-type
                    // chips follow whatever value the caller placed in kindState. shopTypeState
                    // keeps its last value when the kind switches away from SHOP, and submit
                    // passes it either way.
                    if (kindState.value == PartnerRegKind.SHOP) {
                        Text(
                            text = stringResource(R.string.partner_reg_shop_type_label),
                            style = MaterialTheme.typography.labelLarge,
                            color = iosSecondaryMutedTextColor(),
                        )
                        // Same radio pattern as the kind chips, writing OFFLINE or ONLINE into
                        // shopTypeState. Neither chip is shown selected if shopTypeState starts
                        // with any other value.
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(
                                selected = shopTypeState.value == PartnerRegShopType.OFFLINE,
                                onClick = { shopTypeState.value = PartnerRegShopType.OFFLINE },
                                label = { Text(stringResource(R.string.partner_reg_shop_offline)) },
                                colors = chipColors,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            FilterChip(
                                selected = shopTypeState.value == PartnerRegShopType.ONLINE,
                                onClick = { shopTypeState.value = PartnerRegShopType.ONLINE },
                                label = { Text(stringResource(R.string.partner_reg_shop_online)) },
                                colors = chipColors,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }

                    // Shown whenever coordinates aren't required, in place of the map section
                    // further down. The string is named after online shops, but the only condition
                    // checked is needCoords.
                    if (!needCoords) {
                        Text(
                            text = stringResource(R.string.partner_reg_coords_hint_shop_online),
                            style = MaterialTheme.typography.bodySmall,
                            color = iosSecondaryMutedTextColor(),
                        )
                    }

                    // Each text field is controlled: its value comes from its state, and
                    // onValueChange writes the raw text back with no trimming or checks.
                    // Single-line fields get a 50.dp minimum height, and the two multi-line ones
                    // get 52.dp.
                    OutlinedTextField(
                        value = nameState.value,
                        onValueChange = { nameState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_name)) },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 50.dp),
                        colors = fieldColors,
                    )
                    // minLines = 2 shows two lines from the start. No maxLines is set, so the
                    // field keeps growing with longer text.
                    OutlinedTextField(
                        value = descriptionState.value,
                        onValueChange = { descriptionState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_description)) },
                        minLines = 2,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 52.dp),
                        colors = fieldColors,
                    )
                    // The Email and Phone keyboard types only pick the soft keyboard layout. Any
                    // text, including letters in the phone field, still reaches its state
                    // unchanged.
                    OutlinedTextField(
                        value = contactEmailState.value,
                        onValueChange = { contactEmailState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_contact_email)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 50.dp),
                        colors = fieldColors,
                    )
                    OutlinedTextField(
                        value = contactPhoneState.value,
                        onValueChange = { contactPhoneState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_contact_phone)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 50.dp),
                        colors = fieldColors,
                    )
                    // Country, city and address also feed the lookup button in the map section,
                    // which trims all three and needs each to be non-blank.
                    OutlinedTextField(
                        value = countryState.value,
                        onValueChange = { countryState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_country)) },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 50.dp),
                        colors = fieldColors,
                    )
                    OutlinedTextField(
                        value = cityState.value,
                        onValueChange = { cityState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_city)) },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 50.dp),
                        colors = fieldColors,
                    )
                    OutlinedTextField(
                        value = addressState.value,
                        onValueChange = { addressState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_address)) },
                        minLines = 2,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 52.dp),
                        colors = fieldColors,
                    )
                    OutlinedTextField(
                        value = websiteState.value,
                        onValueChange = { websiteState.value = it },
                        label = { Text(stringResource(R.string.partner_reg_website)) },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 50.dp),
                        colors = fieldColors,
                    )

                    // The map block and the coordinate condition on the submit button both depend
                    // on needCoords, so coordinates are required only when the picker is actually
                    // shown.
                    if (needCoords) {
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = stringResource(R.string.partner_reg_map_section),
                            style = MaterialTheme.typography.labelLarge,
                            color = iosSecondaryMutedTextColor(),
                        )
                        Text(
                            text = stringResource(R.string.partner_reg_map_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = iosSecondaryMutedTextColor(),
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        // Gets the current coordinates to display and writes both back together
                        // when the user picks a point. mapViewRef is the same array later passed
                        // to findAddressOnMap, so both work with one shared holder.
                        PartnerRegistrationLocationMap(
                            lat = pickedLatState.value,
                            lng = pickedLngState.value,
                            mapViewRef = mapViewRef,
                            onPick = { lat, lng ->
                                pickedLatState.value = lat
                                pickedLngState.value = lng
                            },
                        )
                        // Searches the map for the typed address. The fields are trimmed before
                        // the blank check, so a city of "   " counts as empty and shows the
                        // missing-fields message instead of starting a lookup. The button is
                        // disabled while isGeocodingState is true, which blocks a second lookup
                        // until the flag is cleared.
                        OutlinedButton(
                            onClick = {
                                val c = countryState.value.trim()
                                val ci = cityState.value.trim()
                                val a = addressState.value.trim()
                                // Country, city and address are all required to look up the location
                                if (c.isEmpty() || ci.isEmpty() || a.isEmpty()) {
                                    // onClick is not a coroutine, so the message is shown from a
                                    // coroutine launched in the caller's scope.
                                    scope.launch { showGeocodeFieldsMissing(snackbar, context) }
                                } else {
                                    // findAddressOnMap receives the state holders themselves,
                                    // not their values. This lets it update isGeocodingState and
                                    // the picked coordinates after the coroutine resumes.
                                    scope.launch {
                                        // Receives the trimmed strings, so spaces around the typed
                                        // values never reach the lookup, while the fields
                                        // themselves keep the user's text unchanged.
                                        findAddressOnMap(
                                            mapViewRef = mapViewRef,
                                            snackbar = snackbar,
                                            context = context,
                                            isGeocoding = isGeocodingState,
                                            address = a,
                                            city = ci,
                                            country = c,
                                            pickedLatitude = pickedLatState,
                                            pickedLongitude = pickedLngState,
                                        )
                                    }
                                }
                            },
                            enabled = !isGeocodingState.value,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = iosAccentLinkColor(),
                            ),
                        ) {
                            // Receives the same isGeocodingState value that disables the button,
                            // so the label and the enabled state change on the same recomposition.
                            GeocodeButtonLabel(isGeocoding = isGeocodingState.value)
                        }
                        // Appears only when both coordinates are set, the same pair check the
                        // submit button uses. With just one of them set, neither this text shows
                        // nor does submit enable.
                        if (pickedLatState.value != null && pickedLngState.value != null) {
                            Text(
                                text = stringResource(R.string.partner_reg_location_selected),
                                style = MaterialTheme.typography.bodySmall,
                                color = iosSecondaryMutedTextColor(),
                            )
                        }
                    }

                    // Top alignment keeps the checkbox level with the first line of the multi-line
                    // consent text next to it.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // Only the checkbox itself toggles consent. Tapping the text or the links
                        // beside it does not change consentAcceptedState.
                        Checkbox(
                            checked = consentAcceptedState.value,
                            onCheckedChange = { consentAcceptedState.value = it },
                        )
                        // weight comes from the enclosing Row's scope. The text column takes all
                        // the width left beside the checkbox, so long consent text wraps instead
                        // of running past the edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.personal_data_consent_checkbox),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                            Spacer(Modifier.height(6.dp))
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Text(
                                    text = stringResource(R.string.legal_open_privacy),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = iosAccentLinkColor(),
                                    modifier = Modifier.clickable {
                                        // Builds the link by appending a path after a literal
                                        // slash, so a legalBase that already ends in a slash
                                        // yields two slashes in a row. Opening it hands the URI to
                                        // the platform and leaves the form state untouched.
                                        uriHandler.openUri("$legalBase/privacy")
                                    },
                                )
                                Spacer(Modifier.height(6.dp))
                                Text(
                                    text = stringResource(R.string.legal_open_agreement),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = iosAccentLinkColor(),
                                    modifier = Modifier.clickable {
                                        // Same joining rule as the privacy link, with the
                                        // agreement path.
                                        uriHandler.openUri("$legalBase/agreement")
                                    },
                                )
                            }
                            // Placed below both links inside the same weighted column, so it wraps
                            // to the width left by the checkbox.
                            Text(
                                text = stringResource(R.string.personal_data_consent_text),
                                style = MaterialTheme.typography.bodySmall,
                                color = iosSecondaryMutedTextColor(),
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // While the view model reports loading, the button leaves the composition
                    // entirely. That stops a second submit from being tapped until loading turns
                    // false again.
                    if (uiState.value.loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(vertical = 16.dp),
                            color = iosAccentLinkColor(),
                        )
                    } else {
                        // Sends each field's current value exactly as typed, with no trimming.
                        // kind is fixedKind when set, otherwise the chip choice. Latitude and
                        // longitude can be null when needCoords is false. Example: with needCoords
                        // true, consent checked, latitude set and longitude null, the button stays
                        // disabled. Clearing needCoords in that same state enables it.
                        Button(
                            onClick = {
                                vm.submit(
                                    kind = fixedKind ?: kindState.value,
                                    shopType = shopTypeState.value,
                                    name = nameState.value,
                                    description = descriptionState.value,
                                    contactEmail = contactEmailState.value,
                                    contactPhone = contactPhoneState.value,
                                    country = countryState.value,
                                    city = cityState.value,
                                    address = addressState.value,
                                    website = websiteState.value,
                                    latitude = pickedLatState.value,
                                    longitude = pickedLngState.value,
                                    privacyPolicyAccepted = consentAcceptedState.value,
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = 50.dp),
                            // Consent is always required; coordinates only when the partner needs a location
                            enabled = consentAcceptedState.value &&
                                (!needCoords || (pickedLatState.value != null && pickedLngState.value != null)),
                        ) {
                            Text(stringResource(R.string.partner_reg_submit))
                        }
                    }
                    // Leaves 16.dp below the submit area, after either the spinner or the button.
                    Spacer(modifier = Modifier.height(16.dp))
                }
    }
}
