/*
 * Builds the dropdown entries for the country filter. The first entry clears the filter, and one
 * entry follows per country in list order. Each entry closes the menu before it updates the view
 * model.
 */
package com.elronex.app.ui.explore

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class DiveSitesIosCountryMenu(
    private val vm: ExploreViewModel,
    private val countries: List<String>,
) {
    @Composable
    operator fun invoke(dismiss: () -> Unit) {
        // Passing null clears the country filter instead of selecting a country.
        DropdownMenuItem(
            text = { Text(DiveSitesIosStrings.SHOW_ALL, style = DiveSitesIosTypography.SubBody) },
            onClick = {
                dismiss()
                vm.setFilterCountry(null)
            },
        )
        countries.forEach { c ->
            DropdownMenuItem(
                text = { CountryItemText(c) },
                onClick = {
                    dismiss()
                    vm.setFilterCountry(c)
                },
            )
        }
    }
}
