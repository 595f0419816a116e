/*
 * Builds the installer component: the platform's PackageInstaller, reached through the context.
 */
package ru.rustore.sdk.appupdate.internal;

import android.content.pm.PackageInstaller;

import kotlin.jvm.functions.Function0;

/**
 * Holds the shared components only so invoke can reach their context. Invoke keeps no copy of what
 * it builds, so how often the installer is fetched depends on the caller.
 */
public final class InstallerInitializer implements Function0<PackageInstaller> {
    public final AppUpdateComponents components;

    public InstallerInitializer(AppUpdateComponents appUpdateComponents) {
        this.components = appUpdateComponents;
    }

    @Override
    public final PackageInstaller invoke() {
        // Goes through the context's PackageManager to reach the installer, so a context must
        // already be set on the components before the first invoke.
        return this.components.context.getPackageManager().getPackageInstaller();
    }
}
