/*
 * Defines a Binder IPC contract with two callbacks, one for a USB device connecting and one for it
 * disconnecting. Each carries a device id plus a status. Stub.asInterface gives callers either the
 * local implementation or a proxy. The proxy sends code 1 for connect and code 2 for disconnect as
 * blocking calls. onTransact on the receiving side dispatches on the code, reads the arguments in
 * write order and calls the matching method. Connect carries its status as a boolean, which the
 * wire format encodes as an int; disconnect carries a plain int status. A default implementation
 * shared by all proxies can be set once and takes calls the remote does not handle.
 */
package com.lanbevel.aidl.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUSBConnectListener extends IInterface {
   void onUsbDeviceConnect(int deviceId, boolean status) throws RemoteException;

   void onUsbDeviceDisconnect(int deviceId, int status) throws RemoteException;

   public static abstract class Stub extends Binder implements IUSBConnectListener {
      /**
       * onTransact dispatches on these codes and the proxy sends them.
       */
      public static final int TRANSACTION_onUsbDeviceConnect = 1;
      public static final int TRANSACTION_onUsbDeviceDisconnect = 2;
      private static final String DESCRIPTOR = "com.lanbevel.aidl.listener.IUSBConnectListener";

      public Stub() {
                  this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Null gives null. A binder whose attached interface is this one is returned directly.
       * Anything else is wrapped in a fresh proxy.
       */
      public static IUSBConnectListener asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUSBConnectListener) {
               return (IUSBConnectListener)iin;
            } else {
               return new Stub.USBConnectListenerProxy(obj);
            }
         }
      }

      /**
       * Succeeds with true only for the first non-null impl. A null impl yields false and leaves
       * nothing set. Calling it again after success throws IllegalStateException.
       */
      public static boolean setDefaultImpl(IUSBConnectListener impl) {
         if (Stub.USBConnectListenerProxy.defaultImpl == null) {
            if (impl != null) {
                                    Stub.USBConnectListenerProxy.defaultImpl = impl;
               return true;
            }
         } else {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }

         return false;
      }

      public static IUSBConnectListener getDefaultImpl() {
                  return Stub.USBConnectListenerProxy.defaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Code 1 goes to connect and code 2 to disconnect. INTERFACE_TRANSACTION answers with the
       * descriptor, and any other code falls through to Binder's own handling.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != TRANSACTION_onUsbDeviceConnect) {
            if (code != TRANSACTION_onUsbDeviceDisconnect) {
               // Replying with the descriptor identifies the interface.
               if (code == INTERFACE_TRANSACTION) {
                  reply.writeString(DESCRIPTOR);
                  return true;
               } else {
                  return super.onTransact(code, data, reply, flags);
               }
            } else {
               // The token check rejects parcels written for another interface before any argument
               // is read.
               data.enforceInterface(DESCRIPTOR);
               // Two ints are read in the order the proxy writes them, id then status. Swapping
               // either side would silently mix them up.
               int disconnectedId = data.readInt();
               int disconnectStatus = data.readInt();
               this.onUsbDeviceDisconnect(disconnectedId, disconnectStatus);
               reply.writeNoException();
               return true;
            }
         } else {
            data.enforceInterface(DESCRIPTOR);
            int deviceId = data.readInt();
            boolean status;
            // Any non-zero int becomes true. For example 1 gives true and 0 gives false; a sender
            // writing 2 would also give true.
            if (data.readInt() != 0) {
               status = true;
            } else {
               status = false;
            }

            this.onUsbDeviceConnect(deviceId, status);
            reply.writeNoException();
            return true;
         }
      }

      public static class USBConnectListenerProxy implements IUSBConnectListener {
         /**
          * One static slot shared by every USBConnectListenerProxy, set via Stub.setDefaultImpl.
          */
         public static IUSBConnectListener defaultImpl;
         private IBinder remote;

         public USBConnectListenerProxy(IBinder remote) {
                        this.remote = remote;
         }

         public IBinder asBinder() {
                        return this.remote;
         }

         public String getDescriptor() {
            return DESCRIPTOR;
         }

         public void onUsbDeviceConnect(int deviceId, boolean status) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(deviceId);
               // The boolean is written as 1 or 0 because the stub decodes status from an int.
               data.writeInt(status ? 1 : 0);
               // The default only takes the call when transact returns false, meaning the remote
               // did not handle the code. Otherwise readException rethrows whatever exception the
               // remote returned.
               if (!this.remote.transact(TRANSACTION_onUsbDeviceConnect, data, reply, 0) && IUSBConnectListener.Stub.getDefaultImpl() != null) {
                                    IUSBConnectListener.Stub.getDefaultImpl().onUsbDeviceConnect(deviceId, status);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void onUsbDeviceDisconnect(int deviceId, int status) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(deviceId);
               data.writeInt(status);
               // Same fallback rule as connect, with code 2 and both arguments passed through
               // unchanged.
               if (!this.remote.transact(TRANSACTION_onUsbDeviceDisconnect, data, reply, 0) && IUSBConnectListener.Stub.getDefaultImpl() != null) {
                                    IUSBConnectListener.Stub.getDefaultImpl().onUsbDeviceDisconnect(deviceId, status);
               } else {
                  reply.readException();
               }
            } finally {
               // Parcels are recycled in finally so they go back to the pool even on a thrown
               // exception.
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /**
    * Both callbacks do nothing, and asBinder is null, so this object cannot be sent across
    * processes.
    */
   public static class Default implements IUSBConnectListener {
      public void onUsbDeviceConnect(int deviceId, boolean status) throws RemoteException {
      }

      public void onUsbDeviceDisconnect(int deviceId, int status) throws RemoteException {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
