/*
 * Each AppUpdateProvider call, marshalled through its Proxy to the store's stand-in, reaches the
 * callback it was given.
 */
package ru.vk.store.provider.appupdate

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppUpdateProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The Proxy wraps a local Stub, so each call is marshalled and unmarshalled before reaching
     * StoreAppUpdateProvider. The assertions read answers straight after the calls, so every
     * callback must have run before its call returns.
     */
    private val provider = AppUpdateProvider.Stub.Proxy(StoreAppUpdateProvider(context.packageManager))
    /**
     * Gets one line per callback invocation, in call order. JUnit builds a new test instance for
     * each test, so every test starts with an empty list.
     */
    private val answers = mutableListOf<String>()

    /**
     * For example, a silent start result for the app gives "start <package> silent=true". Info and
     * complete results carry no silent key, and getBoolean returns false for a missing key, so
     * they show silent=false.
     */
    private fun describe(kind: String, result: Bundle?) =
        "$kind ${result?.getString("packageName")} silent=${result?.getBoolean("silent")}"

    /**
     * Each callback extends its Stub so it can pass through the Proxy as a binder. They all append
     * to the shared answers list.
     */
    private inner class InfoCallback : GetAppUpdateInfoCallback.Stub() {
        override fun onSuccess(appUpdateInfo: Bundle?) { answers += describe("info", appUpdateInfo) }
        override fun onError(message: String?) { answers += "info error: $message" }
    }

    private inner class StartCallback : StartUpdateFlowCallback.Stub() {
        override fun onSuccess(flowResult: Bundle?) { answers += describe("start", flowResult) }
        override fun onError(message: String?) { answers += "start error: $message" }
    }

    private inner class CompleteCallback : CompleteUpdateFlowCallback.Stub() {
        override fun onSuccess(completeResult: Bundle?) { answers += describe("complete", completeResult) }
        override fun onError(message: String?) { answers += "complete error: $message" }
    }

    @Test
    fun getAppUpdateInfoAnswersFromInstallData() {
        // Params may be an empty Bundle or null. The second package is not installed, so the
        // provider's lookup fails and it answers through onError with the package named.
        provider.getAppUpdateInfo(context.packageName, Bundle(), InfoCallback())
        provider.getAppUpdateInfo("com.example.missing", null, InfoCallback())
        assertEquals(
            listOf(
                "info ${context.packageName} silent=false",
                "info error: Package is not installed: com.example.missing",
            ),
            answers
        )
    }

    @Test
    fun eachFlowReachesItsOwnCallback() {
        // Both start flows report to a start callback, and only startUpdateSilentFlow sets silent
        // to true. completeUpdateFlow uses its own callback type, which is why its line begins
        // with "complete".
        provider.startUpdateFlow(context.packageName, StartCallback())
        provider.startUpdateSilentFlow(context.packageName, StartCallback())
        provider.completeUpdateFlow(context.packageName, CompleteCallback())
        assertEquals(
            listOf(
                "start ${context.packageName} silent=false",
                "start ${context.packageName} silent=true",
                "complete ${context.packageName} silent=false",
            ),
            answers
        )
    }
}
