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
        this.context = context;
        this.installer$delegate = LazyKt.lazy(new InstallerInitializer(this));
        this.updateInfoProvider$delegate = LazyKt.lazy(new UpdateInfoProviderInitializer(this));
        this.storage$delegate = LazyKt.lazy(new StorageInitializer(this));
        this.clock$delegate = LazyKt.lazy(ClockInitializer.INSTANCE);
        this.notifier$delegate = LazyKt.lazy(new NotifierInitializer(this));
        this.flowController$delegate = LazyKt.lazy(new FlowControllerInitializer(this));
    }

    public static final class Companion {}
}
