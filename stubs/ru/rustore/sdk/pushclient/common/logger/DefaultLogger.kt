/*
 * Stand-in for the push client's default logger: writes each message to the Android log.
 */
package ru.rustore.sdk.pushclient.common.logger

import android.util.Log

class DefaultLogger(private val tag: String = "RuStorePushClient") : Logger {
    override fun info(message: String) {
        Log.i(tag, message)
    }
}
