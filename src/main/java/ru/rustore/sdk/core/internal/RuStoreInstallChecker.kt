/*
 * Reports whether a trusted RuStore install exists, trying the QA package first and the release
 * package only when QA is not installed.
 */
package ru.rustore.sdk.core.internal

import android.content.pm.PackageManager
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException

/**
 * Проверка установки RuStore
 *
 * @param packageManager [PackageManager]
 */
public class RuStoreInstallChecker(
    private val packageManager: PackageManager,
) {

    /**
     * A QA install that is present but signed with an unlisted certificate yields false without
     * checking the release package.
     */
    private fun checkRuStoreTrust(): Boolean = try {
        verifyQaPackage(packageManager) != null
    } catch (_: RuStoreNotInstalledException) {
        PackageSignatureVerifier(packageManager)
            .verify(TrustedPackage.RELEASE) != null
    }

    /**
     * Проверка приложения RuStore на возможность запуска отдельным приложением.
     *
     * @return true RuStore доступен для запуска, false RuStore недоступен или не установлен
     */
    public fun isRuStoreAvailable(): Boolean = try {
        checkRuStoreTrust()
    } catch (_: RuStoreException) {
        // Any RuStore failure is reported as unavailable.
        false
    }
}
