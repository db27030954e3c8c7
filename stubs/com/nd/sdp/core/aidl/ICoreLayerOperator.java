// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): the binder interface
// of the transport service, as an AIDL compiler would write it. The service returns a Stub from
// onBind; the IM SDK turns the binder it gets into the interface with Stub.asInterface.
package com.nd.sdp.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreLayerOperator extends IInterface {

    /** The transport's state of a sent message, by its local id. */
    int getMessageSendStatus(String localMsgId) throws RemoteException;

    /** An IMConnectionLayerStatus value. */
    int getConnectionStatus() throws RemoteException;

    abstract class Stub extends Binder implements ICoreLayerOperator {
        private static final String DESCRIPTOR = "com.nd.sdp.core.aidl.ICoreLayerOperator";
        static final int TRANSACTION_getMessageSendStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getConnectionStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreLayerOperator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICoreLayerOperator) {
                return (ICoreLayerOperator) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getMessageSendStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = getMessageSendStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_getConnectionStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int connection = getConnectionStatus();
                    reply.writeNoException();
                    reply.writeInt(connection);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICoreLayerOperator {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getMessageSendStatus(String localMsgId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(localMsgId);
                return call(TRANSACTION_getMessageSendStatus, data);
            }

            @Override
            public int getConnectionStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return call(TRANSACTION_getConnectionStatus, data);
            }

            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
