/*
 * Builds the storage component: the app's private SharedPreferences file for update data.
 */
package ru.rustore.sdk.appupdate.internal;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

public final class StorageInitializer implements Function0<SharedPreferences> {
    public final AppUpdateComponents components;

    public StorageInitializer(AppUpdateComponents appUpdateComponents) {
        this.components = appUpdateComponents;
    }

    @Override
    public final SharedPreferences invoke() {
        // Opens the file by this fixed name in MODE_PRIVATE, so only this app's user ID can read
        // it. Repeated calls with the same name hand back the platform's single cached
        // SharedPreferences for that file.
        return this.components.context.getSharedPreferences("ru.rustore.sdk.appupdate", Context.MODE_PRIVATE);
    }
}
