/*
 * Defines a Binder IPC contract with a single call that sends a request string and gets back a
 * result string. The service side subclasses Stub, whose onTransact unpacks each incoming parcel
 * and dispatches it to analyzeAssistant. A client passes a received IBinder to Stub.asInterface
 * and gets either the local object or a Proxy. The Proxy writes the descriptor token and the
 * request, transacts code 1 and reads the reply. Both sides must agree on the descriptor string
 * and the transaction code for a call to reach the right method.
 */
package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NluPermanentService extends IInterface {
    String analyzeAssistant(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements NluPermanentService {
        private static final String DESCRIPTOR = "com.huawei.hiai.nlu.service.NluPermanentService";
        static final int TRANSACTION_analyzeAssistant = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a local object that implements this interface is cast
         * and returned directly, so no parceling takes place.
         */
        public static NluPermanentService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof NluPermanentService)) {
                return new Proxy(obj);
            }
            return (NluPermanentService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String _result;
            switch (i) {
                case 1:
                    // enforceInterface rejects a parcel whose token differs from DESCRIPTOR, so
                    // analyzeAssistant runs only for callers that wrote this descriptor.
                    parcel.enforceInterface(DESCRIPTOR);
                    _result = analyzeAssistant(parcel.readString());
                    // writeNoException must come before the result because the Proxy calls
                    // readException before readString.
                    parcel2.writeNoException();
                    parcel2.writeString(_result);
                    return true;
                // Replies with the descriptor string only and does not call analyzeAssistant.
                case 1598968902:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class Proxy implements NluPermanentService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public String analyzeAssistant(String request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(request);
                    // A flag value of 0 waits for the reply, so _reply is filled when transact
                    // returns.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
