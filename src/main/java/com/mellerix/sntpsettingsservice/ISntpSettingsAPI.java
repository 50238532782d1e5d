/*
 * Carries calls to a time-synchronization service across Binder. On the client side, the Proxy
 * packs each method's arguments into a Parcel behind the interface token and sends it with a
 * transaction code. On the service side, the Stub's onTransact checks the token, reads the
 * arguments in the same order, calls the matching abstract method and writes back one result.
 * asInterface returns the service object itself when it lives in the caller's process, and a Proxy
 * otherwise. The write order in each Proxy method and the read order in onTransact must stay in
 * step, and each reply holds the no-exception header before its single int, long or string value.
 */
package com.mellerix.sntpsettingsservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the SntpSettingService, which runs the SNTP synchronization and sets the time.
 * The int results are -2 (true), -3 (false) or -1 (done) on success; 0 and above are errors, and
 * for 0 getErrorMsg tells the reason.
 */
public interface ISntpSettingsAPI extends IInterface {
    int startSntpSync(String serverNm, int intervalTime) throws RemoteException;

    int stopSntpSync() throws RemoteException;

    boolean getSntpState() throws RemoteException;

    int getIntervalTime() throws RemoteException;

    String getServerNm() throws RemoteException;

    /**
     * A boolean travels as the int 1 or 0, and the Stub takes any nonzero int as true.
     */
    int setAutoTimeOnOff(boolean onOff) throws RemoteException;

    /**
     * @return The time of the last successful synchronization, negative when there is none
     */
    long getSntpSuccessTime() throws RemoteException;

    String getErrorMsg() throws RemoteException;

    int setAutoTime(int value) throws RemoteException;

    int setAutoTimeZone(int value) throws RemoteException;

    int setCurrentTimeMillis(long millis) throws RemoteException;

    /**
     * The class performs the serialization of the calls to and from the SntpSettingService.
     */
    public abstract static class Stub extends Binder implements ISntpSettingsAPI {
        /**
         * request() writes this token first into every request, and enforceInterface checks it on
         * arrival; onTransact also returns it for the interface-descriptor query.
         */
        private static final String DESCRIPTOR = "com.mellerix.sntpsettingsservice.ISntpSettingsAPI";
        /**
         * The codes run without gaps from 1 to 11. onTransact rejects anything outside
         * startSntpSync to setCurrentTimeMillis and sends code 11 through its default branch, so a
         * new code needs both a wider range check and a case placed before that default.
         */
        static final int TRANSACTION_startSntpSync = 1;
        static final int TRANSACTION_stopSntpSync = 2;
        static final int TRANSACTION_getSntpState = 3;
        static final int TRANSACTION_getIntervalTime = 4;
        static final int TRANSACTION_getServerNm = 5;
        static final int TRANSACTION_setAutoTimeOnOff = 6;
        static final int TRANSACTION_getSntpSuccessTime = 7;
        static final int TRANSACTION_getErrorMsg = 8;
        static final int TRANSACTION_setAutoTime = 9;
        static final int TRANSACTION_setAutoTimeZone = 10;
        static final int TRANSACTION_setCurrentTimeMillis = 11;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISntpSettingsAPI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local service is called directly; a remote binder is wrapped in a Proxy.
            return iin instanceof ISntpSettingsAPI ? (ISntpSettingsAPI)iin : new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 11, other than the descriptor query above, go to Binder's own
            // handling.
            if (code < TRANSACTION_startSntpSync || code > TRANSACTION_setCurrentTimeMillis) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface consumes the token at the head of the request, so it must run
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // These four calls reply with something other than an int result and return here, so
            // the second switch only sees calls that end with writeInt.
            switch(code) {
                case TRANSACTION_getSntpState:
                    boolean state = this.getSntpState();
                    reply.writeNoException();
                    // The Proxy reads this with callForInt and turns any nonzero value back into
                    // true.
                    reply.writeInt(state ? 1 : 0);
                    return true;
                case TRANSACTION_getServerNm:
                case TRANSACTION_getErrorMsg:
                    // Both getters take no argument and reply with one string, so they share a
                    // case.
                    String text = code == TRANSACTION_getServerNm ? this.getServerNm() : this.getErrorMsg();
                    reply.writeNoException();
                    reply.writeString(text);
                    return true;
                case TRANSACTION_getSntpSuccessTime:
                    // This reply is a long, which the Proxy reads with readLong rather than
                    // through callForInt.
                    long time = this.getSntpSuccessTime();
                    reply.writeNoException();
                    reply.writeLong(time);
                    return true;
            }
            int ret;
            switch(code) {
                case TRANSACTION_startSntpSync:
                    // The string is read before the int because startSntpSync in the Proxy writes
                    // them in that order.
                    String serverNm = data.readString();
                    ret = this.startSntpSync(serverNm, data.readInt());
                    break;
                case TRANSACTION_stopSntpSync:
                    ret = this.stopSntpSync();
                    break;
                case TRANSACTION_getIntervalTime:
                    ret = this.getIntervalTime();
                    break;
                case TRANSACTION_setAutoTimeOnOff:
                    ret = this.setAutoTimeOnOff(data.readInt() != 0);
                    break;
                case TRANSACTION_setAutoTime:
                    ret = this.setAutoTime(data.readInt());
                    break;
                case TRANSACTION_setAutoTimeZone:
                    ret = this.setAutoTimeZone(data.readInt());
                    break;
                // Only setCurrentTimeMillis reaches here, since the range check and the first
                // switch have already taken every other code.
                default:
                    ret = this.setCurrentTimeMillis(data.readLong());
                    break;
            }
            // The Proxy's readException consumes this header before it reads the value; if the
            // called method threw, neither line runs.
            reply.writeNoException();
            reply.writeInt(ret);
            return true;
        }

        /**
         * Client-side half: each method builds a request with request(), adds its arguments, sends
         * it through call and reads one value from the reply.
         */
        private static class Proxy implements ISntpSettingsAPI {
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
             * Every request starts with the interface token, which the Stub's enforceInterface
             * expects before any argument.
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
                    // Flags 0 make this a two-way call that waits for the reply.
                    this.mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply, and the
                    // catch below then recycles the reply.
                    _reply.readException();
                    return _reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never gets the reply, so it is recycled here before
                    // the exception goes on.
                    _reply.recycle();
                    throw e;
                } finally {
                    // The request is recycled on success and failure alike, so a Parcel passed to
                    // call must not be used afterwards.
                    _data.recycle();
                }
            }

            /**
             * Reads the single int of the reply and recycles it; getSntpState also uses it for its
             * 1 or 0.
             */
            private int callForInt(int code, Parcel _data) throws RemoteException {
                Parcel _reply = call(code, _data);
                int result = _reply.readInt();
                _reply.recycle();
                return result;
            }

            /**
             * Serves the argument-free string getters, so it builds its own request.
             */
            private String callForString(int code) throws RemoteException {
                Parcel _reply = call(code, request());
                String result = _reply.readString();
                _reply.recycle();
                return result;
            }

            /**
             * Writes serverNm and then intervalTime, the order in which onTransact reads them.
             */
            public int startSntpSync(String serverNm, int intervalTime) throws RemoteException {
                Parcel _data = request();
                _data.writeString(serverNm);
                _data.writeInt(intervalTime);
                return callForInt(Stub.TRANSACTION_startSntpSync, _data);
            }

            public int stopSntpSync() throws RemoteException {
                return callForInt(Stub.TRANSACTION_stopSntpSync, request());
            }

            public boolean getSntpState() throws RemoteException {
                return callForInt(Stub.TRANSACTION_getSntpState, request()) != 0;
            }

            public int getIntervalTime() throws RemoteException {
                return callForInt(Stub.TRANSACTION_getIntervalTime, request());
            }

            public String getServerNm() throws RemoteException {
                return callForString(Stub.TRANSACTION_getServerNm);
            }

            public int setAutoTimeOnOff(boolean onOff) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(onOff ? 1 : 0);
                return callForInt(Stub.TRANSACTION_setAutoTimeOnOff, _data);
            }

            /**
             * There is no long helper, so this method reads and recycles the reply directly.
             */
            public long getSntpSuccessTime() throws RemoteException {
                Parcel _reply = call(Stub.TRANSACTION_getSntpSuccessTime, request());
                long result = _reply.readLong();
                _reply.recycle();
                return result;
            }

            public String getErrorMsg() throws RemoteException {
                return callForString(Stub.TRANSACTION_getErrorMsg);
            }

            public int setAutoTime(int value) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(value);
                return callForInt(Stub.TRANSACTION_setAutoTime, _data);
            }

            public int setAutoTimeZone(int value) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(value);
                return callForInt(Stub.TRANSACTION_setAutoTimeZone, _data);
            }

            /**
             * The default branch of onTransact reads this long back with readLong.
             */
            public int setCurrentTimeMillis(long millis) throws RemoteException {
                Parcel _data = request();
                _data.writeLong(millis);
                return callForInt(Stub.TRANSACTION_setCurrentTimeMillis, _data);
            }
        }
    }
}
