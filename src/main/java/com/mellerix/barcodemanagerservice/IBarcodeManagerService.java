package com.mellerix.barcodemanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface of the BarcodeManagerService, which hands out the barcode scanners of the device.
 */
public interface IBarcodeManagerService extends IInterface {
    /**
     * @return The lowest BHTSDK version code that the service accepts
     * @throws RemoteException
     */
    int getSupportedSdkVersion() throws RemoteException;

    /**
     * @return Binders of IBarcodeScanner, one per scanner
     * @throws RemoteException
     */
    List<IBinder> getBarcodeScanners() throws RemoteException;

    /**
     * @return A new unique id (0 or less on failure)
     * @throws RemoteException
     */
    long getUniqueId() throws RemoteException;

    /**
     * Saves the trace log.
     * @return -1 on success, otherwise an error code
     * @throws RemoteException
     */
    int saveTraceLog() throws RemoteException;

    /**
     * The class performs the serialization of the calls to and from the BarcodeManagerService.
     */
    public abstract static class Stub extends Binder implements IBarcodeManagerService {
        private static final String DESCRIPTOR = "com.mellerix.barcodemanagerservice.IBarcodeManagerService";
        static final int TRANSACTION_getSupportedSdkVersion = 1;
        static final int TRANSACTION_getBarcodeScanners = 2;
        static final int TRANSACTION_getUniqueId = 3;
        static final int TRANSACTION_saveTraceLog = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBarcodeManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local service is called directly; a remote binder is wrapped in a Proxy.
            return iin instanceof IBarcodeManagerService ? (IBarcodeManagerService)iin : new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getSupportedSdkVersion || code > TRANSACTION_saveTraceLog) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch(code) {
                case TRANSACTION_getSupportedSdkVersion:
                    int version = this.getSupportedSdkVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    break;
                case TRANSACTION_getBarcodeScanners:
                    List<IBinder> scanners = this.getBarcodeScanners();
                    reply.writeNoException();
                    reply.writeBinderList(scanners);
                    break;
                case TRANSACTION_getUniqueId:
                    long uniqueId = this.getUniqueId();
                    reply.writeNoException();
                    reply.writeLong(uniqueId);
                    break;
                default:
                    int ret = this.saveTraceLog();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    break;
            }
            return true;
        }

        private static class Proxy implements IBarcodeManagerService {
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
             * Sends a call without arguments and returns the reply, positioned after the exception
             * header. The caller reads the result and recycles the reply.
             */
            private Parcel call(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply;
                } catch (RemoteException | RuntimeException e) {
                    _reply.recycle();
                    throw e;
                } finally {
                    _data.recycle();
                }
            }

            public int getSupportedSdkVersion() throws RemoteException {
                Parcel _reply = call(Stub.TRANSACTION_getSupportedSdkVersion);
                int result = _reply.readInt();
                _reply.recycle();
                return result;
            }

            public List<IBinder> getBarcodeScanners() throws RemoteException {
                Parcel _reply = call(Stub.TRANSACTION_getBarcodeScanners);
                List<IBinder> result = _reply.createBinderArrayList();
                _reply.recycle();
                return result;
            }

            public long getUniqueId() throws RemoteException {
                Parcel _reply = call(Stub.TRANSACTION_getUniqueId);
                long result = _reply.readLong();
                _reply.recycle();
                return result;
            }

            public int saveTraceLog() throws RemoteException {
                Parcel _reply = call(Stub.TRANSACTION_saveTraceLog);
                int result = _reply.readInt();
                _reply.recycle();
                return result;
            }
        }
    }
}
