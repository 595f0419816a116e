/*
 * Declares an empty final class that has no declared members.
 */
package ru.rustore.sdk.appupdate.internal;

public final class AppUpdateRegistry {
}
