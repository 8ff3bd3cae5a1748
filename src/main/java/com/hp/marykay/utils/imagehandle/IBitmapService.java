/*
 * Defines a Binder interface with one call, transferBitmapFile, which carries two path strings, a
 * box origin and size, four float point pairs, a float box size and two pairs of int dimensions
 * across processes. Callers get an implementation from Stub.asInterface. In the same process that
 * is the Stub subclass itself; otherwise it is a Proxy that writes the arguments into a Parcel and
 * transacts. On the receiving side Stub.onTransact reads them back in the same order and calls the
 * subclass's method. A process-wide default implementation can be registered once, and Proxy uses
 * it when the remote side does not handle the transaction.
 */
package com.hp.marykay.utils.imagehandle;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBitmapService extends IInterface {
    /**
     * The argument order is the wire format: Proxy writes and onTransact reads exactly this
     * sequence, so adding or reordering a parameter means changing both together.
     */
    public void transferBitmapFile(String tempPathName, String transFilePath, int startX, int startY, int boxWidth, int boxHeight, float rx0, float ry0, float rx1, float ry1, float rx2, float ry2, float rx3, float ry3, float boxSize, int width, int height, int viewWidth, int viewHeight) throws RemoteException;

    public static abstract class Stub extends Binder implements IBitmapService {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.hp.marykay.utils.imagehandle.IBitmapService";
        /**
         * Transaction code shared by Proxy and onTransact; any other code falls through to
         * Binder's own handling.
         */
        static final int TRANSACTION_transferBitmapFile = 1;

        private static class Proxy implements IBitmapService {
            /**
             * Shared by all proxies in the process and set only through Stub.setDefaultImpl.
             */
            public static IBitmapService sDefaultImpl;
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

            @Override // com.hp.marykay.utils.imagehandle.IBitmapService
            public void transferBitmapFile(String tempPathName, String transFilePath, int startX, int startY, int boxWidth, int boxHeight, float rx0, float ry0, float rx1, float ry1, float rx2, float ry2, float rx3, float ry3, float boxSize, int width, int height, int viewWidth, int viewHeight) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(tempPathName);
                    _data.writeString(transFilePath);
                    _data.writeInt(startX);
                    _data.writeInt(startY);
                    _data.writeInt(boxWidth);
                    _data.writeInt(boxHeight);
                    _data.writeFloat(rx0);
                    _data.writeFloat(ry0);
                    _data.writeFloat(rx1);
                    _data.writeFloat(ry1);
                    _data.writeFloat(rx2);
                    _data.writeFloat(ry2);
                    _data.writeFloat(rx3);
                    _data.writeFloat(ry3);
                    _data.writeFloat(boxSize);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(viewWidth);
                    _data.writeInt(viewHeight);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default is registered, is the call rerouted to it;
                    // otherwise any exception the service wrote into the reply is rethrown here.
                    if (this.mRemote.transact(TRANSACTION_transferBitmapFile, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().transferBitmapFile(tempPathName, transFilePath, startX, startY, boxWidth, boxHeight, rx0, ry0, rx1, ry1, rx2, ry2, rx3, ry3, boxSize, width, height, viewWidth, viewHeight);
                    }
                } finally {
                    // Both parcels go back to the pool even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBitmapService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so the object is
            // used directly and nothing is marshalled.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IBitmapService)) {
                return new Proxy(obj);
            }
            return (IBitmapService) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_transferBitmapFile) {
                data.enforceInterface(DESCRIPTOR);
                transferBitmapFile(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static boolean setDefaultImpl(IBitmapService impl) {
            // A second registration throws instead of replacing the first; a null argument returns
            // false and leaves nothing registered.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IBitmapService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: the call does nothing and asBinder returns null, so there is no Binder
     * behind it.
     */
    public static class Default implements IBitmapService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hp.marykay.utils.imagehandle.IBitmapService
        public void transferBitmapFile(String tempPathName, String transFilePath, int startX, int startY, int boxWidth, int boxHeight, float rx0, float ry0, float rx1, float ry1, float rx2, float ry2, float rx3, float ry3, float boxSize, int width, int height, int viewWidth, int viewHeight) throws RemoteException {
        }
    }
}
