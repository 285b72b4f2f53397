/*
 * Defines a one-method Binder interface for fetching a bitmap by timestamp across processes. The
 * serving side extends Stub, which decodes incoming transactions and calls its own
 * getPreviewImage; callers go through asInterface, which returns either that local object or a
 * Proxy that writes the request parcel and reads the reply. Both sides must agree on DESCRIPTOR,
 * the transaction code and the parcel layout, or calls fail or misread data.
 */
package preview;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract through which the camera app hands over a preview frame: getPreviewImage is
 * transaction 1 under DESCRIPTOR, the timestamp goes as one long, and the reply carries a presence
 * int (1 or 0) followed by the bitmap.
 */
public interface PreviewImageProvider extends IInterface {
    Bitmap getPreviewImage(long timestamp) throws RemoteException;

    public static abstract class Stub extends Binder implements PreviewImageProvider {
        private static final String DESCRIPTOR = "preview.PreviewImageProvider";
        static final int TRANSACTION_getPreviewImage = 1;

        public Stub() {
            // Registering the descriptor here is what lets queryLocalInterface return this object
            // in the same process, so asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder; a binder of this process gives the local object, any other a
         * proxy.
         */
        public static PreviewImageProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PreviewImageProvider) {
                return (PreviewImageProvider) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered directly, without an interface token to
            // check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_getPreviewImage) {
                // Any other code falls back to Binder's default handling, which may report it
                // unhandled.
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token the proxy wrote with writeInterfaceToken; a mismatch throws instead
            // of reading the timestamp.
            data.enforceInterface(DESCRIPTOR);
            Bitmap bitmap = getPreviewImage(data.readLong());
            // The no-exception header must precede the result, because the proxy calls
            // readException before reading the presence int.
            reply.writeNoException();
            if (bitmap == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                bitmap.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
            return true;
        }

        private static class Proxy implements PreviewImageProvider {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bitmap getPreviewImage(long timestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timestamp);
                    mRemote.transact(TRANSACTION_getPreviewImage, data, reply, 0);
                    // Rethrows an exception the serving side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels
                    // always go back.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
