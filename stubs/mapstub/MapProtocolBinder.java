/*
 * Stand-in for the car's map app (another program): the binder of its JSON protocol service, as
 * JsonProtocolProxy calls it. It keeps every message it is sent and every receiver registered with
 * it, and sends the messages a run hands it to those receivers. It answers nothing by itself.
 */
package mapstub;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapProtocolBinder extends Binder {
    public static final String DESCRIPTOR = "com.autonavi.amapauto.aidl.IJsonProtocolInterface";
    public static final String RECEIVER_DESCRIPTOR = "com.autonavi.amapauto.aidl.IJsonProtocolReceiveInterface";

    /** The protocol strings sent with sendProtocol, in order. */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    /** Registered receivers by their type. */
    public final Map<String, IBinder> receivers = new ConcurrentHashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String first = data.readString();
        if (code == FIRST_CALL_TRANSACTION) {
            sent.add(first);
            data.readString();
        } else if (code == FIRST_CALL_TRANSACTION + 1) {
            receivers.put(first, data.readStrongBinder());
        } else {
            receivers.remove(first, data.readStrongBinder());
        }
        reply.writeNoException();
        return true;
    }

    /** Sends a message to every receiver: handleProtocol, or handleProtocolSync when sync is set. */
    public void send(String json, boolean sync) throws RemoteException {
        for (IBinder receiver : receivers.values()) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(RECEIVER_DESCRIPTOR);
                data.writeString(json);
                receiver.transact(FIRST_CALL_TRANSACTION + (sync ? 1 : 0), data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
