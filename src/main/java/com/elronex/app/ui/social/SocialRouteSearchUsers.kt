package com.elronex.app.ui.social

internal class SocialRouteSearchUsers(
    private val viewModel: SocialViewModel
) : Function0<Unit> {
    /**
     * Passes no query; each call triggers searchUsers once on the captured view model.
     */
    override fun invoke() {
        viewModel.runSearch()
    }
}
