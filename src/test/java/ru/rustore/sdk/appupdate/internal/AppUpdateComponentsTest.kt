/*
 * AppUpdateComponents builds each component lazily, once, InstallStateHolder keeps the state, and
 * AppUpdateParams compares by its version code.
 */
package ru.rustore.sdk.appupdate.internal

import android.content.pm.PackageInstaller
import java.time.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.appupdate.model.InstallState

@RunWith(RobolectricTestRunner::class)
class AppUpdateComponentsTest {
    /**
     * A new instance is built for each test, so every delegate starts uninitialised.
     */
    private val components = AppUpdateComponents(RuntimeEnvironment.getApplication())
    /**
     * These are the Lazy objects behind the components' properties. Reading them directly lets the
     * test call isInitialized without building anything.
     */
    private val delegates = listOf(
        components.`installer$delegate`,
        components.`updateInfoProvider$delegate`,
        components.`storage$delegate`,
        components.`clock$delegate`,
        components.`notifier$delegate`,
        components.`flowController$delegate`,
    )

    @Test
    fun componentsAreBuiltOnceOnFirstRead() {
        // Constructing AppUpdateComponents builds no component.
        assertTrue(delegates.none { it.isInitialized() })
        for (delegate in delegates) {
            val first = delegate.value
            assertTrue(delegate.isInitialized())
            // A second read returns the very object from the first read, so each initializer ran
            // only once.
            assertSame(first, delegate.value)
        }
        assertTrue(components.`installer$delegate`.value is PackageInstaller)
    }

    @Test
    fun clockGivesTheCurrentTime() {
        val clock = components.`clock$delegate`.value as Clock
        // A 5-second margin allows for the time between the two readings.
        assertTrue(Math.abs(clock.millis() - System.currentTimeMillis()) < 5_000)
    }

    @Test
    fun notifierKeepsTheInstallState() {
        val holder = components.`notifier$delegate`.value as InstallStateHolder
        // A new holder starts at the empty state.
        assertEquals(InstallState.empty(), holder.installState.value)
        val downloading = InstallState(2, 10L, 100L, 0)
        holder.installStateSubject.value = downloading
        assertEquals(downloading, holder.installState.value)
        // The exposed state and the writable subject are separate objects, yet a write to the
        // subject shows up in the exposed state.
        assertFalse(holder.installState === holder.installStateSubject)
    }

    @Test
    fun paramsAreEqualByVersionCode() {
        assertEquals(AppUpdateParams(42), AppUpdateParams(42))
        assertEquals(AppUpdateParams(42).hashCode(), AppUpdateParams(42).hashCode())
        assertFalse(AppUpdateParams(42) == AppUpdateParams(43))
        // Two params with the same version code are equal and share a hash code. The toString
        // output names only versionCode.
        assertEquals("AppUpdateParams(versionCode=42)", AppUpdateParams(42).toString())
    }
}
