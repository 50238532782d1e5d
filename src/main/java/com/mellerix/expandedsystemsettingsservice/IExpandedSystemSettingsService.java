/*
 * Binder marshalling for a screen settings service with four calls: package version, brightness,
 * brightness mode and auto brightness adjustment. The Proxy writes the interface token and one int
 * or float argument. The Stub reads it, calls the implementation, and replies with an exception
 * header followed by either the version string or the boolean result encoded as an int. The
 * Proxy's helpers recycle both Parcels after each call.
 */
package com.mellerix.expandedsystemsettingsservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the ExpandedSystemSettingsService, which changes the screen settings.
 */
public interface IExpandedSystemSettingsService extends IInterface {
    /**
     * @return The version string of the service package
     * @throws RemoteException
     */
    String getPackageVersion() throws RemoteException;

    /**
     * @param brightness Screen brightness
     * @return Whether the setting succeeded
     * @throws RemoteException
     */
    boolean setScreenBrightness(int brightness) throws RemoteException;

    /**
     * @param mode Screen brightness mode
     * @return Whether the setting succeeded
     * @throws RemoteException
     */
    boolean setScreenBrightnessMode(int mode) throws RemoteException;

    /**
     * @param adj Auto brightness adjustment
     * @return Whether the setting succeeded
     * @throws RemoteException
     */
    boolean setScreenAutoBrightnessAdj(float adj) throws RemoteException;

    /**
     * The class performs the serialization of the calls to and from the ExpandedSystemSettingsService.
     */
    public abstract static class Stub extends Binder implements IExpandedSystemSettingsService {
        /**
         * Interface token written by every request and checked by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.mellerix.expandedsystemsettingsservice.IExpandedSystemSettingsService";
        /**
         * Codes run from 1 to 4 without gaps; onTransact's range check and its default branch
         * depend on that.
         */
        static final int TRANSACTION_getPackageVersion = 1;
        static final int TRANSACTION_setScreenBrightness = 2;
        static final int TRANSACTION_setScreenBrightnessMode = 3;
        static final int TRANSACTION_setScreenAutoBrightnessAdj = 4;

        /**
         * Lets queryLocalInterface return this object, so same-process callers skip the Parcel
         * path.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IExpandedSystemSettingsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local service is called directly; a remote binder is wrapped in a Proxy.
            return iin instanceof IExpandedSystemSettingsService ? (IExpandedSystemSettingsService)iin : new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call takes at most one argument, read directly after the token check.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getPackageVersion || code > TRANSACTION_setScreenAutoBrightnessAdj) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Handled apart from the switch because its result is a string rather than the boolean
            // written at the end.
            if (code == TRANSACTION_getPackageVersion) {
                String version = this.getPackageVersion();
                reply.writeNoException();
                reply.writeString(version);
                return true;
            }
            boolean ret;
            switch(code) {
                case TRANSACTION_setScreenBrightness:
                    ret = this.setScreenBrightness(data.readInt());
                    break;
                case TRANSACTION_setScreenBrightnessMode:
                    ret = this.setScreenBrightnessMode(data.readInt());
                    break;
                // Only code 4 reaches here, since the range check above admits 1 to 4 and codes 1
                // to 3 are handled before this point.
                default:
                    ret = this.setScreenAutoBrightnessAdj(data.readFloat());
                    break;
            }
            reply.writeNoException();
            // true is sent as 1 and false as 0; callForBoolean treats any nonzero int as true.
            reply.writeInt(ret ? 1 : 0);
            return true;
        }

        /**
         * Used when the binder belongs to another process.
         */
        private static class Proxy implements IExpandedSystemSettingsService {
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
             * Every call starts with only the interface token, since no call here carries a caller
             * id.
             */
            private static Parcel request() {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Sends the call and recycles the request. The caller reads the result and recycles
             * the reply.
             */
            private Parcel call(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply header.
                    _reply.readException();
                    return _reply;
                } catch (RemoteException | RuntimeException e) {
                    // The reply is recycled only on failure; on success the caller reads from it
                    // and then recycles it.
                    _reply.recycle();
                    throw e;
                } finally {
                    // The request is recycled in every case, so callers hand it over and must not
                    // reuse it.
                    _data.recycle();
                }
            }

            private boolean callForBoolean(int code, Parcel _data) throws RemoteException {
                Parcel _reply = call(code, _data);
                // For example, a reply int of 1 gives true and 0 gives false.
                boolean result = _reply.readInt() != 0;
                _reply.recycle();
                return result;
            }

            public String getPackageVersion() throws RemoteException {
                Parcel _reply = call(Stub.TRANSACTION_getPackageVersion, request());
                String result = _reply.readString();
                _reply.recycle();
                return result;
            }

            /**
             * The Proxy does no range check on brightness.
             */
            public boolean setScreenBrightness(int brightness) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(brightness);
                return callForBoolean(Stub.TRANSACTION_setScreenBrightness, _data);
            }

            public boolean setScreenBrightnessMode(int mode) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(mode);
                return callForBoolean(Stub.TRANSACTION_setScreenBrightnessMode, _data);
            }

            public boolean setScreenAutoBrightnessAdj(float adj) throws RemoteException {
                Parcel _data = request();
                _data.writeFloat(adj);
                return callForBoolean(Stub.TRANSACTION_setScreenAutoBrightnessAdj, _data);
            }
        }
    }
}
