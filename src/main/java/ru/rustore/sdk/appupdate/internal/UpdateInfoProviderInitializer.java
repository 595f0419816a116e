/*
 * Builds the update info provider: the PackageManager, which holds the app's installed version.
 */
package ru.rustore.sdk.appupdate.internal;

import android.content.pm.PackageManager;

import kotlin.jvm.functions.Function0;

public final class UpdateInfoProviderInitializer implements Function0<PackageManager> {
    public final AppUpdateComponents this$0;

    public UpdateInfoProviderInitializer(AppUpdateComponents appUpdateComponents) {
        this.this$0 = appUpdateComponents;
    }

    @Override
    public final PackageManager invoke() {
        return this.this$0.context.getPackageManager();
    }
}
