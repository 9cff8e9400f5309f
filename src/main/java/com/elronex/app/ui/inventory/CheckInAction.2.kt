package com.elronex.app.ui.inventory

/** Check-in callback bound to the view model. */
private class CheckInAction(
    private val vm: InventoryViewModel,
) : Function1<String, Unit> {
    /**
     * Passes code to checkIn unchanged, with no trimming or empty check here.
     */
    override fun invoke(code: String) {
        this.vm.checkIn(code)
    }
}
