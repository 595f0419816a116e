/*
 * The RuStore checks with no RuStore installed and with one signed by a made-up certificate: the
 * install checker reports it unavailable and the resolver refuses each call.
 */
package ru.rustore.sdk.core.security

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreTrustException
import ru.rustore.sdk.core.internal.RuStoreInstallChecker

@RunWith(RobolectricTestRunner::class)
class RuStoreChecksTest {
    /**
     * Robolectric supplies this Application and a shadow package manager, so each test can install
     * packages without a device.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Registers a package under the given name whose only signer is the fixed signature below. The
     * tests show that these bytes match no certificate the checks accept, so a package present
     * under a store name still fails trust.
     */
    private fun installWithUnlistedCertificate(packageName: String) {
        val signer = Signature(byteArrayOf(0x30, 0x01, 0x02, 0x03))
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            signingInfo = SigningInfo(3, listOf(signer), null, null)
        })
    }

    /**
     * Checks that all three resolver entry points fail with the same exception type. That holds
     * whether an activity, an activity for a service, or a service by class name is being
     * resolved.
     */
    private fun assertResolverThrows(type: Class<out Throwable>) {
        val resolver = RuStoreComponentResolver(context)
        assertThrows(type) { resolver.resolveActivity(Intent(Intent.ACTION_VIEW)) }
        assertThrows(type) { resolver.resolveActivityForService(Intent(Intent.ACTION_VIEW)) }
        assertThrows(type) { resolver.resolveService("ru.vk.store.provider.appupdate.AppUpdateProvider") }
    }

    @Test
    fun nothingInstalled() {
        // With no store package present, the checker reports false. The resolver throws the
        // not-installed exception rather than the trust one, so absence is kept apart from a bad
        // signer.
        assertFalse(RuStoreInstallChecker(context.packageManager).isRuStoreAvailable())
        assertResolverThrows(RuStoreNotInstalledException::class.java)
    }

    @Test
    fun unlistedQaCertificate() {
        // Only the qa package name is installed here. Being present under that name is not enough
        // when its signer is not accepted.
        installWithUnlistedCertificate("ru.vk.store.qa")
        assertFalse(RuStoreInstallChecker(context.packageManager).isRuStoreAvailable())
        assertResolverThrows(RuStoreTrustException::class.java)
    }

    @Test
    fun unlistedReleaseCertificate() {
        installWithUnlistedCertificate("ru.vk.store")
        assertFalse(RuStoreInstallChecker(context.packageManager).isRuStoreAvailable())
        assertResolverThrows(RuStoreTrustException::class.java)
        // Pointing the intent at another package explicitly does not get past the failed trust
        // check. The same trust exception is still raised.
        val otherPackage = Intent(Intent.ACTION_VIEW).setPackage("com.example.other")
        assertThrows(RuStoreTrustException::class.java) {
            RuStoreComponentResolver(context).resolveActivityForService(otherPackage)
        }
    }
}
