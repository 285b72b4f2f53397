/*
 * Defines a one-method Binder callback that carries an integer event code between processes.
 * Stub.asInterface turns an IBinder into this interface: it returns the local Stub when it lives
 * in the same process, or a Proxy otherwise. Proxy.onEvent packs the code into a Parcel and sends
 * transaction 1, which Stub.onTransact unpacks and passes to the implementing onEvent. A
 * process-wide fallback, set once through setDefaultImpl, is used by Proxy when the remote side
 * does not handle the transaction, and Default is a no-op implementation with no binder.
 */
package com.huawei.hiai.vision.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHiAiAppLayer extends IInterface {
    void onEvent(int eventCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IHiAiAppLayer {
        private static final String DESCRIPTOR = "com.huawei.hiai.vision.common.IHiAiAppLayer";
        static final int TRANSACTION_onEvent = 1;

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transaction 1 must start with the interface token so that enforceInterface rejects
            // parcels written for another interface; writeNoException lets the caller's
            // readException return normally.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                onEvent(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHiAiAppLayer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null or foreign local interface means the binder belongs to another process, so
            // calls must go through a Proxy.
            if (iin == null || !(iin instanceof IHiAiAppLayer)) {
                return new Proxy(obj);
            }
            return (IHiAiAppLayer) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IHiAiAppLayer {
            public static IHiAiAppLayer sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.huawei.hiai.vision.common.IHiAiAppLayer
            public void onEvent(int eventCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(eventCode);
                    // Flags 0 makes the call wait for the reply, and readException rethrows any
                    // exception reported by the receiver; the fallback is tried only when transact
                    // returns false and a fallback has been set.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    IHiAiAppLayer asInterface = Stub.getDefaultImpl();
                    if (asInterface != null) {
                        asInterface.onEvent(eventCode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The fallback can be set only once: any later call throws, even one passing null, while a
         * first call with null returns false and sets nothing.
         */
        public static boolean setDefaultImpl(IHiAiAppLayer impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IHiAiAppLayer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public static class Default implements IHiAiAppLayer {
        @Override // com.huawei.hiai.vision.common.IHiAiAppLayer
        public void onEvent(int eventCode) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
