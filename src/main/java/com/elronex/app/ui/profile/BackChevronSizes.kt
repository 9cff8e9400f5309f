package com.elronex.app.ui.profile

/** Sizes of the iOS-style back chevron (DiveCenterAdminBackIcon). */
internal object BackChevronSizes {
    const val ICON_HIT_SIZE = 24f
    const val CHEVRON_BACK_SCALE = 0.75f
    const val CHEVRON_BACK_START_PAD = 4f
}
