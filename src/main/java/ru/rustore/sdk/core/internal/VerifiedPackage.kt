/*
 * Holds a package that passed signature checks, with the fingerprints logged alongside it.
 */
package ru.rustore.sdk.core.internal

internal class VerifiedPackage(
    val packageName: String,
    val certificateSha256: Set<String>
)
