/*
 * Checks the QA entry: null means rejected, and an exception means absent or unreadable.
 */
package ru.rustore.sdk.core.internal

import android.content.pm.PackageManager

internal fun verifyQaPackage(packageManager: PackageManager): VerifiedPackage? = PackageSignatureVerifier(packageManager)
    .verify(TrustedPackage.QA)
