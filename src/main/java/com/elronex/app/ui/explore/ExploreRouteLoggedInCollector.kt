package com.elronex.app.ui.explore

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.flow.FlowCollector

// Logged in while a non-blank token is present.
class ExploreRouteLoggedInCollector(private val scope: ProduceStateScope<Boolean>) :
    FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null, empty and whitespace-only values all count as logged out.
        scope.value = !value.isNullOrBlank()
    }
}
