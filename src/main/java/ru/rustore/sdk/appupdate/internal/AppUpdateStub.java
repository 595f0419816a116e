/*
 * Declares an empty final class with no declared members.
 */
package ru.rustore.sdk.appupdate.internal;

public final class AppUpdateStub {
}
