/*
 * Builds the clock component: the system clock in UTC. It needs nothing from AppUpdateComponents,
 * so one shared instance serves every caller.
 */
package ru.rustore.sdk.appupdate.internal;

import java.time.Clock;

import kotlin.jvm.functions.Function0;

public final class ClockInitializer implements Function0<Clock> {
    public static final ClockInitializer INSTANCE = new ClockInitializer();

    private ClockInitializer() {
    }

    @Override
    public final Clock invoke() {
        return Clock.systemUTC();
    }
}
