/*
 * Decides whether an installed package is signed by a certificate set listed for a TrustedPackage
 * entry. verify asks getSignerInfo for SHA-256 certificate fingerprints, read through SigningInfo
 * on API 28 and up or through the older signatures array below it. It then checks that the signer
 * data is consistent before matching it against the allowed sets. A missing package or
 * inconsistent or unreadable signer data raises an exception, while a readable but unlisted
 * certificate is logged and yields null.
 */
package ru.rustore.sdk.core.internal

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import android.util.Log
import java.security.MessageDigest
import java.security.cert.CertificateEncodingException
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreTrustException

internal class PackageSignatureVerifier(
    private val packageManager: PackageManager,
    private val sdkVersion: Int = Build.VERSION.SDK_INT,
) {
    /**
     * Returns a VerifiedPackage when the current signers equal an allowed set, or when any single
     * signer in the certificate history is allowed by itself. For example, a history {old, new}
     * with allowedSignerSets {{old}} passes even though the current set is {new}.
     */
    fun verify(trustedPackage: TrustedPackage): VerifiedPackage? {
        val packageName = trustedPackage.packageName
        val signerInfo = getSignerInfo(packageName)
        val currentSigners = signerInfo.currentSigners
        val hasMultipleCurrentSigners = signerInfo.currentCount > 1
        // Fingerprints must match the reported signer count and, when a history exists, belong to it
        val currentSignerInfoTrusted = currentSigners.isNotEmpty() &&
            currentSigners.size == signerInfo.currentCount &&
            hasMultipleCurrentSigners == signerInfo.hasMultipleSigners
        // readSigningInfo leaves the history empty for several signers, and the pre-P path never
        // fills it, so this check only applies to a single signer, whose fingerprint must then
        // appear in its own history.
        val signerHistoryTrusted = signerInfo.signerHistory.isEmpty() ||
            signerInfo.signerHistory.contains(currentSigners.singleOrNull())
        if (!currentSignerInfoTrusted || !signerHistoryTrusted) {
            logRejection(
                packageName = packageName,
                fingerprints = currentSigners,
                reason = "certificate_unavailable"
            )
            throw RuStoreTrustException("Cannot verify RuStore certificate: $packageName")
        }
        if (currentSigners in trustedPackage.allowedSignerSets ||
            signerInfo.signerHistory.any { signer -> setOf(signer) in trustedPackage.allowedSignerSets }
        ) {
            return VerifiedPackage(
                packageName = packageName,
                certificateSha256 = currentSigners
            )
        }

        logRejection(
            packageName = packageName,
            fingerprints = currentSigners,
            reason = "certificate_rejected"
        )
        return null
    }

    @Suppress("DEPRECATION")
    private fun getSignerInfo(packageName: String): SignerInfo = try {
        // API 28 (P) and later expose SigningInfo through GET_SIGNING_CERTIFICATES, while older
        // releases only fill the signatures array.
        val flags = if (sdkVersion >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }
        val packageInfo = packageManager.getPackageInfo(packageName, flags)

        if (sdkVersion >= Build.VERSION_CODES.P) {
            packageInfo.readSigningInfo()
        } else {
            val signatures = packageInfo.signatures
            SignerInfo(
                currentSigners = signatures.sha256Fingerprints(),
                signerHistory = emptySet(),
                hasMultipleSigners = signatures.orEmpty().size > 1,
                currentCount = signatures.orEmpty().size
            )
        }
    } catch (_: PackageManager.NameNotFoundException) {
        // Because this is thrown from a catch clause, the general handler below does not catch it,
        // so callers can tell an absent package from an untrusted one.
        throw RuStoreNotInstalledException()
    } catch (error: Exception) {
        // Any other failure, including the CertificateEncodingException for an empty certificate,
        // is logged with no fingerprints and wrapped.
        logRejection(
            packageName = packageName,
            fingerprints = emptySet(),
            reason = "certificate_unavailable"
        )
        throw RuStoreTrustException(
            "Cannot verify RuStore certificate: $packageName",
            error
        )
    }

    private fun PackageInfo.readSigningInfo(): SignerInfo {
        // Without signing info the count is 0 and the set is empty, which verify rejects with a
        // trust exception.
        val signingInfo = signingInfo ?: return SignerInfo(
            currentSigners = emptySet(),
            signerHistory = emptySet(),
            hasMultipleSigners = false,
            currentCount = 0,
        )
        val signers = signingInfo.apkContentsSigners
        val hasMultipleSigners = signingInfo.hasMultipleSigners()
        return SignerInfo(
            currentSigners = signers.sha256Fingerprints(),
            signerHistory = if (hasMultipleSigners) {
                emptySet()
            } else {
                signingInfo.signingCertificateHistory.sha256Fingerprints()
            },
            hasMultipleSigners = hasMultipleSigners,
            currentCount = signers.orEmpty().size
        )
    }

    private fun logRejection(
        packageName: String,
        fingerprints: Set<String>,
        reason: String
    ) {
        Log.w(
            "RuStoreSecurity",
            "reason=$reason package=$packageName component=null certificateSha256=${fingerprints.sorted()}"
        )
    }

    /**
     * Hashes each certificate to 64 lowercase hex characters. A null array gives an empty set, and
     * identical certificates collapse into one entry, which is why verify compares the set size
     * with currentCount.
     */
    private fun Array<Signature>?.sha256Fingerprints(): Set<String> =
        orEmpty().map { signature ->
            val certificate = signature.toByteArray()
            if (certificate.isEmpty()) throw CertificateEncodingException("Empty signing certificate")
            MessageDigest.getInstance("SHA-256")
                .digest(certificate)
                .joinToString(separator = "") { byte -> "%02x".format(byte) }
        }.toSet()

    private class SignerInfo(
        val currentSigners: Set<String>,
        val signerHistory: Set<String>,
        val hasMultipleSigners: Boolean,
        val currentCount: Int
    )
}
