package com.elronex.app.ui.social

internal class SocialRouteSearchQuery(
    private val viewModel: SocialViewModel
) : (String) -> Unit {
    /**
     * Every query, empty ones included, goes to onQueryChange without trimming or filtering.
     */
    override fun invoke(query: String) {
        viewModel.onQueryChange(query)
    }
}
