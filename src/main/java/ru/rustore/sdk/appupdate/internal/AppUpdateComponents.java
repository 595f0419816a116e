/*
 * Holds the application Context and six lazily built components. Each Lazy is made with Kotlin's
 * default lazy, which is synchronized, so a component's initializer runs only the first time its
 * value is read and constructing this object builds none of them. Every initializer except the
 * clock one receives this instance, so it can reach the context and the other delegates.
 */
package ru.rustore.sdk.appupdate.internal;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AppUpdateComponents {
    /**
     * The field is static and volatile, so a reference written by one thread is seen by readers on
     * other threads.
     */
    public static volatile AppUpdateComponents instance;
    public final Context context;
    public final Lazy installer$delegate;
    public final Lazy updateInfoProvider$delegate;
    public final Lazy storage$delegate;
    public final Lazy clock$delegate;
    public final Lazy notifier$delegate;
    public final Lazy flowController$delegate;

    public AppUpdateComponents(Context context) {
        Lazy lazy;
        Lazy lazy2;
        Lazy lazy3;
        Lazy lazy4;
        Lazy lazy5;
        Lazy lazy6;
        this.context = context;
        lazy = LazyKt.lazy(new InstallerInitializer(this));
        this.installer$delegate = lazy;
        lazy2 = LazyKt.lazy(new UpdateInfoProviderInitializer(this));
        this.updateInfoProvider$delegate = lazy2;
        lazy3 = LazyKt.lazy(new StorageInitializer(this));
        this.storage$delegate = lazy3;
        lazy4 = LazyKt.lazy(ClockInitializer.INSTANCE);
        this.clock$delegate = lazy4;
        lazy5 = LazyKt.lazy(new NotifierInitializer(this));
        this.notifier$delegate = lazy5;
        lazy6 = LazyKt.lazy(new FlowControllerInitializer(this));
        this.flowController$delegate = lazy6;
    }

    public static final class Companion {}
}
