/*
 * A binder interface with two string calls. a() turns an IBinder into it: null for null, the
 * object itself when the binder is local, and otherwise a proxy. The proxy sends transaction 1 for
 * b() and 2 for c() and reads one string back.
 */
package com.netease.mobsec.poly;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface b extends IInterface {

    String b() throws RemoteException;

    String c() throws RemoteException;

    class a {
        /**
         * The local interface, or a proxy that asks the binder for each value.
         */
        public static b a(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(b.class.getName());
            if (local instanceof b) return (b) local;
            return new b() {
                @Override
                public String b() throws RemoteException {
                    return transact(1);
                }

                @Override
                public String c() throws RemoteException {
                    return transact(2);
                }

                private String transact(int code) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The token is b's class name, the same name used for the local lookup
                        // above.
                        data.writeInterfaceToken(b.class.getName());
                        // Flags 0 make the call wait for the reply.
                        binder.transact(code, data, reply, 0);
                        // Rethrows any exception the remote side wrote, before the string is read.
                        reply.readException();
                        return reply.readString();
                    } finally {
                        // Both parcels go back to the pool even when the call throws.
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
