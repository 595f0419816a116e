/*
 * Subclasses the RuStore messaging service without overriding anything, so the library's default
 * handling applies.
 */
package ru.draritra.app

import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService

class PushService : RuStoreMessagingService()
