/*
 * Stand-in for the push client's messaging service: a plain Android Service that receives no
 * pushes, since no push server is reachable here.
 */
package ru.rustore.sdk.pushclient.messaging.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class RuStoreMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
