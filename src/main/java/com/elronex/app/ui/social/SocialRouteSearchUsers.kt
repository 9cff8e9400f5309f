package com.elronex.app.ui.social

internal class SocialRouteSearchUsers(
    private val viewModel: SocialViewModel
) : () -> Unit {
    /**
     * Passes no query; each call triggers runSearch once on the captured view model.
     */
    override fun invoke() {
        viewModel.runSearch()
    }
}
