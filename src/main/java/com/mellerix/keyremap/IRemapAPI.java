package com.mellerix.keyremap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the RemapService, which remaps the keys of the device.
 */
public interface IRemapAPI extends IInterface {
    /**
     * @param index Index of key on device
     * @param keyCode Keycode to remap the key to
     */
    void setKey(int index, String keyCode) throws RemoteException;

    /**
     * @param index Index of key on device
     * @param shortcutUri Shortcut intent URI to remap the key to
     */
    void setShortcut(int index, String shortcutUri) throws RemoteException;

    /**
     * @return "Key" or "Shortcut"
     */
    String getStatus(int index) throws RemoteException;

    /**
     * @return The remapped keycode, "" when none
     */
    String getKey(int index) throws RemoteException;

    /**
     * @return The shortcut intent URI
     */
    String getShortcut(int index) throws RemoteException;

    /**
     * Clears the remap of the key.
     */
    void clear(int index) throws RemoteException;

    /**
     * The class performs the serialization of the calls to and from the RemapService.
     */
    public abstract static class Stub extends Binder implements IRemapAPI {
        private static final String DESCRIPTOR = "com.mellerix.keyremap.IRemapAPI";
        static final int TRANSACTION_setKey = 1;
        static final int TRANSACTION_setShortcut = 2;
        static final int TRANSACTION_getStatus = 3;
        static final int TRANSACTION_getKey = 4;
        static final int TRANSACTION_getShortcut = 5;
        static final int TRANSACTION_clear = 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemapAPI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local service is called directly; a remote binder is wrapped in a Proxy.
            return iin instanceof IRemapAPI ? (IRemapAPI)iin : new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_setKey || code > TRANSACTION_clear) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Every call starts with the key index.
            int index = data.readInt();
            String result = null;
            switch(code) {
                case TRANSACTION_setKey:
                    this.setKey(index, data.readString());
                    break;
                case TRANSACTION_setShortcut:
                    this.setShortcut(index, data.readString());
                    break;
                case TRANSACTION_getStatus:
                    result = this.getStatus(index);
                    break;
                case TRANSACTION_getKey:
                    result = this.getKey(index);
                    break;
                case TRANSACTION_getShortcut:
                    result = this.getShortcut(index);
                    break;
                default:
                    this.clear(index);
                    break;
            }
            reply.writeNoException();
            if (code >= TRANSACTION_getStatus && code <= TRANSACTION_getShortcut) {
                reply.writeString(result);
            }
            return true;
        }

        private static class Proxy implements IRemapAPI {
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
             * Sends the index and an optional string argument; returns the string result of the
             * getters, null for the others.
             */
            private String call(int code, int index, String argument, boolean hasArgument, boolean hasResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    if (hasArgument) {
                        _data.writeString(argument);
                    }
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return hasResult ? _reply.readString() : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setKey(int index, String keyCode) throws RemoteException {
                call(Stub.TRANSACTION_setKey, index, keyCode, true, false);
            }

            public void setShortcut(int index, String shortcutUri) throws RemoteException {
                call(Stub.TRANSACTION_setShortcut, index, shortcutUri, true, false);
            }

            public String getStatus(int index) throws RemoteException {
                return call(Stub.TRANSACTION_getStatus, index, null, false, true);
            }

            public String getKey(int index) throws RemoteException {
                return call(Stub.TRANSACTION_getKey, index, null, false, true);
            }

            public String getShortcut(int index) throws RemoteException {
                return call(Stub.TRANSACTION_getShortcut, index, null, false, true);
            }

            public void clear(int index) throws RemoteException {
                call(Stub.TRANSACTION_clear, index, null, false, false);
            }
        }
    }
}
