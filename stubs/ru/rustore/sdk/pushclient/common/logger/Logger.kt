/*
 * Stand-in for the push client's logger interface: where the push client writes its messages.
 */
package ru.rustore.sdk.pushclient.common.logger

interface Logger {
    fun info(message: String)
}
