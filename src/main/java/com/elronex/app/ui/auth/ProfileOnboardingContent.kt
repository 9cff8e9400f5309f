/*
 * Draws a three-step profile onboarding form with Compose: the first step asks for display name,
 * username, country and city, the second for certification level, agency and dive count range, and
 * the third shows privacy toggles before saving. Every value lives in state holders or a snapshot
 * map passed in by the caller, so reading them redraws the form and writing them survives
 * recomposition of this class. The step counter picks which branch is drawn, and each Next button
 * checks its fields before moving the counter forward. Failed checks show a snackbar from a
 * coroutine in the given scope, and the last step hands every holder to saveProfile.
 */
package com.elronex.app.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the screen's dependencies and shared state holders, and is drawn by calling the instance
 * through invoke; it keeps no state of its own beyond these references.
 */
internal class ProfileOnboardingContent(
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val privacy: SnapshotStateMap<String, Boolean>,
    private val repo: AuthRepository,
    private val nav: NavHostController,
    private val step: MutableIntState,
    private val displayName: MutableState<String>,
    private val username: MutableState<String>,
    private val locale: Locale,
    private val country: MutableState<String>,
    private val showCountryPicker: MutableState<Boolean>,
    private val city: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val certLevel: MutableState<String>,
    private val certAgency: MutableState<String>,
    private val divesRange: MutableState<String>,
    private val saving: MutableState<Boolean>,
) {
    
    /**
     * Applies the caller's padding first and then 16dp inside it, and scrolls vertically so the
     * long option lists in the second step can be reached on small screens.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        

        Column(
            modifier = Modifier
                .padding(pad)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(stringResource(R.string.onboarding_profile_title), style = MaterialTheme.typography.titleLarge)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Basics can always be reopened, but the other two chips act only when the form is
                // already at or past their step, so chips can go back but never skip checks. For
                // example, at step 2 tapping Diving sets step 1, while at step 0 it does nothing.
                StepChip(stringResource(R.string.onboarding_step_basics), selected = step.intValue == 0, modifier = Modifier.weight(1f), onClick = { step.intValue = 0 })
                StepChip(stringResource(R.string.onboarding_step_diving), selected = step.intValue == 1, modifier = Modifier.weight(1f), onClick = { if (step.intValue >= 1) step.intValue = 1 })
                StepChip(stringResource(R.string.onboarding_step_privacy), selected = step.intValue == 2, modifier = Modifier.weight(1f), onClick = { if (step.intValue >= 2) step.intValue = 2 })
            }

            // Any step value other than 0 or 1 falls into the privacy branch.
            when (step.intValue) {
                0 -> {
                    OutlinedTextField(value = displayName.value, onValueChange = { displayName.value = it }, modifier = Modifier.fillMaxWidth(), label = {
                        Text(stringResource(R.string.onboarding_display_name)) })
                    OutlinedTextField(
                        value = username.value,
                        onValueChange = { username.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(stringResource(R.string.onboarding_username)) },
                        supportingText = { Text(stringResource(R.string.onboarding_username_hint)) },
                        singleLine = true
                    )
                    
                    // Country Selector
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // Shows a readable label for the stored country value and ignores typing,
                        // so the country can only change through the picker.
                        OutlinedTextField(
                            value = countryLabel(country.value, locale), 
                            onValueChange = { }, 
                            modifier = Modifier.fillMaxWidth(), 
                            readOnly = true, 
                            label = { Text(stringResource(R.string.onboarding_country)) },
                            singleLine = true
                        )
                        // Lies over the whole text field so a tap anywhere opens the picker
                        // instead of focusing the field; with indication null there is no ripple.
                        // This code only raises the flag, and the picker itself is drawn
                        // elsewhere.
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) { showCountryPicker.value = true }
                        )
                    }

                    OutlinedTextField(value = city.value, onValueChange = { city.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.onboarding_city_optional)) }, singleLine = true)
                    
                    // Clears only display name and city and stays on this step; username and
                    // country are kept, so Next must still pass its checks.
                    TextButton(
                        onClick = { 
                            displayName.value = ""
                            city.value = ""
                        },
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text(stringResource(R.string.onboarding_skip_optional_fields)) }
                    )

                    // Checks run in order and only the first failure is reported: blank username,
                    // then invalid format, then a country shorter than two characters after
                    // trimming. The normalized username is written back only when all pass, so on
                    // failure the field keeps what the user typed.
                    Button(
                        onClick = {
                            val normalizedUsername = normalizedUsername(username.value)
                            when {
                                // Each message runs in a coroutine launched from scope, so the
                                // click handler returns at once.
                                normalizedUsername.isBlank() -> scope.launch { showUsernameRequired(snackbar, graph) }
                                !isValidUsername(normalizedUsername) -> scope.launch { showInvalidUsername(snackbar, graph) }
                                // A two-letter value such as "DE" passes, while an empty or
                                // one-character value fails.
                                country.value.trim().length < 2 -> scope.launch { showCountryRequired(snackbar, graph) }
                                else -> {
                                    username.value = normalizedUsername
                                    step.intValue = 1
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text(stringResource(R.string.onboarding_next)) }
                    )
                }
                1 -> {
                    Text(stringResource(R.string.onboarding_certification_level), style = MaterialTheme.typography.labelLarge)
                    // Each switch acts as one choice in a group: it shows on only while it matches
                    // the stored level, and turning it off is ignored, so a choice can be replaced
                    // but never cleared.
                    for (level in certLevels) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(localizeOnboardingOption(level))
                            Switch(checked = certLevel.value == level, onCheckedChange = { if (it) certLevel.value = level })
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.onboarding_agency), style = MaterialTheme.typography.labelLarge)
                    // Uses the same one-of-many switch pattern as the certification levels,
                    // writing to the agency holder.
                    for (agency in agencies) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(localizeOnboardingOption(agency))
                            Switch(checked = certAgency.value == agency, onCheckedChange = { if (it) certAgency.value = agency })
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.onboarding_dive_count_range), style = MaterialTheme.typography.labelLarge)
                    // Uses the same pattern for the dive count range; all three groups start from
                    // whatever values the caller passed in.
                    for (range in ranges) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(localizeOnboardingOption(range))
                            Switch(checked = divesRange.value == range, onCheckedChange = { if (it) divesRange.value = range })
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Goes back to the basics step; values already chosen on this step stay in
                        // their holders.
                        Button(
                            onClick = { step.intValue = 0 },
                            content = { Text(stringResource(R.string.common_back)) }
                        )
                        // Advances only when level, agency and range are all non-blank; otherwise
                        // the step stays at 1 and a snackbar reports the gap.
                        Button(
                            onClick = {
                                val diving = certLevel.value.isNotBlank() && certAgency.value.isNotBlank() && divesRange.value.isNotBlank()
                                if (diving) step.intValue = 2 else scope.launch { showIncompleteProfileError(snackbar, graph) }
                            },
                            content = { Text(stringResource(R.string.onboarding_next)) }
                        )
                    }
                }
                else -> {
                    // Toggles
                    for (key in privacy.keys) {
                        // Draws one row per key in the map's iteration order, and each toggle
                        // writes straight back into the shared map that is later passed to
                        // saveProfile.
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(localizePrivacyKey(key))
                            // A missing or false entry shows as off, because only a stored true
                            // turns the switch on.
                            Switch(checked = privacy[key] == true, onCheckedChange = { privacy[key] = it })
                        }
                    }
                    // The early return and the enabled flag both check saving, so a second tap
                    // that arrives before the disabled button is redrawn still starts no second
                    // save. This code sets saving to true and never clears it; saveProfile
                    // receives the holder.
                    Button(
                        onClick = {
                            if (saving.value) return@Button
                            saving.value = true
                            scope.launch {
                                // Passes the state holders themselves rather than their values,
                                // and also passes the nav controller and snackbar, so saveProfile
                                // reads current values and handles navigation and messages after
                                // the save.
                                saveProfile(
                                    graph = graph,
                                    privacy = privacy,
                                    repo = repo,
                                    username = username,
                                    displayName = displayName,
                                    city = city,
                                    certLevel = certLevel,
                                    certAgency = certAgency,
                                    divesRange = divesRange,
                                    country = country,
                                    navController = nav,
                                    snackbarHostState = snackbar,
                                    saving = saving
                                )
                            }
                        },
                        enabled = !saving.value,
                        content = { SaveButtonLabel(saving) }
                    )
                }
            }
        }
    }
}
