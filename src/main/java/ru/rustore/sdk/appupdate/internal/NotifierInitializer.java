/*
 * Builds the notifier: an InstallStateHolder, whose subject passes each new install state on.
 */
package ru.rustore.sdk.appupdate.internal;

import kotlin.jvm.functions.Function0;

public final class NotifierInitializer implements Function0<InstallStateHolder> {
    public final AppUpdateComponents components;

    public NotifierInitializer(AppUpdateComponents appUpdateComponents) {
        this.components = appUpdateComponents;
    }

    @Override
    public final InstallStateHolder invoke() {
        return new InstallStateHolder();
    }
}
