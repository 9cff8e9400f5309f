package com.elronex.app.certs

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.elronex.app.R
import com.elronex.app.data.local.setGearProfilesJson
import com.elronex.app.profile.ProfileHarness
import com.elronex.app.ui.profile.CertificateOcr
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// A tall screen, so the add form fits without scrolling.
@Config(qualifiers = "w411dp-h1000dp")
class CertsTest : ProfileHarness() {
    private fun certs(id: String) = (server.users.getValue(id)["diverProfile"] as Map<*, *>)["certifications"] as List<Map<*, *>>
    private fun tapIcon(description: Int) = compose.onNodeWithContentDescription(s(description)).performClick().also { idle() }
    private val gearJson get() = runBlocking { app.graph.tokenStore.getGearProfilesJson() }.orEmpty()

    @Test
    fun serverCertificationIsListedShownAndDeleted() {
        val cert = mapOf("id" to "c1", "agency" to "PADI", "level" to "Open Water Diver", "certificateNumber" to "PX-12345")
        val id = start("elronex://certifications", diver + ("diverProfile" to ((diver["diverProfile"] as Map<String, Any?>) + ("certifications" to listOf(cert)))))
        tap("Open Water Diver")
        waitForText("PX-12345")
        tap(s(R.string.common_close))
        tapIcon(R.string.common_delete)
        eventually { certs(id).isEmpty() }
        waitForText(s(R.string.certifications_empty))
    }

    @Test
    fun cardTextIsReadIntoTheFormFields() {
        val r = CertificateOcr.parse("PADI\nADVANCED OPEN WATER DIVER\nInstructor: J. Smith\nInstructor No: 98765\nCert No: 2103A77\nDate 14/03/2021")
        assertEquals("PADI", r.organization)
        assertEquals("ADVANCED OPEN WATER DIVER", r.level)
        assertEquals("98765", r.instructorNumber)
        assertEquals("2103A77", r.certificateNumber)
        assertEquals(LocalDate.of(2021, 3, 14).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), r.issueDateMillis)
        assertTrue(!CertificateOcr.parse("hello").isNotEmpty)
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
        assertEquals("[]", gearJson)
    }
}
