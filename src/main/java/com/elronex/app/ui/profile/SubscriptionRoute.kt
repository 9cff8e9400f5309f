/*
 * Shows the diver's current plan from the session user and lists what the pro plan includes. The
 * user comes from SessionViewModel's state flow, so the screen redraws whenever refreshProfile
 * brings a new user.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.ui.main.SessionViewModel

/**
 * The plan the server reports on the user (role DIVER_PRO / DIVER_BASIC and the subscription fields). The plan is
 * bought and managed outside the app; "sync" pulls the user again so a change made elsewhere shows here.
 */
@Composable
fun SubscriptionRoute(graph: AppGraph, vm: SessionViewModel, innerNav: NavController) {
    val user by vm.user.collectAsState()
    // Normalised so " diver_pro " and "DIVER_PRO" compare equal; no user or no role gives an empty
    // string.
    val role = user?.role?.trim()?.uppercase().orEmpty()
    // Either signal is enough: a DIVER_PRO role or a tier of "pro" in any letter case. A null tier
    // compares false, so a basic role without a tier counts as basic.
    val isPro = role == "DIVER_PRO" || user?.subscriptionTier.equals("PRO", ignoreCase = true)
    SettingsPage(stringResource(R.string.screen_subscription), innerNav) {
        // Only a non-empty role outside the DIVER family gets the hint; an empty role, as before
        // the user loads, falls through to the plan view and shows the basic plan.
        if (role.isNotEmpty() && !role.startsWith("DIVER")) {
            Text(stringResource(R.string.subscription_not_diver_hint))
        } else {
            Text(stringResource(R.string.subscription_tier_current), style = MaterialTheme.typography.labelLarge)
            Text(
                stringResource(if (isPro) R.string.profile_role_diver_pro else R.string.profile_role_diver_basic),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // Status and expiry show only for pro, and each is skipped when blank.
            if (isPro) {
                Text(stringResource(R.string.subscription_active_title), style = MaterialTheme.typography.titleMedium)
                user?.subscriptionStatus?.takeIf { it.isNotBlank() }?.let { Text(it) }
                user?.subscriptionExpiresAt?.takeIf { it.isNotBlank() }?.let {
                    // If the value is an ISO-8601 timestamp, its first ten characters are the date
                    // part; a shorter value is shown whole.
                    Text("${stringResource(R.string.subscription_expires)} ${it.take(10)}")
                }
            } else {
                Text(stringResource(R.string.subscription_upgrade_title), Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.subscription_explanation_body))
            }
            Text(stringResource(R.string.subscription_pro_features), Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
            listOf(
                R.string.subscription_bullet_logbook,
                R.string.subscription_bullet_gear,
                R.string.subscription_bullet_social,
                R.string.subscription_bullet_chats,
            ).forEach { Text("• " + stringResource(it)) }
            Text(stringResource(R.string.subscription_pro_manage_note), Modifier.padding(top = 16.dp), style = MaterialTheme.typography.bodySmall)
        }
        // Placed outside both branches, so every role can pull the user again.
        Button(onClick = { vm.refreshProfile() }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(stringResource(R.string.subscription_sync_account))
        }
    }
}
