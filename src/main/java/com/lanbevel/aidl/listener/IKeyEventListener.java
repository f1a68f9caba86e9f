/*
 * Defines a Binder IPC contract that delivers one int key code to a listener in another process.
 * Stub.asInterface turns an IBinder into either the local implementation or a proxy. The proxy
 * writes the interface token and the key code and sends transaction code 1 as a blocking call. On
 * the receiving side, onTransact checks the token, reads the int and calls the implementor's
 * onKeyEvent. A default implementation, installed once and shared across all proxies, handles
 * calls the remote does not recognise.
 */
package com.lanbevel.aidl.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeyEventListener extends IInterface {
   void onKeyEvent(int keyCode) throws RemoteException;

   public static abstract class Stub extends Binder implements IKeyEventListener {
      private static final String DESCRIPTOR = "com.lanbevel.aidl.listener.IKeyEventListener";
      public static final int TRANSACTION_onKeyEvent = 1;

      /**
       * Attaching the descriptor here is what makes queryLocalInterface find this object for
       * in-process callers.
       */
      public Stub() {
                  this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * A null binder gives null. An in-process Stub is returned as is, so calls are plain method
       * calls with no parcels. Any other binder gets a new proxy on every call.
       */
      public static IKeyEventListener asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IKeyEventListener) {
               return (IKeyEventListener)iin;
            } else {
               return new Stub.KeyEventListenerProxy(obj);
            }
         }
      }

      public static boolean setDefaultImpl(IKeyEventListener impl) {
         if (Stub.KeyEventListenerProxy.defaultImpl == null) {
            if (impl != null) {
                                    Stub.KeyEventListenerProxy.defaultImpl = impl;
               return true;
            }
         } else {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }

         return false;
      }

      public static IKeyEventListener getDefaultImpl() {
                  return Stub.KeyEventListenerProxy.defaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != TRANSACTION_onKeyEvent) {
            // Replying with the descriptor identifies the interface to the caller.
            if (code == INTERFACE_TRANSACTION) {
               reply.writeString(DESCRIPTOR);
               return true;
            } else {
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            data.enforceInterface(DESCRIPTOR);
            // The single int matches the one writeInt in the proxy; adding arguments means
            // changing both sides in the same order.
            int keyCode = data.readInt();
            this.onKeyEvent(keyCode);
            reply.writeNoException();
            return true;
         }
      }

      public static class KeyEventListenerProxy implements IKeyEventListener {
         /**
          * Static, so one value serves every proxy instance. It is written through
          * Stub.setDefaultImpl and read through getDefaultImpl.
          */
         public static IKeyEventListener defaultImpl;
         private IBinder remote;

         public KeyEventListenerProxy(IBinder remote) {
                        this.remote = remote;
         }

         public IBinder asBinder() {
                        return this.remote;
         }

         public String getDescriptor() {
            return DESCRIPTOR;
         }

         public void onKeyEvent(int keyCode) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(keyCode);
               // The default takes the call only when transact reports the code unhandled. Every
               // other outcome goes through readException, which rethrows an exception sent back
               // by the remote.
               if (!this.remote.transact(TRANSACTION_onKeyEvent, data, reply, 0) && IKeyEventListener.Stub.getDefaultImpl() != null) {
                                    IKeyEventListener.Stub.getDefaultImpl().onKeyEvent(keyCode);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /**
    * Empty implementation with a null binder, for callers that need an IKeyEventListener that does
    * nothing.
    */
   public static class Default implements IKeyEventListener {
      public void onKeyEvent(int keyCode) throws RemoteException {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
