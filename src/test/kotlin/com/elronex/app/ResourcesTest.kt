/*
 * Checks under Robolectric that every int field of five generated R classes resolves to a resource
 * entry with that same name, and that the app name string is not blank.
 */
package com.elronex.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The resource APK that the build packs gives each name the id that the committed R.java gives it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val res = ApplicationProvider.getApplicationContext<Application>().resources

    @Test
    fun everyCommittedIdResolvesToItsOwnName() {
        for (type in listOf(R.string::class.java, R.drawable::class.java, R.mipmap::class.java, R.xml::class.java, R.style::class.java)) {
            for (field in type.declaredFields) {
                val id = field.getInt(null)
                // Resource entry names may hold dots where R field names hold underscores, so an
                // entry such as a.b must match the field a_b.
                assertEquals(field.name, res.getResourceEntryName(id).replace('.', '_'))
            }
        }
        assertTrue(res.getString(R.string.app_name).isNotBlank())
    }
}
