/*
 * Builds the update info provider: the PackageManager, which holds the app's installed version.
 */
package ru.rustore.sdk.appupdate.internal;

import android.content.pm.PackageManager;

import kotlin.jvm.functions.Function0;

public final class UpdateInfoProviderInitializer implements Function0<PackageManager> {
    public final AppUpdateComponents components;

    public UpdateInfoProviderInitializer(AppUpdateComponents appUpdateComponents) {
        this.components = appUpdateComponents;
    }

    @Override
    public final PackageManager invoke() {
        return this.components.context.getPackageManager();
    }
}
