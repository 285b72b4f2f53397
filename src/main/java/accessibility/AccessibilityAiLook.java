/*
 * Client side of a one-call Binder interface. asInterface returns the in-process implementation
 * when the binder has one registered under DESCRIPTOR, and otherwise wraps it in AiLookProxy. The
 * proxy's showText sends the text to the remote object and waits for the reply.
 */
package accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccessibilityAiLook extends IInterface {
    void showText(String str) throws RemoteException;

    public static abstract class AiLookStub extends Binder implements AccessibilityAiLook {
        private static final String DESCRIPTOR = "com.huawei.accessibility.telrozo.IAccessibilityAiLook";

        public static AccessibilityAiLook asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof AccessibilityAiLook)) {
                return new AiLookProxy(obj);
            }
            return (AccessibilityAiLook) queryLocalInterface;
        }

        public static class AiLookProxy implements AccessibilityAiLook {
            public IBinder remote;

            public AiLookProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // accessibility.AccessibilityAiLook
            public void showText(String aiLookText) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(AiLookStub.DESCRIPTOR);
                    // The text is the only payload after the interface token, and a null string is
                    // written as Parcel's null marker.
                    data.writeString(aiLookText);
                    // Code 1 is FIRST_CALL_TRANSACTION and flag 0 makes the call synchronous.
                    // readException then rethrows any exception the receiver reported.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
