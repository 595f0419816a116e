/*
 * Keeps the install state in a MutableStateSubject that starts from the SDK's empty InstallState.
 * The same subject is exposed through installState, typed as StateSubject. Code that holds only
 * installState therefore sees the state type and not the mutable one.
 */
package ru.rustore.sdk.appupdate.internal;

import ru.rustore.sdk.appupdate.model.InstallState;
import ru.rustore.sdk.reactive.subject.MutableStateSubject;
import ru.rustore.sdk.reactive.subject.StateSubject;
import ru.rustore.sdk.reactive.subject.SubjectExtensionsKt;

public final class InstallStateHolder {
    public final MutableStateSubject<InstallState> installStateSubject;
    public final StateSubject<InstallState> installState;

    public InstallStateHolder() {
        this.installStateSubject = new MutableStateSubject<>(InstallState.Companion.empty());
        this.installState = SubjectExtensionsKt.asStateSubject(this.installStateSubject);
    }
}
