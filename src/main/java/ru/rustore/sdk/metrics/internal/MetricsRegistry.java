/*
 * Declares an empty final class; it holds no state or methods.
 */
package ru.rustore.sdk.metrics.internal;

public final class MetricsRegistry {
}
