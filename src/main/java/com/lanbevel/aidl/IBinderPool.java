/*
 * Defines a one-method Binder interface that returns an IBinder for an int code, built as the
 * usual stub and proxy pair. A client calls asInterface on the binder it received. In the same
 * process it gets the local Stub; otherwise it gets a BinderPoolProxy that writes the code into a
 * Parcel and calls transact. The Stub's onTransact reads the code, calls the concrete queryBinder
 * and writes the result back. A static default implementation, shared by all proxies, can be
 * registered once and takes over when a transaction is not handled.
 */
package com.lanbevel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {

    IBinder queryBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements IBinderPool {
        private static final String DESCRIPTOR = "com.lanbevel.aidl.IBinderPool";
        /**
         * onTransact dispatches on this code and the proxy sends it.
         */
        public static final int TRANSACTION_queryBinder = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // queryLocalInterface finds the object attached by the Stub constructor when the
                // binder lives in this process, so local callers skip Parcel marshalling.
                return iin != null && iin instanceof IBinderPool ? (IBinderPool) iin : new BinderPoolProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_queryBinder:
                    // Rejects a parcel whose interface token is not this descriptor, matching the
                    // token the proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt(); //读取请求的Binder类型
                    IBinder _result = this.queryBinder(_arg0); //按类型获取Binder
                    reply.writeNoException();
                    // A null result from queryBinder is allowed; it is written as a null binder
                    // and read back as null by the proxy.
                    reply.writeStrongBinder(_result); //把绑定对象传递过去给他用
                    return true;
                // The reply is the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        //代理类
        public static class BinderPoolProxy implements IBinderPool {
            public static IBinderPool defaultImpl;
            private IBinder remote;

            public BinderPoolProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder queryBinder(int binderCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(binderCode);
                    // _status is false only when transact returned false and a default
                    // implementation is registered; in that case the call goes to that
                    // implementation, otherwise the reply is read.
                    boolean _status = this.remote.transact(TRANSACTION_queryBinder, _data, _reply, 0) || Stub.getDefaultImpl() == null;
                    if (!_status) {
                        return Stub.getDefaultImpl().queryBinder(binderCode);
                    } else {
                        _reply.readException();
                        return _reply.readStrongBinder();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The first non-null impl is stored and true is returned; null returns false while nothing
         * is stored; any call after one is stored throws.
         */
        public static boolean setDefaultImpl(IBinderPool impl) {
            if (Stub.BinderPoolProxy.defaultImpl == null) {
                if (impl != null) {
                    Stub.BinderPoolProxy.defaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            return false;
        }

        public static IBinderPool getDefaultImpl() {
            return Stub.BinderPoolProxy.defaultImpl;
        }
    }


    class Default implements IBinderPool {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public IBinder queryBinder(int binderCode) throws RemoteException {
            return null;
        }
    }
}
