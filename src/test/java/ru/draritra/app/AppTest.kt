/*
 * Starting the app, as the manifest names it, initialises the push client with the project ID, and
 * the manifest registers PushService for the push client's messages.
 */
package ru.draritra.app

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.pushclient.RuStorePushClient

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startingTheAppInitialisesThePushClient() {
        assertEquals(App::class.java, RuntimeEnvironment.getApplication().javaClass)
        assertEquals("YOUR_RUSTORE_PROJECT_ID", RuStorePushClient.projectId)
    }

    @Test
    fun pushServiceIsTheMessagingService() {
        val app = RuntimeEnvironment.getApplication()
        val event = Intent("ru.rustore.sdk.pushclient.MESSAGING_EVENT").setPackage(app.packageName)
        val services = app.packageManager.queryIntentServices(event, 0)
        assertEquals(listOf(PushService::class.java.name), services.map { it.serviceInfo.name })
    }
}
