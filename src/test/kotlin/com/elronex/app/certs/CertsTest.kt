/*
 * Covers certifications and gear profiles, each opened by deep link, plus a direct parse of card
 * text. Certifications are read back from the stub user's diverProfile certifications list, and
 * gear profiles from the JSON string the token store keeps. Icon clicks go through tapIcon, which
 * idles after each one.
 */
package com.elronex.app.certs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.elronex.app.R
import com.elronex.app.data.local.setGearProfilesJson
import com.elronex.app.profile.ProfileHarness
import com.elronex.app.ui.profile.CertificateOcr
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so the add form fits without scrolling.
@Config(qualifiers = "w411dp-h1000dp")
class CertsTest : ProfileHarness() {
    /**
     * A missing or non-list certifications entry reads as an empty list.
     */
    private fun certs(id: String) = ((server.users.getValue(id)["diverProfile"] as Map<*, *>)["certifications"] as? List<Map<*, *>>).orEmpty()
    private fun tapIcon(description: Int) = compose.onNodeWithContentDescription(s(description)).performClick().also { idle() }
    /**
     * A getter, so every read blocks on the token store afresh; a null value reads as empty.
     */
    private val gearJson get() = runBlocking { app.graph.tokenStore.getGearProfilesJson() }.orEmpty()

    @Test
    fun serverCertificationIsListedShownAndDeleted() {
        val cert = mapOf("id" to "c1", "agency" to "PADI", "level" to "Open Water Diver", "certificateNumber" to "PX-12345")
        // Starts from the diver fields and replaces only diverProfile's certifications with the
        // one cert.
        val id = start("elronex://certifications", diver + ("diverProfile" to ((diver["diverProfile"] as Map<String, Any?>) + ("certifications" to listOf(cert)))))
        tap("Open Water Diver")
        waitForText("PX-12345")
        tap(s(R.string.common_close))
        tapIcon(R.string.common_delete)
        eventually { certs(id).isEmpty() }
        waitForText(s(R.string.certifications_empty))
    }

    @Test
    fun addedCertificationIsKeptInTheDiverProfile() {
        val id = start("elronex://certifications")
        tapIcon(R.string.certifications_add_title)
        tap(s(R.string.certifications_add))
        // An empty add is refused with the required-fields error.
        waitForText(s(R.string.onboarding_err_fill_required))
        tap("${s(R.string.certifications_agency)}: PADI")
        // The agency control shows its preset choice, and picking Other opens the free-text agency
        // field.
        tap(s(R.string.certifications_agency_other))
        type(s(R.string.certifications_agency_custom_hint), "Reef Academy")
        type(s(R.string.certifications_level), "Rescue Diver")
        type(s(R.string.certifications_number), "RA-778")
        // The picker answers with a file: URI, which the repository sends as is (content: ones it uploads first).
        tap(s(R.string.certifications_pick_card))
        // The file's bytes are arbitrary; the test compares only the file's URI.
        val card = Uri.fromFile(File(app.cacheDir, "card.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) })
        // Answers the picker's started-for-result intent with RESULT_OK and the card URI.
        scenario.onActivity { a -> shadowOf(a).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(card)) } }
        waitForText(s(R.string.certifications_card_selected))
        tap(s(R.string.certifications_add))
        eventually { certs(id).isNotEmpty() }
        val c = certs(id).single()
        // A new certification is stored as PENDING and keeps the file URI unchanged as its card
        // URL.
        assertEquals(listOf("Reef Academy", "Rescue Diver", "RA-778", "PENDING", card.toString()), listOf(c["agency"], c["level"], c["certificateNumber"], c["verificationStatus"], c["cardImageUrl"]))
        // The dialog closes and the list, read again, shows the new card.
        eventually { compose.onAllNodesWithText(s(R.string.certifications_add_title)).fetchSemanticsNodes().isEmpty() }
        waitForText("Reef Academy")
    }

    @Test
    fun cardTextIsReadIntoTheFormFields() {
        // Each field comes from its labelled line. Instructor No gives 98765 and Cert No gives
        // 2103A77. Date 14/03/2021 is read day first, as 14 March 2021 at midnight UTC.
        val r = CertificateOcr.parse("PADI\nADVANCED OPEN WATER DIVER\nInstructor: J. Smith\nInstructor No: 98765\nCert No: 2103A77\nDate 14/03/2021")
        assertEquals("PADI", r.organization)
        assertEquals("ADVANCED OPEN WATER DIVER", r.level)
        assertEquals("98765", r.instructorNumber)
        assertEquals("2103A77", r.certificateNumber)
        assertEquals(LocalDate.of(2021, 3, 14).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), r.issueDateMillis)
        // Text with no recognised field gives an empty result.
        assertTrue(!CertificateOcr.parse("hello").isNotEmpty)
    }

    @Test
    fun gearProfileIsCreatedWithItsItems() {
        start("elronex://gear_profiles")
        waitForText(s(R.string.ui_profile_no_gear_profiles_yet))
        tapIcon(R.string.ui_profile_add_gear_profile)
        type(s(R.string.gear_profile_name), "Red Sea")
        tap(s(R.string.ui_profile_add_gear_item))
        // A new item starts in the mask category, and the control reads category: value.
        tap("${s(R.string.gear_category)}: ${s(R.string.ui_gear_category_mask)}")
        tap(s(R.string.ui_gear_category_fins))
        type(s(R.string.gear_size), "L")
        tap(s(R.string.gear_add_item))
        tap(s(R.string.common_save))
        // The row counts the profile's items, here the one fins item.
        waitForText("1 ${s(R.string.ui_gear_profile_items_suffix)}")
        eventually { gearJson.contains("Red Sea") && gearJson.contains("\"FINS\"") }
    }

    @Test
    fun storedGearItemIsEditedAndTheProfileDeleted() {
        // A category stored in another spelling is read as the known one.
        runBlocking { app.graph.tokenStore.setGearProfilesJson("""[{"id":"p1","name":"Dahab","items":[{"id":"i1","category":"fins","size":"M"}]}]""") }
        start("elronex://gear_profiles")
        tap("Dahab")
        tap(s(R.string.ui_gear_category_fins))
        type(s(R.string.gear_size), "XL")
        idle(1000) // the detail screen's own Save fades out
        tap(s(R.string.common_save))
        waitForText("XL")
        eventually { gearJson.contains("\"XL\"") }
        tap(s(R.string.gear_delete_profile))
        waitForText(s(R.string.ui_profile_no_gear_profiles_yet))
        // Deleting the only profile leaves an empty JSON array rather than null.
        assertEquals("[]", gearJson)
    }
}
