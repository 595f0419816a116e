/*
 * An empty final class: it declares no state and no behavior.
 */
package ru.rustore.sdk.appupdate.internal;

public final class AppUpdateCache {
}
