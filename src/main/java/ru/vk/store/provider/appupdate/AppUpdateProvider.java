/*
 * Describes, in the form AIDL generates, a Binder interface for fetching update info for a package
 * and for starting, silently starting or completing an update flow. Stub.asInterface turns an
 * IBinder into an AppUpdateProvider: the local Stub in the same process, otherwise a Proxy. Each
 * Proxy method writes the descriptor, the package name, an optional Bundle and a callback binder
 * into a Parcel and transacts with a fixed code. Stub.onTransact checks the descriptor, reads the
 * fields in the same order and calls the abstract method. Methods return void and replies carry
 * only exception status, so any result has to travel through the callback objects.
 */
package ru.vk.store.provider.appupdate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface AppUpdateProvider extends IInterface {
    /**
     * Every Proxy call writes this token first, and onTransact checks it. If the two sides use
     * different strings, enforceInterface rejects the call.
     */
    String DESCRIPTOR = "ru.vk.store.provider.appupdate.AppUpdateProvider";

    void getAppUpdateInfo(String packageName, Bundle params, GetAppUpdateInfoCallback callback)
            throws RemoteException;

    void startUpdateFlow(String packageName, StartUpdateFlowCallback callback) throws RemoteException;

    void completeUpdateFlow(String packageName, CompleteUpdateFlowCallback callback) throws RemoteException;

    void startUpdateSilentFlow(String packageName, StartUpdateFlowCallback callback) throws RemoteException;

    /**
     * Server-side base: a subclass implements the four methods and hands this Binder to clients.
     */
    abstract class Stub extends Binder implements AppUpdateProvider {
        /**
         * Proxy and onTransact share these codes, so changing one side alone sends calls to the
         * wrong method. Code 4, the silent flow, reuses StartUpdateFlowCallback.
         */
        static final int TRANSACTION_getAppUpdateInfo = 1;
        static final int TRANSACTION_startUpdateFlow = 2;
        static final int TRANSACTION_completeUpdateFlow = 3;
        static final int TRANSACTION_startUpdateSilentFlow = 4;

        public Stub() {
            // Registers this object for DESCRIPTOR, so queryLocalInterface in the same process
            // returns it instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AppUpdateProvider asInterface(IBinder obj) {
            // A null binder yields null, not a Proxy.
            if (obj == null) {
                return null;
            } else {
                // A local match means calls are plain Java calls. Any other binder gets a Proxy
                // that marshals every call through transact.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof AppUpdateProvider
                        ? (AppUpdateProvider) iin
                        : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only codes in Binder's call range, 1 to 16777215, must carry the token. System codes
            // such as INTERFACE_TRANSACTION skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                // Lets a client ask which interface this binder implements.
                case INTERFACE_TRANSACTION -> {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAppUpdateInfo -> {
                    // Arguments are read in the order Proxy writes them: the string, then the
                    // presence-flagged Bundle, then the callback binder. A null callback binder
                    // becomes a null callback through asInterface.
                    this.getAppUpdateInfo(
                            data.readString(),
                            _Parcel.readTypedObject(data, Bundle.CREATOR),
                            GetAppUpdateInfoCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    // The no-exception marker is written only after the method returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUpdateFlow -> {
                    // startUpdateFlow and startUpdateSilentFlow read identical arguments; the code
                    // alone decides which method runs.
                    this.startUpdateFlow(
                            data.readString(),
                            StartUpdateFlowCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_completeUpdateFlow -> {
                    this.completeUpdateFlow(
                            data.readString(),
                            CompleteUpdateFlowCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUpdateSilentFlow -> {
                    this.startUpdateSilentFlow(
                            data.readString(),
                            StartUpdateFlowCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    reply.writeNoException();
                    return true;
                }
                default -> {
                    // Codes not listed here fall back to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side wrapper around a remote binder. Every call passes flags 0, so it is
         * synchronous and blocks until the other process replies.
         */
        public static class Proxy implements AppUpdateProvider {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void getAppUpdateInfo(String packageName, Bundle params, GetAppUpdateInfoCallback callback) throws RemoteException {
                // Both parcels are taken from the pool and recycled in finally, so they go back on
                // every path, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Writes 1 and then the Bundle, or only 0 when it is null, matching
                    // readTypedObject on the Stub side.
                    _Parcel.writeTypedObject(_data, params, 0);
                    // Writes the callback's binder, or null when callback is null.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_getAppUpdateInfo, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not part of the interface; it returns the same descriptor the Stub registers.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startUpdateFlow(String packageName, StartUpdateFlowCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongInterface(callback);
                    // Uses the same layout as getAppUpdateInfo but without the Bundle, so
                    // onTransact must skip that field for this code.
                    this.mRemote.transact(TRANSACTION_startUpdateFlow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void completeUpdateFlow(String packageName, CompleteUpdateFlowCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_completeUpdateFlow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startUpdateSilentFlow(String packageName, StartUpdateFlowCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongInterface(callback);
                    // Same layout as startUpdateFlow; only code 4 tells the server to run the
                    // silent variant.
                    this.mRemote.transact(TRANSACTION_startUpdateSilentFlow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation: each method does nothing, and asBinder returns null, so passing it
     * through writeStrongInterface sends a null binder.
     */
    class Default implements AppUpdateProvider {
        @Override
        public void getAppUpdateInfo(String packageName, Bundle params, GetAppUpdateInfoCallback callback) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void startUpdateFlow(String packageName, StartUpdateFlowCallback callback) {

        }

        @Override
        public void completeUpdateFlow(String packageName, CompleteUpdateFlowCallback callback) {

        }

        @Override
        public void startUpdateSilentFlow(String packageName, StartUpdateFlowCallback callback) {

        }
    }

    /**
     * Helpers for nullable Parcelable values that use an int presence flag. 0 means null, and any
     * nonzero value means an object follows.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // On a 0 flag, only that int is consumed and the creator is never called.
            return parcel.readInt() != 0 ? c.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            // The writer always uses 1 for a present value, which the reader accepts because it
            // only tests for nonzero.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
