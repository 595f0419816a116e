/*
 * Lists each accepted package name with the fingerprint sets its signers must match, where an
 * inner set must equal the whole current signer set.
 */
package ru.rustore.sdk.core.internal

internal enum class TrustedPackage(
    val packageName: String,
    val allowedSignerSets: Set<Set<String>>
) {
    QA(
        packageName = "ru.vk.store.qa",
        allowedSignerSets = setOf(
            setOf("ede11cc1950c698f92325ffba8a7c1152943d6f19ea714e2496703050395edb8")
        )
    ),
    RELEASE(
        packageName = "ru.vk.store",
        allowedSignerSets = setOf(
            setOf("661f20828ef780de0b79bc59f26a30864316355f30e4f91cfa14a20791839914")
        )
    );
}
