/*
 * Defines a Binder IPC contract that sends one String message to a listener, possibly in another
 * process. Stub.asInterface returns the local object for in-process binders and a proxy otherwise.
 * The proxy writes the token and the string and sends transaction code 1. The Stub's onTransact
 * verifies the token, reads the string and calls onServerMsg on the implementor, then writes an
 * empty no-exception reply. Proxies share one static default implementation that can be set once
 * and is used when the remote does not handle the code.
 */
package com.lanbevel.aidl.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServerMsgListener extends IInterface {
   void onServerMsg(String msg) throws RemoteException;

   public static abstract class Stub extends Binder implements IServerMsgListener {
      private static final String DESCRIPTOR = "com.lanbevel.aidl.listener.IServerMsgListener";
      public static final int TRANSACTION_onServerMsg = 1;

      public Stub() {
                  this.attachInterface(this, DESCRIPTOR);
      }

      public static IServerMsgListener asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IServerMsgListener) {
               return (IServerMsgListener)iin;
            } else {
               return new Stub.ServerMsgListenerProxy(obj);
            }
         }
      }

      /**
       * The first non-null impl wins and returns true. A null impl returns false without setting
       * anything. A second install after success throws IllegalStateException.
       */
      public static boolean setDefaultImpl(IServerMsgListener impl) {
         if (Stub.ServerMsgListenerProxy.defaultImpl == null) {
            if (impl != null) {
                                    Stub.ServerMsgListenerProxy.defaultImpl = impl;
               return true;
            }
         } else {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }

         return false;
      }

      public static IServerMsgListener getDefaultImpl() {
                  return Stub.ServerMsgListenerProxy.defaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != TRANSACTION_onServerMsg) {
            // The reply carries the descriptor so callers can identify the interface.
            if (code == INTERFACE_TRANSACTION) {
               reply.writeString(DESCRIPTOR);
               return true;
            } else {
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            data.enforceInterface(DESCRIPTOR);
            // readString returns null if the sender wrote null, so onServerMsg implementations can
            // receive a null msg.
            String msg = data.readString();
            this.onServerMsg(msg);
            reply.writeNoException();
            return true;
         }
      }

      /**
       * asBinder returns the wrapped remote binder rather than the proxy, so passing it on keeps
       * pointing at the same remote object.
       */
      public static class ServerMsgListenerProxy implements IServerMsgListener {
         public static IServerMsgListener defaultImpl;
         private IBinder remote;

         public ServerMsgListenerProxy(IBinder remote) {
                        this.remote = remote;
         }

         public IBinder asBinder() {
                        return this.remote;
         }

         public String getDescriptor() {
            return DESCRIPTOR;
         }

         public void onServerMsg(String msg) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(msg);
               // A false return from transact means the code was not handled remotely. Only in
               // that case, with a default installed, is the default called. Otherwise
               // readException rethrows any exception the remote reported.
               if (!this.remote.transact(TRANSACTION_onServerMsg, data, reply, 0) && IServerMsgListener.Stub.getDefaultImpl() != null) {
                                    IServerMsgListener.Stub.getDefaultImpl().onServerMsg(msg);
               } else {
                  reply.readException();
               }
            } finally {
               // The finally block hands both parcels back to the pool whether or not the call
               // threw.
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /**
    * No-op implementation; its null asBinder means it is not tied to any binder.
    */
   public static class Default implements IServerMsgListener {
      public void onServerMsg(String msg) throws RemoteException {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
