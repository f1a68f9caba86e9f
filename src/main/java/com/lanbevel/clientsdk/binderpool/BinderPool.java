/*
 * Keeps one process-wide binding to a remote pool service in another package and hands out binders
 * from it. connectBinderPool stores a callback, then binds and may block the caller on a
 * CountDownLatch until the connection arrives. onServiceConnected stores the IBinderPool proxy,
 * links a death recipient, releases the latch and notifies the callback. When the connection drops
 * or the binder dies, mBinderPool is cleared and a delayed handler message rebinds without
 * blocking. queryBinder reads whichever proxy is current and returns null while none is live.
 */
package com.lanbevel.clientsdk.binderpool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lanbevel.aidl.Constants;
import com.lanbevel.aidl.IBinderPool;
import com.lanbevel.common.log.FLog;
import com.lanbevel.common.utils.AppUtils;
import com.lanbevel.common.utils.HandlerThreadHandler;
import com.lanbevel.common.utils.ToastUtil;

import java.util.concurrent.CountDownLatch;

public class BinderPool {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private static volatile BinderPool mInstance;
    private Context mContext;
    private static final String TAG = "BinderPool";
    private static final String SERVICE_PACKAGENAME = "com.lanbevel.dofservice";
    private static final String SERVICE_ACTION = "com.lanbevel.dofservice.action.alldofservice";
    private IBinderPool mBinderPool;
    private CountDownLatch mCountDownLatch;
    private boolean bReConnectFlag = false;
    private static final int MESSAGE_LOOPER = 0;
    /**
     * Delay in milliseconds before a rebind attempt, so 3000 waits three seconds after a
     * disconnect or binder death.
     */
    private static final long MESSAGE_LOOPER_DELAT = 3000;
    /**
     * Handles only MESSAGE_LOOPER; any other message returns false so it is left unconsumed.
     */
    private HandlerThreadHandler mHandler = HandlerThreadHandler.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOOPER://断开重连
                    bReConnectFlag = true;
                    // Rebinds without the latch, so the handler thread does not wait for
                    // onServiceConnected.
                    doBindingRemoteService();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    public interface BinderPoolCallBack {
        void onServiceConnected();
    }

    private BinderPoolCallBack mBinderPoolCallBack;

    /**
     * Double-checked locking: only the first caller's context is used, and later calls get the
     * existing instance whatever context they pass.
     */
    public static BinderPool getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BinderPool.class) {
                if (mInstance == null) {
                    mInstance = new BinderPool(context);
                }
            }
        }
        return mInstance;
    }

    //应用间通信
    private ServiceConnection mBinderPoolConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.w(TAG, "onServiceConnected: name =" + name + binder.toString());
            // asInterface wraps the raw binder in an IBinderPool proxy, or returns the local
            // object when the service runs in this process.
            mBinderPool = IBinderPool.Stub.asInterface(binder);
            try {
                // The death recipient clears mBinderPool and schedules a rebind if the service
                // process dies.
                mBinderPool.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);
            } catch (RemoteException e) {
                FLog.e(e);
            }
            // Releases a caller waiting in connectServiceFromServiceAPK; counting down a latch
            // already at zero, as on a later reconnect, does nothing.
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
            // Fires on every connection, including each automatic reconnect, not only the first.
            if (mBinderPoolCallBack != null) {
                mBinderPoolCallBack.onServiceConnected();
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            FLog.e(TAG, "onServiceDisconnected:" + name);
            try {
                if (mBinderPool != null) {
                    mBinderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
                    mBinderPool = null;
                }
                // Rebinds after three seconds; the catch keeps an unlink or scheduling failure out
                // of the framework callback.
                mHandler.sendEmptyMessageDelayed(MESSAGE_LOOPER, MESSAGE_LOOPER_DELAT);
            } catch (Exception e) {
                FLog.e(e);
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e(TAG, "onBindingDied: " + name);
        }
    };

    private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Clearing the dead proxy makes queryBinder return null until the rebind succeeds.
            // onServiceDisconnected may have cleared it first.
            IBinderPool binderPool = mBinderPool;
            if (binderPool != null) {
                binderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
            }
            mBinderPool = null;
            // Drops the current binding before the delayed message binds again.
            unConnectBinderPoolService();
            mHandler.sendEmptyMessageDelayed(MESSAGE_LOOPER, MESSAGE_LOOPER_DELAT);
        }
    };

    private BinderPool(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining an
        // Activity passed in.
        this.mContext = context.getApplicationContext();
    }

    private synchronized void connectServiceFromServiceAPK() {

        // When the service package is missing, no bind is tried and the caller returns at once
        // with mBinderPool still null.
        if (!AppUtils.isAppInstalled(SERVICE_PACKAGENAME)) {
            Log.e(TAG, "connectBinderPoolService: Not Install Server App!");
            ToastUtil.toastOnUIThread("Not Install XR-Service Yeah!", Toast.LENGTH_LONG);
            return;
        }

        try {
            FLog.d(TAG, "connectBinderPoolService");
            mCountDownLatch = new CountDownLatch(1);
            /** 尝试连接BinderPoolService **/
            // Blocks until onServiceConnected counts the latch down, unless the bind was refused.
            // Connection callbacks arrive on the main thread, so calling this from it would never
            // return.
            if (doBindingRemoteService()) {
                mCountDownLatch.await();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//尝试寻找从本apk
    private synchronized void connectDofServiceFromOwner() {

        Log.d(TAG, "[connectDofServiceFromOwner]:" + mContext.getPackageName());
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setAction(SERVICE_ACTION);

        /* 传递 packagename */
        intent.putExtra(Constants.BINDER_INTENT_EXTRA_PACKAGENAME, mContext.getPackageName());

        /* 绑定服务 Context.BIND_AUTO_CREATE= 1 */
        boolean bResult = mContext.bindService(intent, mBinderPoolConnection, Context.BIND_AUTO_CREATE);
        FLog.e(TAG, "[connectDofServiceFromOwner] bind Remote Service result = " + bResult);
        if (!bResult) {
            connectServiceFromServiceAPK();
        }
    }

    private synchronized void connectBinderPoolService() {
        connectServiceFromServiceAPK();
    }

    /**
     * True only means the bind request was accepted; the proxy arrives later in
     * onServiceConnected.
     */
    private synchronized boolean doBindingRemoteService() {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGENAME);
        intent.setAction(SERVICE_ACTION);//包名+自定义Action
        /* 将包名传递给服务 */
        intent.putExtra(Constants.BINDER_INTENT_EXTRA_PACKAGENAME, mContext.getPackageName());

        /* 绑定服务 Context.BIND_AUTO_CREATE= 1 */
        boolean bResult = mContext.bindService(intent, mBinderPoolConnection, Context.BIND_AUTO_CREATE);
        FLog.e(TAG, "bind Remote Service result = " + bResult);
        return bResult;
    }

    /**
     * The callback is stored before binding because onServiceConnected reads it; this call may
     * block until the service connects.
     */
    public void connectBinderPool(BinderPoolCallBack binderPoolCallBack) {
        mBinderPoolCallBack = binderPoolCallBack;
        connectBinderPoolService();
    }

    public synchronized void unConnectBinderPoolService() {
        /* 解绑 */
        mContext.unbindService(mBinderPoolConnection);
    }

    /**
     * Returns null when not connected, when the binder is dead or when the remote call throws;
     * binderCode is passed through to the remote pool.
     */
    public IBinder queryBinder(int binderCode) {//根据每一个binder，找到它的queryBinder函数
        IBinder binder = null;
        // One read of the field: binderDied may clear it on a binder thread meanwhile.
        IBinderPool binderPool = mBinderPool;
        if (binderPool != null && binderPool.asBinder().isBinderAlive()) {
            try {
                binder = binderPool.queryBinder(binderCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return binder;
    }
}
