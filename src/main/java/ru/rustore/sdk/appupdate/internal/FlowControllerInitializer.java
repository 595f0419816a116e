/*
 * Builds the flow controller: a RuStoreComponentResolver, which finds the update flow's activity and
 * service inside the trusted RuStore install.
 */
package ru.rustore.sdk.appupdate.internal;

import ru.rustore.sdk.core.security.RuStoreComponentResolver;

import kotlin.jvm.functions.Function0;

public final class FlowControllerInitializer implements Function0<RuStoreComponentResolver> {
    public final AppUpdateComponents components;

    public FlowControllerInitializer(AppUpdateComponents appUpdateComponents) {
        this.components = appUpdateComponents;
    }

    @Override
    public final RuStoreComponentResolver invoke() {
        return new RuStoreComponentResolver(this.components.context);
    }
}
