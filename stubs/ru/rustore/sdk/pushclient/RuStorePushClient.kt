/*
 * Stand-in for the RuStore push client, whose library and push server are not served here. init
 * keeps the project ID it is given and logs through the logger; nothing is sent anywhere.
 */
package ru.rustore.sdk.pushclient

import android.app.Application
import ru.rustore.sdk.pushclient.common.logger.Logger

object RuStorePushClient {
    /** The project ID of the last init, or null before it. */
    var projectId: String? = null
        private set

    fun init(application: Application, projectId: String, logger: Logger) {
        this.projectId = projectId
        logger.info("Push client initialised for project $projectId in ${application.packageName}")
    }
}
