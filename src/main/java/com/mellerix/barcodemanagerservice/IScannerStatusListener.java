/*
 * Defines a one-way binder callback that reports who holds the scanner. Proxy writes a status, an
 * owner ID and a priority into a Parcel, and Stub.onTransact reads the same three values in order
 * and passes them to the concrete onStatusChanged. asInterface returns the local object in-process
 * and wraps a remote binder in a Proxy.
 */
package com.mellerix.barcodemanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener interface to receive scanner status.
 */
public interface IScannerStatusListener extends IInterface {

    /**
     * Scanner status.
     */
    int SCANNER_STATUS_UNKNOWN = 0;
    /**
     * Status values run from 0 to 2 and travel as a plain int, so both sides must use these same
     * numbers.
     */
    int SCANNER_STATUS_CLOSED  = 1;
    int SCANNER_STATUS_CLAIMED = 2;

    /**
     * Scanner status has been updated.
     * @param status One of SCANNER_STATUS_XXX
     * @param id Owner ID
     * @param priority Owner priority
     * @throws RemoteException
     */
    void onStatusChanged(int status, long id, int priority) throws RemoteException;

    /**
     * The class performs the deserialization of the scanner status received from the BarcodeManagerService.
     */
    public abstract static class Stub extends Binder implements IScannerStatusListener {
        /**
         * The token that Proxy writes and enforceInterface checks.
         */
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IScannerStatusListener";
        /**
         * Shared by Proxy and onTransact; it matches the first user transaction code Binder
         * allows.
         */
        static final int TRANSACTION_onStatusChanged = 1;

        public Stub() {
            // Lets queryLocalInterface find this object, so in-process callers skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IScannerStatusListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin instanceof IScannerStatusListener ? (IScannerStatusListener)iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onStatusChanged:
                    // Refuses data that a Proxy did not stamp with DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The read order int, long, int must mirror the writes in
                    // Proxy.onStatusChanged; swapping them would misread the 8-byte ID.
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    int _arg2 = data.readInt();
                    this.onStatusChanged(_arg0, _arg1, _arg2);
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers descriptor queries so the other side can check which interface this
                    // binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScannerStatusListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onStatusChanged(int status, long id, int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    _data.writeLong(id);
                    _data.writeInt(priority);
                    // One-way, so no reply is read and the caller does not wait for the listener.
                    this.mRemote.transact(Stub.TRANSACTION_onStatusChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }
        }
    }
}
