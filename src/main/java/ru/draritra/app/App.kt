/*
 * Starts the RuStore push client with default logging when the app launches. Setup is skipped if
 * the project ID is blank, and any thrown error is swallowed so startup continues.
 */
package ru.draritra.app

import android.app.Application
import ru.rustore.sdk.pushclient.RuStorePushClient
import ru.rustore.sdk.pushclient.common.logger.DefaultLogger

private const val RUSTORE_PROJECT_ID = "YOUR_RUSTORE_PROJECT_ID"

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        if (RUSTORE_PROJECT_ID.isBlank()) return
        try {
            RuStorePushClient.init(this, RUSTORE_PROJECT_ID, DefaultLogger())
        } catch (_: Throwable) {
            // push setup failures are ignored
        }
    }
}
