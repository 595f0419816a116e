/*
 * Finds the trusted RuStore install for the component resolver: the QA package first and the
 * release package only when QA is not installed, as RuStoreInstallChecker does. A package signed
 * with an unlisted certificate raises a trust exception, and none installed raises not-installed.
 */
package ru.rustore.sdk.core.internal

import android.content.Context
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreTrustException

internal class RuStorePackageVerifier(
    context: Context,
) {
    private val packageManager = context.packageManager

    fun verifiedPackageForActivity(): VerifiedPackage = verifiedPackage()

    fun verifiedPackageForService(): VerifiedPackage = verifiedPackage()

    private fun verifiedPackage(): VerifiedPackage {
        val (trustedPackage, verifiedPackage) = try {
            TrustedPackage.QA to verifyQaPackage(packageManager)
        } catch (_: RuStoreNotInstalledException) {
            TrustedPackage.RELEASE to PackageSignatureVerifier(packageManager).verify(TrustedPackage.RELEASE)
        }
        return verifiedPackage
            ?: throw RuStoreTrustException("Untrusted RuStore certificate: ${trustedPackage.packageName}")
    }
}
