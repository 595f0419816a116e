/*
 * The errors the RuStore checks raise: RuStoreException is their common base, so a caller can
 * catch every RuStore failure at once, and each subclass names one cause.
 */
package ru.rustore.sdk.core.exception

/**
 * Базовая ошибка RuStore SDK.
 */
public open class RuStoreException(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause)

/**
 * RuStore не установлен.
 */
public class RuStoreNotInstalledException : RuStoreException("RuStore is not installed")

/**
 * Установка RuStore не прошла проверку подписи.
 */
public class RuStoreTrustException(message: String, cause: Throwable? = null) :
    RuStoreException(message, cause)

/**
 * Установленный RuStore не содержит нужного компонента.
 */
public class RuStoreOutdatedException : RuStoreException("RuStore is outdated")

/**
 * Нужный компонент RuStore недоступен.
 */
public class RuStoreServiceUnavailableException : RuStoreException("RuStore service is unavailable")
