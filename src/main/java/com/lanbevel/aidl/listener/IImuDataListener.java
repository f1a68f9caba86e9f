/*
 * Defines a Binder IPC contract for passing an array of float values and a long timestamp from one
 * process to another. A caller wraps a received IBinder with Stub.asInterface. If the object lives
 * in the same process, the caller gets it directly; otherwise it gets a proxy. The proxy writes
 * the arguments into a Parcel and sends transaction code 1. The receiving Stub's onTransact reads
 * them back in the same order and calls the implementor's onImuData. Proxy calls block until the
 * reply arrives. One process-wide default implementation, shared by every proxy, can be installed
 * once to take calls that the remote side does not handle.
 */
package com.lanbevel.aidl.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImuDataListener extends IInterface {
   void onImuData(float[] values, long timestamp) throws RemoteException;

   public static abstract class Stub extends Binder implements IImuDataListener {
      public static final int TRANSACTION_onImuData = 1;
      private static final String DESCRIPTOR = "com.lanbevel.aidl.listener.IImuDataListener";

      /**
       * Registering this object under the descriptor lets queryLocalInterface in asInterface hand
       * it back unwrapped to callers in the same process.
       */
      public Stub() {
                  this.attachInterface(this, DESCRIPTOR);
      }

      public static IImuDataListener asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IImuDataListener) {
               return (IImuDataListener)iin;
            } else {
               return new IImuDataListener.Stub.ImuDataListenerProxy(obj);
            }
         }
      }

      /**
       * Returns true only for the first non-null install. A null argument before that returns
       * false and leaves the slot empty. Any call after a successful install throws
       * IllegalStateException.
       */
      public static boolean setDefaultImpl(IImuDataListener impl) {
         if (IImuDataListener.Stub.ImuDataListenerProxy.defaultImpl == null) {
            if (impl != null) {
                                    IImuDataListener.Stub.ImuDataListenerProxy.defaultImpl = impl;
               return true;
            }
         } else {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }

         return false;
      }

      public static IImuDataListener getDefaultImpl() {
                  return IImuDataListener.Stub.ImuDataListenerProxy.defaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != TRANSACTION_onImuData) {
            // Answering with the descriptor lets a caller check which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
               reply.writeString(DESCRIPTOR);
               return true;
            } else {
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            // Throws if the sender's interface token differs, so a parcel written for another
            // interface is never parsed as this one.
            data.enforceInterface(DESCRIPTOR);
            // Reads must mirror the proxy's write order: the array first, then the timestamp. A
            // null array written by the sender is read back as null.
            float[] values = data.createFloatArray();
            long timestamp = data.readLong();
            this.onImuData(values, timestamp);
            reply.writeNoException();
            return true;
         }
      }

      public static class ImuDataListenerProxy implements IImuDataListener {
         public static IImuDataListener defaultImpl;
         private IBinder remote;

         public ImuDataListenerProxy(IBinder remote) {
                        this.remote = remote;
         }

         public IBinder asBinder() {
                        return this.remote;
         }

         public String getDescriptor() {
            return DESCRIPTOR;
         }

         public void onImuData(float[] values, long timestamp) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeFloatArray(values);
               data.writeLong(timestamp);
               // Flags 0 makes this a blocking two-way call. transact returns false when the
               // remote does not handle the code. Only then, and only if a default is installed,
               // does the default take the call. Otherwise readException rethrows any exception
               // the remote wrote into the reply.
               if (!this.remote.transact(TRANSACTION_onImuData, data, reply, 0) && IImuDataListener.Stub.getDefaultImpl() != null) {
                                    IImuDataListener.Stub.getDefaultImpl().onImuData(values, timestamp);
               } else {
                  reply.readException();
               }
            } finally {
               // Both parcels return to the pool even when transact or readException throws.
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /**
    * No-op implementation whose asBinder is null, so it is backed by no binder and cannot be sent
    * across processes.
    */
   public static class Default implements IImuDataListener {
      public void onImuData(float[] values, long timestamp) throws RemoteException {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
