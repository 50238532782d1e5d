/*
 * Defines a one-way binder callback that carries a batch of scanned barcodes across processes.
 * Proxy flattens the arguments into a Parcel and sends them under transaction code 1, and
 * Stub.onTransact reads them back in the same order and passes them to the concrete
 * onDataReceived. asInterface hands back the local object when caller and listener share a
 * process, and a Proxy otherwise.
 */
package com.mellerix.barcodemanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Listener interface to receive barcode data.
 */
public interface IBarcodeDataListener extends IInterface {
    /**
     * Barcode data has been received.
     * @param list Barcode data
     * @param symbologyDenso Symbology of DENSO
     * @param symbologyAim Symbology of AIM code
     * @param privateDatalength Length of private data
     * @throws RemoteException
     */
    void onDataReceived(List list, List<String> symbologyDenso, List<String> symbologyAim, int[] privateDatalength) throws RemoteException;

    /**
     * The class performs the deserialization of the barcode data received from the BarcodeManagerService.
     */
    public abstract static class Stub extends Binder implements IBarcodeDataListener {
        /**
         * The token that Proxy writes and enforceInterface checks.
         */
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IBarcodeDataListener";
        /**
         * Proxy sends this code and onTransact matches it, so both sides must agree; it equals the
         * first code Binder leaves free for user calls.
         */
        static final int TRANSACTION_onDataReceived = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBarcodeDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A null or foreign result means the binder lives in another process, so calls go
                // through a Proxy that marshals them.
                return iin instanceof IBarcodeDataListener ? (IBarcodeDataListener)iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onDataReceived:
                    // Rejects a parcel whose leading token is not DESCRIPTOR, which is the token
                    // Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    ClassLoader cl = this.getClass().getClassLoader();
                    // Reads must follow the Proxy's write order exactly: list, DENSO names, AIM
                    // names, lengths. The class loader lets readArrayList rebuild elements that
                    // are not platform types.
                    List _arg0 = data.readArrayList(cl);
                    List<String> symbologyDenso = data.createStringArrayList();
                    List<String> symbologyAim = data.createStringArrayList();
                    int[] dataLength = data.createIntArray();
                    // No reply is written because the call arrives one-way.
                    this.onDataReceived(_arg0, symbologyDenso, symbologyAim, dataLength);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBarcodeDataListener {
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

            public void onDataReceived(List list, List<String> symbologyDenso, List<String> symbologyAim, int[] privateDatalength) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeList(list);
                    _data.writeStringList(symbologyDenso);
                    _data.writeStringList(symbologyAim);
                    _data.writeIntArray(privateDatalength);
                    // FLAG_ONEWAY with a null reply parcel returns once the data is handed off, so
                    // the caller does not wait for the listener to finish.
                    this.mRemote.transact(Stub.TRANSACTION_onDataReceived, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool on every path, including when transact
                    // throws.
                    _data.recycle();
                }

            }
        }
    }
}
