/*
 * Describes, in the form AIDL generates, the Binder callback through which the store answers
 * AppUpdateProvider.startUpdateFlow and startUpdateSilentFlow: onSuccess carries the flow's result in a Bundle and onError carries the
 * reason it failed, since the provider's own reply carries only exception status.
 */
package ru.vk.store.provider.appupdate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both update-flow requests answer through this one interface: onSuccess brings the flow's result
 * as a Bundle and onError brings a message. The app implements a Stub and the store calls it
 * through a Proxy.
 */
public interface StartUpdateFlowCallback extends IInterface {
    /**
     * Both the Proxy's writeInterfaceToken and the Stub's enforceInterface use this name. A sender
     * with another name is rejected.
     */
    String DESCRIPTOR = "ru.vk.store.provider.appupdate.StartUpdateFlowCallback";

    void onSuccess(Bundle flowResult) throws RemoteException;

    void onError(String message) throws RemoteException;

    /**
     * Client-side base: the app implements the two methods and passes this Binder to the store.
     */
    abstract class Stub extends Binder implements StartUpdateFlowCallback {
        /**
         * Code 1 means onSuccess and code 2 means onError. The Proxy and onTransact must agree on
         * these numbers, or a result would be delivered as an error or the reverse.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            // Binds this object to DESCRIPTOR, so a same-process caller's asInterface gets this
            // Stub back instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static StartUpdateFlowCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local interface found under DESCRIPTOR is used directly, with no parceling.
                // Otherwise every call is marshalled through a new Proxy around the binder.
                return iin != null && iin instanceof StartUpdateFlowCallback
                        ? (StartUpdateFlowCallback) iin
                        : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // User transaction codes run from 1 up to Binder's last call code, and only they must
            // start with the token. INTERFACE_TRANSACTION is outside that range and is answered
            // without a check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION -> {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess -> {
                    // The flow result is read with the class loader of the Stub's own class. A
                    // null written by the Proxy comes back as null.
                    this.onSuccess(data.readBundle(getClass().getClassLoader()));
                    // Marks the reply as free of exceptions. This line runs only if onSuccess
                    // returned without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError -> {
                    this.onError(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default -> {
                    // Binder's default handling takes the remaining system codes and returns false
                    // for unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Store-side wrapper around the app's callback binder.
         */
        public static class Proxy implements StartUpdateFlowCallback {
            /**
             * This is the binder of the app's Stub. Each call is sent to it, and asBinder returns
             * it unchanged.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onSuccess(Bundle flowResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(flowResult);
                    // Sent with flags 0, so the store's thread blocks until the app's onSuccess
                    // has finished.
                    this.mRemote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows here an exception that the app's side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    this.mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool on every path, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
