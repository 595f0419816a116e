/*
 * Stand-in for the store app's update service, a host that can't be had here. It answers each
 * AppUpdateProvider call through the caller's callback from the asking package's install data, as
 * the package manager holds it, and answers a package that is not installed with onError. It offers
 * no newer version: the update it reports is the installed one.
 */
package ru.vk.store.provider.appupdate

import android.content.pm.PackageManager
import android.os.Bundle

class StoreAppUpdateProvider(private val packageManager: PackageManager) : AppUpdateProvider.Stub() {

    override fun getAppUpdateInfo(packageName: String, params: Bundle?, callback: GetAppUpdateInfoCallback) {
        val installData = installData(packageName) ?: return callback.onError(notInstalled(packageName))
        callback.onSuccess(installData)
    }

    override fun startUpdateFlow(packageName: String, callback: StartUpdateFlowCallback) =
        startFlow(packageName, callback, silent = false)

    override fun startUpdateSilentFlow(packageName: String, callback: StartUpdateFlowCallback) =
        startFlow(packageName, callback, silent = true)

    override fun completeUpdateFlow(packageName: String, callback: CompleteUpdateFlowCallback) {
        val installData = installData(packageName) ?: return callback.onError(notInstalled(packageName))
        callback.onSuccess(installData)
    }

    private fun startFlow(packageName: String, callback: StartUpdateFlowCallback, silent: Boolean) {
        val installData = installData(packageName) ?: return callback.onError(notInstalled(packageName))
        installData.putBoolean("silent", silent)
        callback.onSuccess(installData)
    }

    private fun installData(packageName: String): Bundle? = try {
        val info = packageManager.getPackageInfo(packageName, 0)
        Bundle().apply {
            putString("packageName", info.packageName)
            putLong("versionCode", info.longVersionCode)
            putString("versionName", info.versionName)
            putLong("lastUpdateTime", info.lastUpdateTime)
        }
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }

    private fun notInstalled(packageName: String) = "Package is not installed: $packageName"
}
