/*
 * A checked exception whose message embeds the given HTTP status, for example 503.
 */
package ru.rustore.sdk.metrics.internal;

public final class MetricsRejectedException extends Exception {
    public MetricsRejectedException(int statusCode) {
        super("Metrics backend rejected payload with HTTP " + statusCode);
    }
}
