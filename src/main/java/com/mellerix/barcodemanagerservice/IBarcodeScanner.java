/*
 * Binder marshalling for a single barcode scanner. A caller in another process holds a Proxy,
 * which writes the interface token, the caller's unique id and the arguments into a Parcel. The
 * Stub's onTransact reads them back in the same order, calls the implementation, and writes an
 * exception header, the int result and any out parameters. getFirmwareVersion and
 * getGlobalSettings are the two calls with out parameters, which the Proxy copies back into the
 * caller's array or map. In the same process, asInterface returns the Stub itself, so no Parcel is
 * used.
 */
package com.mellerix.barcodemanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface of one barcode scanner of the BarcodeManagerService. Every call but getScannerType
 * names the caller by its unique id and returns -1 on success, otherwise an error code.
 */
public interface IBarcodeScanner extends IInterface {
    /**
     * @return 1:1D, 2:2D, 3:2D long range, anything else unknown
     * @throws RemoteException
     */
    int getScannerType() throws RemoteException;

    /**
     * @param id Unique id
     * @param cached true:the stored version, false:the version read from the hardware
     * @param version Out: version[0] receives the version
     */
    int getFirmwareVersion(long id, boolean cached, String[] version) throws RemoteException;

    int pressSoftwareTrigger(long id, boolean on) throws RemoteException;

    /**
     * @param settings Settings map of String, Integer and Boolean values under dotted keys
     */
    int claim(long id, Map settings) throws RemoteException;

    int close(long id) throws RemoteException;

    int addDataListener(long id, IBarcodeDataListener listener) throws RemoteException;

    int removeDataListener(long id, IBarcodeDataListener listener) throws RemoteException;

    int addStatusListener(long id, IScannerStatusListener listener) throws RemoteException;

    int removeStatusListener(long id, IScannerStatusListener listener) throws RemoteException;

    int setGlobalSettings(Map settings) throws RemoteException;

    /**
     * @param settings Out: receives the global settings
     */
    int getGlobalSettings(Map settings) throws RemoteException;

    /**
     * The class performs the serialization of the calls to and from a barcode scanner.
     */
    public abstract static class Stub extends Binder implements IBarcodeScanner {
        /**
         * Written as the interface token by every Proxy request and checked by enforceInterface;
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IBarcodeScanner";
        /**
         * Transaction codes must stay contiguous from 1 to 11, because onTransact rejects codes
         * outside that range and its default case stands for code 11.
         */
        static final int TRANSACTION_getScannerType = 1;
        static final int TRANSACTION_getFirmwareVersion = 2;
        static final int TRANSACTION_pressSoftwareTrigger = 3;
        static final int TRANSACTION_claim = 4;
        static final int TRANSACTION_close = 5;
        static final int TRANSACTION_addDataListener = 6;
        static final int TRANSACTION_removeDataListener = 7;
        static final int TRANSACTION_addStatusListener = 8;
        static final int TRANSACTION_removeStatusListener = 9;
        static final int TRANSACTION_setGlobalSettings = 10;
        static final int TRANSACTION_getGlobalSettings = 11;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
         * Stub itself.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, so a null listener sent by callWithListener arrives at
         * the implementation as null.
         */
        public static IBarcodeScanner asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local scanner is called directly; a remote binder is wrapped in a Proxy.
            return iin instanceof IBarcodeScanner ? (IBarcodeScanner)iin : new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Unpacks one incoming call. For example, a claim (code 4) reads the id as a long and then
         * the settings map, calls claim, and replies with no exception followed by the returned
         * int.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes go to Binder's default handling, which keeps the default branch below
            // limited to getGlobalSettings.
            if (code < TRANSACTION_getScannerType || code > TRANSACTION_getGlobalSettings) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Class loader passed to readHashMap for resolving class-typed values in a settings
            // map.
            ClassLoader cl = this.getClass().getClassLoader();
            // Reads follow the Proxy's write order: the unique id first, then the arguments.
            int ret;
            // version and settings stay null except in the two calls with out parameters; a
            // non-null value marks what is written after the result.
            String[] version = null;
            Map settings = null;
            switch(code) {
                case TRANSACTION_getScannerType:
                    ret = this.getScannerType();
                    break;
                case TRANSACTION_getFirmwareVersion:
                    long id = data.readLong();
                    boolean cached = data.readInt() != 0;
                    // Only the array length crosses the wire; the stub allocates an empty array of
                    // that size for the implementation to fill.
                    version = new String[data.readInt()];
                    ret = this.getFirmwareVersion(id, cached, version);
                    break;
                case TRANSACTION_pressSoftwareTrigger:
                    // Java evaluates the arguments left to right, so the id is read before the
                    // trigger flag, matching the Proxy's write order.
                    ret = this.pressSoftwareTrigger(data.readLong(), data.readInt() != 0);
                    break;
                case TRANSACTION_claim:
                    ret = this.claim(data.readLong(), data.readHashMap(cl));
                    break;
                case TRANSACTION_close:
                    ret = this.close(data.readLong());
                    break;
                case TRANSACTION_addDataListener:
                    ret = this.addDataListener(data.readLong(), IBarcodeDataListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_removeDataListener:
                    ret = this.removeDataListener(data.readLong(), IBarcodeDataListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_addStatusListener:
                    ret = this.addStatusListener(data.readLong(), IScannerStatusListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_removeStatusListener:
                    ret = this.removeStatusListener(data.readLong(), IScannerStatusListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_setGlobalSettings:
                    ret = this.setGlobalSettings(data.readHashMap(cl));
                    break;
                default:
                    // A fresh map serves as the out parameter; whatever the implementation puts
                    // into it is returned after the result.
                    settings = new HashMap();
                    ret = this.getGlobalSettings(settings);
                    break;
            }
            reply.writeNoException();
            reply.writeInt(ret);
            // Out parameters are written back after the result.
            if (version != null) {
                // Written with its length, so the Proxy's readStringArray must be given an array
                // of the same length. That holds because the stub sized this array from the
                // caller's.
                reply.writeStringArray(version);
            }
            if (settings != null) {
                reply.writeMap(settings);
            }
            return true;
        }

        /**
         * Client side used for a binder from another process; each method builds a request Parcel
         * and hands it to call, which takes it over and recycles it.
         */
        private static class Proxy implements IBarcodeScanner {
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

            /**
             * Starts a request with the interface token and the caller's unique id, the prefix
             * shared by every call that takes an id.
             */
            private static Parcel request(long id) {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeLong(id);
                return _data;
            }

            /**
             * Sends the call, recycles the request and returns the result code. A non-null outReader
             * reads the out parameters that follow it.
             */
            private int call(int code, Parcel _data, OutReader outReader) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // The int result precedes any out parameters in the reply, so it is read
                    // before outReader runs.
                    int result = _reply.readInt();
                    if (outReader != null) {
                        outReader.read(_reply);
                    }
                    return result;
                } finally {
                    // Both Parcels are recycled whether the call succeeds or throws, so a request
                    // passed to call must not be used afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads out parameters from the reply while it has not yet been recycled.
             */
            private interface OutReader {
                void read(Parcel reply);
            }

            /**
             * Carries no unique id, so the stub reads nothing after the token for this code.
             */
            public int getScannerType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return call(Stub.TRANSACTION_getScannerType, _data, null);
            }

            /**
             * version must not be null; its length is sent, and readStringArray copies the
             * returned strings back into it. With a one-element array, the stub builds a new
             * String[1], the implementation fills version[0], and that element is copied back.
             */
            public int getFirmwareVersion(long id, boolean cached, String[] version) throws RemoteException {
                Parcel _data = request(id);
                _data.writeInt(cached ? 1 : 0);
                _data.writeInt(version.length);
                return call(Stub.TRANSACTION_getFirmwareVersion, _data, reply -> reply.readStringArray(version));
            }

            public int pressSoftwareTrigger(long id, boolean on) throws RemoteException {
                Parcel _data = request(id);
                _data.writeInt(on ? 1 : 0);
                return call(Stub.TRANSACTION_pressSoftwareTrigger, _data, null);
            }

            public int claim(long id, Map settings) throws RemoteException {
                Parcel _data = request(id);
                _data.writeMap(settings);
                return call(Stub.TRANSACTION_claim, _data, null);
            }

            public int close(long id) throws RemoteException {
                return call(Stub.TRANSACTION_close, request(id), null);
            }

            private int callWithListener(int code, long id, IInterface listener) throws RemoteException {
                Parcel _data = request(id);
                // A null listener is sent as a null binder.
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return call(code, _data, null);
            }

            public int addDataListener(long id, IBarcodeDataListener listener) throws RemoteException {
                return callWithListener(Stub.TRANSACTION_addDataListener, id, listener);
            }

            public int removeDataListener(long id, IBarcodeDataListener listener) throws RemoteException {
                return callWithListener(Stub.TRANSACTION_removeDataListener, id, listener);
            }

            public int addStatusListener(long id, IScannerStatusListener listener) throws RemoteException {
                return callWithListener(Stub.TRANSACTION_addStatusListener, id, listener);
            }

            public int removeStatusListener(long id, IScannerStatusListener listener) throws RemoteException {
                return callWithListener(Stub.TRANSACTION_removeStatusListener, id, listener);
            }

            public int setGlobalSettings(Map settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeMap(settings);
                return call(Stub.TRANSACTION_setGlobalSettings, _data, null);
            }

            public int getGlobalSettings(Map settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // readMap adds the returned entries to the caller's map rather than replacing it.
                return call(Stub.TRANSACTION_getGlobalSettings, _data,
                        reply -> reply.readMap(settings, IBarcodeScanner.class.getClassLoader()));
            }
        }
    }
}
