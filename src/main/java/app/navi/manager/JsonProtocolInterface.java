/*
 * Declares a binder interface for sending JSON protocol messages to a remote service and for
 * adding or removing callback receivers by type, plus the client-side proxy that marshals each
 * call. Each proxy method writes the interface token and its arguments into a pooled parcel, sends
 * it with a fixed transaction code and rethrows any exception the remote side wrote into the
 * reply. The proxy takes its descriptor and transaction codes from the enclosing stub class, so
 * those values must match what the remote side expects.
 */
package app.navi.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface JsonProtocolInterface extends IInterface {

    void registerReceiver(String type, JsonProtocolReceiveInterface receiver) throws RemoteException;

    void sendProtocol(String protocol, String args) throws RemoteException;

    void unregisterReceiver(String type, JsonProtocolReceiveInterface receiver) throws RemoteException;

    static abstract class JsonProtocolStub extends Binder implements JsonProtocolInterface {

        public static final int FLAGS_NONE = 0;

        /**
         * Written first into every request so that the remote side can check it with
         * enforceInterface, which rejects a call whose token does not match.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.autonavi.amapauto.aidl.IJsonProtocolInterface";

        /**
         * Codes are numbered up from FIRST_CALL_TRANSACTION in the order sendProtocol,
         * registerReceiver, unregisterReceiver; changing that order changes which remote method a
         * call reaches.
         */
        private static final int TRANSACTION_sendProtocol = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        private static final int TRANSACTION_registerReceiver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_unregisterReceiver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

    public final static class JsonProtocolProxy implements JsonProtocolInterface {

        /**
         * Binder of the remote service; every call goes through it, and asBinder returns it.
         */
        private android.os.IBinder remote;

        public JsonProtocolProxy(android.os.IBinder remote) {
            this.remote = remote;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

        @Override
        public void registerReceiver(java.lang.String type, app.navi.manager.JsonProtocolReceiveInterface receiver) throws RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(type);
                // The receiver must be a ReceiverStub or null: any other implementation fails this
                // cast with ClassCastException before anything is sent, and null is written as a
                // null binder.
                data.writeStrongBinder(receiver != null ? ((app.navi.manager.JsonProtocolReceiveInterface.ReceiverStub) receiver) : null);
                remote.transact(JsonProtocolStub.TRANSACTION_registerReceiver, data, reply, FLAGS_NONE);
                // Rethrows here any exception the remote side recorded in the reply; the finally
                // block still runs after such an exception or a failed transact, so both parcels
                // go back to the pool.
                reply.readException();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void sendProtocol(java.lang.String protocol, java.lang.String args) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(protocol);
                // Protocol is written before args, and the remote side must read the two strings
                // in that order.
                data.writeString(args);
                remote.transact(JsonProtocolStub.TRANSACTION_sendProtocol, data, reply, FLAGS_NONE);
                reply.readException();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void unregisterReceiver(java.lang.String type, app.navi.manager.JsonProtocolReceiveInterface receiver) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(type);
                // The same cast rule applies as in registerReceiver: only a ReceiverStub or null
                // can be passed.
                data.writeStrongBinder(receiver != null ? ((app.navi.manager.JsonProtocolReceiveInterface.ReceiverStub) receiver) : null);
                remote.transact(JsonProtocolStub.TRANSACTION_unregisterReceiver, data, reply, FLAGS_NONE);
                reply.readException();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
    }
}
