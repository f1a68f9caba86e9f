/*
 * Defines a Binder interface with one call that sends a package name and a ServiceConfiguration to
 * the other side, built as a stub and proxy pair. asInterface returns the local Stub in the same
 * process or a ServiceConfigurationProxy otherwise. The proxy writes the string, then a presence
 * flag, then the configuration's fields; onTransact reads them in the same order and passes them
 * to the concrete updateCongifure. The reply carries only exception status. A transaction that is
 * not handled can fall back to a default implementation registered once through setDefaultImpl.
 */
package com.lanbevel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceConfiguration extends IInterface {
    void updateCongifure(String packageName, ServiceConfiguration configuration) throws RemoteException;

    public abstract static class Stub extends Binder implements IServiceConfiguration {
        private static final String DESCRIPTOR = "com.lanbevel.aidl.IServiceConfiguration";
        /**
         * onTransact dispatches on this code and the proxy sends it.
         */
        public static final int TRANSACTION_updateCongifure = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServiceConfiguration asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IServiceConfiguration ? (IServiceConfiguration) iin : new ServiceConfigurationProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_updateCongifure:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ServiceConfiguration _arg1;
                    // The int flag before the object tells null apart: 0 means no configuration,
                    // and any other value means nine flag bytes follow for CREATOR to read.
                    if (data.readInt() != 0) {
                        _arg1 = ServiceConfiguration.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    this.updateCongifure(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                // Answers the framework's interface query with the descriptor, which is also the
                // token the proxy writes first.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class ServiceConfigurationProxy implements IServiceConfiguration {
            public static IServiceConfiguration defaultImpl;
            private IBinder remote;

            public ServiceConfigurationProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void updateCongifure(String packageName, ServiceConfiguration configuration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if (configuration != null) {
                        _data.writeInt(1);
                        // Flags argument 0 asks for no special write options; writeToParcel turns
                        // each unset field into a false byte, so the receiver sees all nine
                        // switches set.
                        configuration.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // If transact returns false and a default implementation is registered, the
                    // same arguments go to that implementation and the reply is skipped; any other
                    // outcome reads the reply.
                    boolean _status = this.remote.transact(TRANSACTION_updateCongifure, _data, _reply, 0) || Stub.getDefaultImpl() == null;
                    if (!_status) {
                        Stub.getDefaultImpl().updateCongifure(packageName, configuration);
                        return;
                    }

                    // Rethrows an exception the remote side wrote into the reply; if none was
                    // written, it returns and the call completes with no value.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        /**
         * Registration succeeds only once with a non-null impl; null while nothing is stored
         * returns false, and any later call throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IServiceConfiguration impl) {
            if (ServiceConfigurationProxy.defaultImpl == null) {
                if (impl != null) {
                    ServiceConfigurationProxy.defaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            return false;
        }

        public static IServiceConfiguration getDefaultImpl() {
            return ServiceConfigurationProxy.defaultImpl;
        }
    }


    class Default implements IServiceConfiguration {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void updateCongifure(String packageName, ServiceConfiguration configuration) throws RemoteException {

        }
    }

}
