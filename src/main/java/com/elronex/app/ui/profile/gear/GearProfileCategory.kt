package com.elronex.app.ui.profile.gear

import com.elronex.app.R

/** Kinds of gear in a profile; [raw] is what is stored. */
enum class GearProfileCategory(val raw: String, val label: Int) {
    MASK("MASK", R.string.ui_gear_category_mask),
    SNORKEL("SNORKEL", R.string.ui_gear_category_snorkel),
    FINS("FINS", R.string.ui_gear_category_fins),
    BOOT("BOOT", R.string.ui_gear_category_boot),
    GLOVE("GLOVE", R.string.ui_gear_category_glove),
    WETSUIT("WETSUIT", R.string.ui_gear_category_wetsuit),
    BCD("BCD", R.string.ui_gear_category_bcd),
    COMPENSATOR("COMPENSATOR", R.string.ui_gear_category_compensator),
    REGULATOR("REGULATOR", R.string.ui_gear_category_regulator),
    COMPUTER("COMPUTER", R.string.ui_gear_category_computer),
    TANK("TANK", R.string.ui_gear_category_tank),
    WEIGHT("WEIGHT", R.string.ui_gear_category_weight),
    FLASHLIGHT("FLASHLIGHT", R.string.ui_gear_category_flashlight),
    CAMERA("CAMERA", R.string.ui_gear_category_camera),
    OTHER("OTHER", R.string.ui_gear_category_other);

    companion object {
        /** Any spelling of a known category ("fins", " Fins ") is that category; anything else is OTHER. */
        fun fromRaw(raw: String?): GearProfileCategory =
            entries.firstOrNull { it.raw.equals(raw?.trim(), ignoreCase = true) } ?: OTHER

        fun normalizeStoredCategory(raw: String): String = fromRaw(raw).raw
    }
}
