/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package ru.rustore.sdk.appupdate.internal;

public final class AppUpdateConfig {
}
