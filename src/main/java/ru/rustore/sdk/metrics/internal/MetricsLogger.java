/*
 * log takes a Function0 that yields the message, not the string itself.
 */
package ru.rustore.sdk.metrics.internal;

import kotlin.jvm.functions.Function0;

public interface MetricsLogger {
    void log(Function0<String> message);
}
