/*
 * Turns an intent or action into one exported activity or service component that belongs to the
 * verified RuStore package. Each public method first gets a VerifiedPackage from
 * RuStorePackageVerifier and queries PackageManager with the query pinned to that package name. It
 * keeps only exported matches whose package equals it and passes them to selectComponent, which
 * demands exactly one distinct component. Query errors, missing components and ambiguous
 * components each raise a different exception after a warning under the RuStoreSecurity tag that
 * includes the verified fingerprints.
 */
package ru.rustore.sdk.core.security

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.exception.RuStoreServiceUnavailableException
import ru.rustore.sdk.core.exception.RuStoreTrustException
import ru.rustore.sdk.core.internal.RuStorePackageVerifier
import ru.rustore.sdk.core.internal.VerifiedPackage

/**
 * Разрешает exported компоненты только в подписанной установке RuStore.
 */
public class RuStoreComponentResolver(
    context: Context,
) {
    private val packageManager = context.packageManager
    private val packageVerifier = RuStorePackageVerifier(context)

    private fun resolveActivity(
        intent: Intent,
        verifiedPackage: VerifiedPackage
    ): ComponentName {
        // The caller's intent is copied so it stays unchanged, and clearing component and selector
        // stops an explicit target from steering resolution away from the pinned package.
        val query = Intent(intent).apply {
            component = null
            selector = null
            `package` = verifiedPackage.packageName
        }
        return selectComponent(
            components = queryActivities(query, verifiedPackage),
            verifiedPackage = verifiedPackage
        )
    }

    /**
     * Разрешить exported Activity для intent внутри доверенной установки RuStore.
     */
    public fun resolveActivity(intent: Intent): ComponentName =
        resolveActivity(intent, packageVerifier.verifiedPackageForActivity())

    /**
     * Разрешить exported Activity и проверить, что явный package intent совпадает с доверенной установкой RuStore.
     */
    public fun resolveActivityForService(intent: Intent): ComponentName {
        val verifiedPackage = packageVerifier.verifiedPackageForService()
        val requestedPackage = intent.`package`
        // An intent with no package is accepted and pinned to the verified one, while a differing
        // package throws before any query.
        if (requestedPackage != null && verifiedPackage.packageName != requestedPackage) {
            throw RuStoreTrustException(
                "RuStore package changed from $requestedPackage " +
                    "to ${verifiedPackage.packageName}"
            )
        }
        return resolveActivity(intent, verifiedPackage)
    }

    /**
     * Разрешить exported Service по action внутри доверенной установки RuStore.
     */
    public fun resolveService(action: String): ComponentName {
        val verifiedPackage = packageVerifier.verifiedPackageForService()
        // Services are matched by action only, with no categories or data.
        val query = Intent(action).setPackage(verifiedPackage.packageName)
        return selectComponent(
            components = queryServices(query, verifiedPackage),
            verifiedPackage = verifiedPackage
        )
    }

    private fun queryActivities(
        intent: Intent,
        verifiedPackage: VerifiedPackage
    ): List<ComponentName> {
        return try {
            val expectedPackage = verifiedPackage.packageName
            // MATCH_DEFAULT_ONLY keeps only activities whose filters accept CATEGORY_DEFAULT.
            packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            ).mapNotNull { resolveInfo ->
                val activity = resolveInfo.activityInfo ?: return@mapNotNull null
                // The package check is repeated on the results, so a match from another package or
                // a non-exported component is dropped.
                if (activity.packageName == expectedPackage && activity.exported) {
                    ComponentName(expectedPackage, activity.name)
                } else {
                    null
                }
            }
        } catch (error: Exception) {
            // Any failure from the query or the mapping is logged and becomes a trust exception,
            // with the original kept as its cause.
            report(
                verifiedPackage = verifiedPackage,
                componentName = null,
                reason = "activity_query_failed"
            )
            throw RuStoreTrustException(
                "Unable to resolve a trusted RuStore activity",
                error
            )
        }
    }

    private fun queryServices(
        intent: Intent,
        verifiedPackage: VerifiedPackage
    ): List<ComponentName> {
        return try {
            val expectedPackage = verifiedPackage.packageName
            packageManager.queryIntentServices(intent, 0).mapNotNull { resolveInfo ->
                val service = resolveInfo.serviceInfo ?: return@mapNotNull null
                if (service.packageName == expectedPackage && service.exported) {
                    ComponentName(expectedPackage, service.name)
                } else {
                    null
                }
            }
        } catch (error: Exception) {
            report(
                verifiedPackage = verifiedPackage,
                componentName = null,
                reason = "service_query_failed"
            )
            throw RuStoreTrustException(
                "Unable to resolve a trusted RuStore service",
                error
            )
        }
    }

    private fun selectComponent(
        components: List<ComponentName>,
        verifiedPackage: VerifiedPackage
    ): ComponentName {
        // Duplicates are collapsed first: for example, two ResolveInfo entries for the same
        // ComponentName count as one, and that component is returned.
        val uniqueComponents = components.distinct()
        return when (uniqueComponents.size) {
            1 -> components.first()
            // No match means the installed RuStore lacks the component, which is reported as
            // outdated.
            0 -> {
                report(
                    verifiedPackage = verifiedPackage,
                    componentName = null,
                    reason = "component_missing"
                )
                throw RuStoreOutdatedException()
            }
            else -> {
                // Several distinct matches are refused rather than one being picked, and the log
                // lists class names from the list before duplicates were removed.
                report(
                    verifiedPackage = verifiedPackage,
                    componentName = components.joinToString { it.className },
                    reason = "component_ambiguous"
                )
                throw RuStoreServiceUnavailableException()
            }
        }
    }

    private fun report(
        verifiedPackage: VerifiedPackage,
        componentName: String?,
        reason: String
    ) {
        // Uses the same key=value format as PackageSignatureVerifier's rejection log, with
        // fingerprints sorted so repeated lines are identical.
        Log.w(
            "RuStoreSecurity",
            "reason=$reason package=${verifiedPackage.packageName} " +
                "component=$componentName " +
                "certificateSha256=${verifiedPackage.certificateSha256.sorted()}"
        )
    }
}
