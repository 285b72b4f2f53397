/*
 * Defines a Binder IPC contract with three calls (isActive, isBusy and sendData) and both ends of
 * the channel. AiAbilityStub is the service side: a subclass implements the methods, and
 * onTransact unpacks incoming parcels and dispatches them by transaction code. AiAbilityProxy is
 * the client side: it packs arguments into a Parcel, calls transact on the remote binder and reads
 * the reply. asInterface picks between the two, and the codes, descriptor and argument order
 * written by the proxy must match what onTransact reads.
 */
package accessibility;

import ai.AiProcessData;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface AccessibilityAiAbility extends IInterface {
    public static class ParcelHelper {
        public static <T extends Parcelable> void writeParcelable(Parcel out, T parcelable, int parcelableFlags) {
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, parcelableFlags);
                return;
            }
            out.writeInt(0);
        }

        /**
         * Encodes a list as its size, then each element through writeParcelable as 1 plus its
         * fields, or 0 for a null element. A null list becomes the single int -1, which
         * createTypedArrayList on the receiving side turns back into null. For example, a two-item
         * list whose second item is null is written as 2, 1, <item fields>, 0.
         */
        public static <T extends Parcelable> void writeTypedList(Parcel out, List<T> value, int parcelableFlags) {
            if (value == null) {
                out.writeInt(-1);
                return;
            }
            int size = value.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                writeParcelable(out, value.get(i), parcelableFlags);
            }
        }
    }

    boolean isActive() throws RemoteException;

    boolean isBusy() throws RemoteException;

    void sendData(List<AiProcessData> aiProcessDatas, int type, int x, int y, boolean isActive) throws RemoteException;

    public static abstract class AiAbilityStub extends Binder implements AccessibilityAiAbility {
        /**
         * Every proxy call writes this string as the interface token, and enforceInterface in
         * onTransact checks it, so both ends must use an identical descriptor.
         */
        private static final String DESCRIPTOR = "com.huawei.accessibility.telrozo.IAccessibilityAiAbility";
        /**
         * The proxy passes the matching literals 1, 2 and 3 to transact, so renumbering these
         * constants also means changing those calls.
         */
        public static final int TRANSACTION_isActive = 1;
        public static final int TRANSACTION_isBusy = 3;
        public static final int TRANSACTION_sendData = 2;

        public AiAbilityStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the stub itself when the binder lives in this process, which skips marshalling,
         * and otherwise wraps the binder in a proxy. A null binder gives null.
         */
        public static AccessibilityAiAbility asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof AccessibilityAiAbility)) {
                return new AiAbilityProxy(obj);
            }
            return (AccessibilityAiAbility) queryLocalInterface;
        }

        @Override // android.os.Binder
        public IBinder asBinder() {
            return this;
        }

        public static class AiAbilityProxy implements AccessibilityAiAbility {
            public IBinder remote;

            public AiAbilityProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // accessibility.AccessibilityAiAbility
            public void sendData(List<AiProcessData> aiProcessDatas, int type, int x, int y, boolean isActive) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(AiAbilityStub.DESCRIPTOR);
                    ParcelHelper.writeTypedList(data, aiProcessDatas, 0);
                    data.writeInt(type);
                    data.writeInt(x);
                    data.writeInt(y);
                    data.writeInt(isActive ? 1 : 0);
                    // Flag 0 makes the call synchronous, so it blocks until the service's
                    // onTransact has written the reply.
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows on this side any exception the service recorded in the reply. On
                    // success, the sendData reply carries nothing else.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // accessibility.AccessibilityAiAbility
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(AiAbilityStub.DESCRIPTOR);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The stub writes the boolean as 1 or 0, and any nonzero value is read as
                    // true.
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // accessibility.AccessibilityAiAbility
            public boolean isBusy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(AiAbilityStub.DESCRIPTOR);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _arg4;
            // Only user codes, from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION, carry an
            // interface token to check. System codes such as the descriptor query do not.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This is Binder's INTERFACE_TRANSACTION, answered with the descriptor so callers can
            // ask which interface this binder implements.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                boolean _result = isActive();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } else if (code == 2) {
                // Arguments are read in exactly the order the proxy wrote them: the typed list,
                // then type, x, y, and the isActive flag as an int.
                List<AiProcessData> _arg0 = data.createTypedArrayList(AiProcessData.CREATOR);
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                if (data.readInt() != 0) {
                    _arg4 = true;
                } else {
                    _arg4 = false;
                }
                sendData(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            } else if (code != 3) {
                return super.onTransact(code, data, reply, flags);
            } else {
                boolean _result = isBusy();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
        }
    }
}
