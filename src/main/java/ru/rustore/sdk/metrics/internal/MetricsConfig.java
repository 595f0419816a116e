/*
 * An empty final class with no fields or methods declared.
 */
package ru.rustore.sdk.metrics.internal;

public final class MetricsConfig {
}
