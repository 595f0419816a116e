/*
 * A value class wrapping one version code. equals, hashCode and toString depend only on
 * versionCode, so two instances built with 42 are equal, hash alike and both print
 * AppUpdateParams(versionCode=42).
 */
package ru.rustore.sdk.appupdate.internal;

public final class AppUpdateParams {
    public final long versionCode;

    public AppUpdateParams(long versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AppUpdateParams)) return false;
        AppUpdateParams that = (AppUpdateParams) obj;
        return this.versionCode == that.versionCode;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.versionCode);
    }

    @Override
    public final String toString() {
        return "AppUpdateParams(versionCode=" + this.versionCode + ')';
    }
}
