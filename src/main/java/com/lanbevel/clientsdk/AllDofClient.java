/*
 * Provides one process-wide client that reaches a remote glass service through a binder pool and
 * passes its events on to app listeners. Construction starts the pool connection on a worker
 * thread. When the service connects, ten binder stubs, one per event type, are registered under
 * this app's package name, and the init callback is told. Each stub sends its calls to a local
 * listener set that apps fill through the register methods. Query and setter methods look up the
 * glass-service binder on each call and return a fixed default when the pool, binder or call is
 * unavailable, while destroy undoes the registration, empties the sets and drops the singleton.
 */
package com.lanbevel.clientsdk;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanbevel.aidl.Constants;
import com.lanbevel.aidl.DeviceInfo;
import com.lanbevel.aidl.IGlassService;
import com.lanbevel.aidl.IListenerManager;
import com.lanbevel.aidl.IServiceConfiguration;
import com.lanbevel.aidl.PoseInfo;
import com.lanbevel.aidl.ServiceConfiguration;
import com.lanbevel.aidl.listener.IDistanceSensorListener;
import com.lanbevel.aidl.listener.IDofDataListener;
import com.lanbevel.aidl.listener.IFirmwareUpdateListener;
import com.lanbevel.aidl.listener.IGestureTrackListener;
import com.lanbevel.aidl.listener.IHandControllerDataListener;
import com.lanbevel.aidl.listener.IImageTrackerPoseListener;
import com.lanbevel.aidl.listener.IImuDataListener;
import com.lanbevel.aidl.listener.IKeyEventListener;
import com.lanbevel.aidl.listener.IServerMsgListener;
import com.lanbevel.aidl.listener.IUSBConnectListener;
import com.lanbevel.clientsdk.binderpool.BinderPool;
import com.lanbevel.clientsdk.listener.DistanceSensorListener;
import com.lanbevel.clientsdk.listener.DofDataListener;
import com.lanbevel.clientsdk.listener.FirmwareUpdateListener;
import com.lanbevel.clientsdk.listener.GestureTrackListener;
import com.lanbevel.clientsdk.listener.HandControllerDataListener;
import com.lanbevel.clientsdk.listener.ImageTrackerListener;
import com.lanbevel.clientsdk.listener.ImuDataListener;
import com.lanbevel.clientsdk.listener.KeyEventListener;
import com.lanbevel.clientsdk.listener.ServerMsgListener;
import com.lanbevel.clientsdk.listener.USBConnectListener;
import com.lanbevel.common.AndroidContext;
import com.lanbevel.common.log.FLog;
import com.lanbevel.common.utils.ThreadPoolManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The public register and unregister methods, setSdkInitCallBack, registerBinderListener and the
 * three notifyRegister methods share the instance lock. The query and setter methods,
 * updateServiceConfiguration and destroy do not take it.
 */
public class AllDofClient {

    private static final String TAG = "AllDofClient";
    /**
     * Null until the worker task in initBinderPool runs. It is volatile so app threads see it once
     * the worker sets it. Every service call tests it first and returns its default while it is
     * still null.
     */
    private volatile BinderPool mBinderPool;
    /**
     * Volatile because registerBinderListener reads it on the connection callback's thread while
     * setSdkInitCallBack and destroy write it from app threads.
     */
    private volatile SdkInitCallback mSdkInitCallback;
    /**
     * Local copy of the service configuration. updateServiceConfiguration applies each change onto
     * it and then sends the whole object to the service.
     */
    private ServiceConfiguration mConfiguration;
    /**
     * Identifies this app to the service. Every listener registration, unregistration and
     * configuration update passes it.
     */
    private String mPackageName;

    /**
     * One set per event type, each fed by the matching binder stub below. Copy-on-write sets let
     * stubs iterate on binder threads while apps add or remove listeners from other threads.
     */
    private Set<DofDataListener> mDofDataListenerSet = new CopyOnWriteArraySet<>();
    private Set<GestureTrackListener> mGestureTrackerListenerSet = new CopyOnWriteArraySet<>();
    private Set<HandControllerDataListener> mHandControllerDataListenerSet = new CopyOnWriteArraySet<>();
    private Set<USBConnectListener> mUSBConnectListenerSet = new CopyOnWriteArraySet<>();
    private Set<ImageTrackerListener> mImageTrackerListenerSet = new CopyOnWriteArraySet<>();
    private Set<ServerMsgListener> mServerMsgListenerSet = new CopyOnWriteArraySet<>();
    private Set<ImuDataListener> mImuDataListenerSet = new CopyOnWriteArraySet<>();
    private Set<KeyEventListener> mKeyEventListenerSet = new CopyOnWriteArraySet<>();
    private Set<DistanceSensorListener> mDistanceSensorListenerSet = new CopyOnWriteArraySet<>();
    private Set<FirmwareUpdateListener> mFirmwareUpdateListenerSet = new CopyOnWriteArraySet<>();

    /**
     * Non-null once registerBinderListener has obtained the service's listener manager.
     * setSdkInitCallBack reads it to decide whether to report success at once, and destroy clears
     * it after unregistering.
     */
    private IListenerManager mListenerManager;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * client.
     */
    private volatile static AllDofClient mInstance;

    /**
     * The unlocked test skips the lock once the client exists, and the second test inside the lock
     * stops two racing threads from each building one. This form expects AndroidContext to hold a
     * context already, because the constructor reads the package name from it.
     */
    public static AllDofClient getInstance() {
        if (mInstance == null) {
            synchronized (AllDofClient.class) {
                if (mInstance == null) {
                    mInstance = new AllDofClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * The context is used only when this call builds the client. If a client already exists, that
     * client is returned and the context is ignored.
     */
    public static AllDofClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AllDofClient.class) {
                if (mInstance == null) {
                    mInstance = new AllDofClient(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds a default configuration, resets it, then starts connecting. It relies on
     * AndroidContext having been initialized elsewhere.
     */
    private AllDofClient() {
        mConfiguration = new ServiceConfiguration.ConfigurationBuilder().create();
        mConfiguration.resetConfig();
        initBinderPool();
    }

    private AllDofClient(Context context) {
        // Must come before initBinderPool, which reads the package name from AndroidContext on
        // this thread.
        AndroidContext.initialize(context);
        mConfiguration = new ServiceConfiguration.ConfigurationBuilder().create();
        mConfiguration.resetConfig();
        initBinderPool();
    }

    /**
     * The package name is read on the calling thread. The pool lookup and connection run as a task
     * on the shared thread pool, so the constructor returns before the service is reached and
     * mBinderPool may still be null.
     */
    private void initBinderPool() {
        FLog.d(TAG, "init");
        mPackageName = AndroidContext.get().getPackageName();
        ThreadPoolManager.getInstence().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                mBinderPool = BinderPool.getInstance(AndroidContext.get());
                // The lambda is the pool's connection callback. The listener-manager binder can
                // only be queried after it fires.
                mBinderPool.connectBinderPool(() -> {
                    FLog.w(TAG, "call from Service onServiceConected!");
                    // A client destroyed before the service came up registers nothing.
                    if (mInstance == AllDofClient.this) registerBinderListener();
                });
            }
        });
    }

    /**
     * Synchronized with setSdkInitCallBack, so initSuccess is reported once per connection and not
     * also by a callback set at the same moment. If the listener-manager binder is missing or
     * dead, nothing is registered and initSuccess is not called.
     */
    private synchronized void registerBinderListener() {
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_LISTENER_MANAGER);
        FLog.d(TAG, "registerBinderListener binder:" + iBinder);
        if (iBinder != null && iBinder.isBinderAlive()) {
            try {
                // Stored before the registrations so that unregisterBinderListener can later hand
                // the same stubs back to the same manager.
                mListenerManager = IListenerManager.Stub.asInterface(iBinder);
                // Each stub is registered with this package name. unregisterBinderListener passes
                // the same name and stub pairs in the same order.
                mListenerManager.registerDofDataListener(mPackageName,mDofDataListener);
                mListenerManager.registerGestureTrackListener(mPackageName,mGestureTrackListener);
                mListenerManager.registerHandControllerListener(mPackageName,mHandControllerDataListener);
                mListenerManager.registerUSBConnectListener(mPackageName,mUSBConnectListener);
                mListenerManager.registerImageTrackerPoseListener(mPackageName,mImageTrackerPoseListener);
                mListenerManager.registerServerMsgListener(mPackageName,mServerMsgListener);
                mListenerManager.registerImuDataListener(mPackageName,mImuDataListener);
                mListenerManager.registerKeyEventListener(mPackageName,mKeyEventListener);
                mListenerManager.registerDistanceSensorListener(mPackageName,mDistanceSensorListener);
                mListenerManager.registerFirmwareUpdateListener(mPackageName,mFirmwareProgressListener);
            } catch (RemoteException e) {
                e.printStackTrace();
                // The service went away mid-way: no success is reported; the rebind registers again.
                return;
            }
            // Reached only when all ten registrations returned without a RemoteException.
            if (mSdkInitCallback != null) {
                mSdkInitCallback.initSuccess();
            }
        }
    }

    /**
     * Skips every remote call when no manager was set or its binder has died. A RemoteException
     * part way through stops the remaining unregistrations and is only printed.
     */
    private void unregisterBinderListener() {
        if (mListenerManager != null && mListenerManager.asBinder().isBinderAlive()) {
            try {
                mListenerManager.unregisterDofDataListener(mPackageName,mDofDataListener);
                mListenerManager.unregisterGestureTrackListener(mPackageName,mGestureTrackListener);
                mListenerManager.unregisterHandControllerListener(mPackageName,mHandControllerDataListener);
                mListenerManager.unregisterUSBConnctListener(mPackageName,mUSBConnectListener);
                mListenerManager.unregisterImageTrackerPoseListener(mPackageName,mImageTrackerPoseListener);
                mListenerManager.unregisterServerMsgListener(mPackageName,mServerMsgListener);
                mListenerManager.unregisterImuDataListener(mPackageName,mImuDataListener);
                mListenerManager.unregisterKeyEventListener(mPackageName,mKeyEventListener);
                mListenerManager.unregisterDistanceSensorListener(mPackageName,mDistanceSensorListener);
                mListenerManager.unregisterFirmwareUpdateListener(mPackageName,mFirmwareProgressListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  notify service configuration change
     */
    private void notifyServiceConfigurationChange() {
        // Before the pool exists, a change is kept only in mConfiguration and is not sent later by
        // this method.
        if (mBinderPool == null) {
            return;
        }
        // Looked up on each call rather than cached, so a binder replaced by a reconnect is picked
        // up.
        IBinder serviceConfigBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_CONFIGURATION);
        if (serviceConfigBinder != null && serviceConfigBinder.isBinderAlive()) {
            IServiceConfiguration iServiceConfiguration = IServiceConfiguration.Stub.asInterface(serviceConfigBinder);
            try {
                FLog.d(TAG, "CALL ConfigDofMode updateConfigure: "+mConfiguration.toString());
                // Sends the whole accumulated configuration, not only the latest change. A
                // RemoteException is printed, and the local copy keeps the change.
                iServiceConfiguration.updateCongifure(mPackageName, mConfiguration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The service calls this stub with pose data. It forwards the type, pose array and timestamp
     * unchanged to each registered DofDataListener, on the binder thread that delivered the call.
     * If one listener throws, the loop ends and the later listeners miss that call.
     */
    private IDofDataListener mDofDataListener = new IDofDataListener.Stub() {

        @Override
        public void onDofPoseData(int type, float[] pose, long timestamp) throws RemoteException {
            for (DofDataListener hmdDataCallback:mDofDataListenerSet){
                hmdDataCallback.onDofPoseData(type,pose,timestamp);
            }
        }
    };

    /**
     * Forwards the gesture string as received to each GestureTrackListener.
     */
    private IGestureTrackListener mGestureTrackListener= new IGestureTrackListener.Stub() {
        @Override
        public void onGestureCapture(String information) throws RemoteException {
            for (GestureTrackListener gestureTrackListener:mGestureTrackerListenerSet){
                gestureTrackListener.onGestureCapture(information);
            }
        }
    };

    /**
     * All three callbacks share one listener set. Each forwards its arguments unchanged to the
     * method of the same name on every HandControllerDataListener.
     */
    private IHandControllerDataListener mHandControllerDataListener =new IHandControllerDataListener.Stub() {
        @Override
        public void onDofPoseData(float[] pose, long timestamp) throws RemoteException {
            for (HandControllerDataListener handControllerDataListener:mHandControllerDataListenerSet){
                handControllerDataListener.onDofPoseData(pose,timestamp);
            }
        }

        @Override
        public void onKeyEventCallback(int eventCode, int keyCode) throws RemoteException {
            for (HandControllerDataListener handControllerDataListener:mHandControllerDataListenerSet){
                handControllerDataListener.onKeyEventCallback(eventCode,keyCode);
            }
        }

        @Override
        public void onTouchEventCallback(float x, float y, int touchActionCode) throws RemoteException {
            for (HandControllerDataListener handControllerDataListener:mHandControllerDataListenerSet){
                handControllerDataListener.onTouchEventCallback(x,y,touchActionCode);
            }
        }
    };

    /**
     * Connect events carry a glass type and a grant flag, while disconnect events carry the USB
     * vendor and product ids instead.
     */
    private IUSBConnectListener mUSBConnectListener=new IUSBConnectListener.Stub() {
        @Override
        public void onUsbDeviceConnect(int glassType, boolean granted) throws RemoteException {
            for (USBConnectListener usbConnectListener:mUSBConnectListenerSet){
                usbConnectListener.onUsbDeviceConnect(glassType,granted);
            }
        }

        @Override
        public void onUsbDeviceDisconnect(int vid, int pid) throws RemoteException {
            for (USBConnectListener usbConnectListener:mUSBConnectListenerSet){
                usbConnectListener.onUsbDeviceDisconnect(vid,pid);
            }
        }
    };

    /**
     * The pose arrives as a string and is passed on as is. The listener method called is
     * onImageTrackePoseInfo.
     */
    private IImageTrackerPoseListener mImageTrackerPoseListener= new IImageTrackerPoseListener.Stub() {
        @Override
        public void onImageTrackerPose(String poseData) throws RemoteException {
            for (ImageTrackerListener imageTrackerListener:mImageTrackerListenerSet){
                imageTrackerListener.onImageTrackePoseInfo(poseData);
            }
        }
    };

    /**
     * Forwards each server message string unchanged to every ServerMsgListener.
     */
    private IServerMsgListener mServerMsgListener =new IServerMsgListener.Stub() {
        @Override
        public void onServerMsg(String msg) throws RemoteException {
            for (ServerMsgListener serverMsgListener:mServerMsgListenerSet){
                serverMsgListener.onServerMsg(msg);
            }
        }
    };

    /**
     * Forwards the IMU array and its timestamp to each ImuDataListener without copying the array.
     */
    private IImuDataListener mImuDataListener = new IImuDataListener.Stub() {
        @Override
        public void onImuData(float[] imuData, long timeStamps) throws RemoteException {
            for (ImuDataListener imuDataListener:mImuDataListenerSet){
                imuDataListener.onImuData(imuData,timeStamps);
            }
        }
    };

    /**
     * Forwards the key code to each KeyEventListener. Key events from the hand controller go
     * through mHandControllerDataListener instead.
     */
    private IKeyEventListener mKeyEventListener = new IKeyEventListener.Stub() {
        @Override
        public void onKeyEvent(int keyCode) throws RemoteException {
            for (KeyEventListener keyEventListener:mKeyEventListenerSet){
                keyEventListener.onKeyEvent(keyCode);
            }
        }
    };

    /**
     * Forwards the distance value to each listener's onDistacneChange.
     */
    private IDistanceSensorListener mDistanceSensorListener = new IDistanceSensorListener.Stub() {
        @Override
        public void onDistanceSensor(int distance) throws RemoteException {
            for (DistanceSensorListener distanceSensorListener:mDistanceSensorListenerSet){
                distanceSensorListener.onDistacneChange(distance);
            }
        }
    };

    /**
     * Progress arrives as a float and state as an int. Each is forwarded to every
     * FirmwareUpdateListener.
     */
    private IFirmwareUpdateListener mFirmwareProgressListener = new IFirmwareUpdateListener.Stub() {
        @Override
        public void onUpdateProgress(float progress) throws RemoteException {
            for (FirmwareUpdateListener firmwareUpdateListener:mFirmwareUpdateListenerSet){
                firmwareUpdateListener.onUpdateProgress(progress);
            }
        }

        @Override
        public void onUpdateState(int state) throws RemoteException {
            for (FirmwareUpdateListener firmwareUpdateListener:mFirmwareUpdateListenerSet){
                firmwareUpdateListener.onUpdateState(state);
            }
        }
    };


    /**
     * A null listener is ignored. Because it is a set, registering the same listener twice keeps
     * one entry, and a later unregister removes it completely. Service callbacks walk a snapshot,
     * so a listener may be added or removed while they run.
     */
    public synchronized void registerDofDataListener(DofDataListener listener){
        if(listener!=null){
            // The set can be filled before the service connects. Events reach the listener once
            // registerBinderListener has handed the stubs to the service.
            mDofDataListenerSet.add(listener);
        }
    }

    /**
     * Removing a listener that was never added changes nothing.
     */
    public synchronized void unregisterDofDataListener(DofDataListener listener){
        if(listener!=null){
            mDofDataListenerSet.remove(listener);
        }
    }

    /**
     * Follows the same null and duplicate rules as registerDofDataListener, and so does each
     * register and unregister pair below.
     */
    public synchronized void registerGestureTrackerListener(GestureTrackListener listener){
        if(listener!=null){
            mGestureTrackerListenerSet.add(listener);
        }
    }

    public synchronized void unregisterGestureTrackListener(GestureTrackListener listener){
        if(listener!=null){
            mGestureTrackerListenerSet.remove(listener);
        }
    }

    /**
     * One listener here receives pose, key and touch callbacks from the single hand-controller
     * stub.
     */
    public synchronized void registerHandControllerDataListener(HandControllerDataListener listener){
        if(listener!=null){
            mHandControllerDataListenerSet.add(listener);
        }
    }

    public synchronized void unregisterHandControllerDataListener(HandControllerDataListener listener){
        if(listener!=null){
            mHandControllerDataListenerSet.remove(listener);
        }
    }

    /**
     * The listener gets both connect and disconnect events from the USB stub.
     */
    public synchronized void registerUSBConnectListener(USBConnectListener listener){
        if(listener!=null){
            mUSBConnectListenerSet.add(listener);
        }
    }

    public synchronized void unregisterUSBConnectListener(USBConnectListener listener){
        if(listener!=null){
            mUSBConnectListenerSet.remove(listener);
        }
    }
    public synchronized void registerImageTrackerPoseListener(ImageTrackerListener listener){
        if(listener!=null){
            mImageTrackerListenerSet.add(listener);
        }
    }

    public synchronized void unregisterImageTrackerPoseListener(ImageTrackerListener listener){
        if(listener!=null){
            mImageTrackerListenerSet.remove(listener);
        }
    }

    public synchronized void registerServerMsgListener(ServerMsgListener listener){
        if(listener!=null){
            mServerMsgListenerSet.add(listener);
        }
    }

    public synchronized void unregisterServerMsgListener(ServerMsgListener listener){
        if(listener!=null){
            mServerMsgListenerSet.remove(listener);
        }
    }
    public synchronized void registerImuDataListener(ImuDataListener listener){
        if(listener!=null){
            mImuDataListenerSet.add(listener);
        }
    }

    public synchronized void unregisterImuDataListener(ImuDataListener listener){
        if(listener!=null){
            mImuDataListenerSet.remove(listener);
        }
    }
    public synchronized void registerKeyEventListener(KeyEventListener listener){
        if(listener!=null){
            mKeyEventListenerSet.add(listener);
        }
    }

    public synchronized void unregisterKeyEventListener(KeyEventListener listener){
        if(listener!=null){
            mKeyEventListenerSet.remove(listener);
        }
    }

    public synchronized void registerDistanceSensorListener(DistanceSensorListener listener){
        if(listener!=null){
            mDistanceSensorListenerSet.add(listener);
        }
    }

    public synchronized void unregisterDistanceSensorListener(DistanceSensorListener listener){
        if(listener!=null){
            mDistanceSensorListenerSet.remove(listener);
        }
    }

    /**
     * The listener gets both progress and state events from the firmware stub.
     */
    public synchronized void registerFirmwareUpdateListener(FirmwareUpdateListener listener){
        if(listener!=null){
            mFirmwareUpdateListenerSet.add(listener);
        }
    }

    public synchronized void unregisterFirmwareUpdateListener(FirmwareUpdateListener listener){
        if(listener!=null){
            mFirmwareUpdateListenerSet.remove(listener);
        }
    }

    /**
     * If the listener manager is already set, the callback fires at once on the caller's thread.
     * This lets a caller that sets it after connection still get initSuccess. Otherwise it fires
     * later from registerBinderListener on the connection callback's thread. Both hold the
     * client's lock, so a connection fires it once.
     */
    public synchronized void setSdkInitCallBack(SdkInitCallback sdkInitCallback) {
        this.mSdkInitCallback=sdkInitCallback;
        // Passing null only clears the stored callback, and nothing is fired.
        if (mListenerManager != null && mSdkInitCallback != null) {
            mSdkInitCallback.initSuccess();
        }
    }



    /**
     * It carries no data. Only success is reported through it, and a failed or skipped
     * registration produces no call.
     */
    public interface SdkInitCallback {
        void initSuccess();
    }

    public void updateServiceConfiguration(ServiceConfiguration configuration) {
        // configuration must not be null, because toString is called on it before anything else.
        FLog.d(TAG, "updateServiceConfiguration configuration:" + configuration.toString());
        mConfiguration.updateConfig(configuration);
        notifyServiceConfigurationChange();
    }

    /**
     * Notify Service RegisterGlassDof for glass
     */
    public synchronized void notifyRegisterGlassDofCallback() {
        // Returns silently when the pool or binder is missing or the call fails, so the caller
        // cannot tell whether the request reached the service.
        if (mBinderPool == null) {
            return;
        }
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                mGlassService.notifyRegisterGlassCallback();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notify Service RegisterGestureTrack for glass
     */
    public synchronized void notifyRegisterGestureInfoCallback() {
        // Same lookup and silent failure as notifyRegisterGlassDofCallback. Only the remote method
        // differs.
        if (mBinderPool == null) {
            return;
        }
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                mGlassService.notifyRegisterGestureInfoCallback();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * notify Service RegisterImageTracker for glass
     */
    public synchronized void notifyRegisterImageTrackerPoseCallback() {
        // Same lookup and silent failure as notifyRegisterGlassDofCallback. Only the remote method
        // differs.
        if (mBinderPool == null) {
            return;
        }
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                mGlassService.notifyRegisterImageTrackerPoseCallback();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when the pool is not yet set, the glass binder is absent or dead, or the call
     * throws. Otherwise it returns the service's value.
     */
    public int getGlassDisplayMode() {
        if (mBinderPool == null) {
            return -1;
        }
        int mode = -1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                mode = mGlassService.getGlassDisplayMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return mode;
    }

    /**
     * Returns what the service reports after storing the mode, or -1 on any failure listed for
     * getGlassDisplayMode. The client keeps no local copy of the mode.
     */
    public int setGlassDisplayMode(int mode) {
        if (mBinderPool == null) {
            return -1;
        }
        int storeMode = -1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                storeMode = mGlassService.setGlassDisplayMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return storeMode;
    }

    /**
     * The log records when the call began. The fallback is -1, as for display mode.
     */
    public int getGlassVolume() {
        Log.d(TAG, "getGlassVolume: "+System.currentTimeMillis() );
        if (mBinderPool == null) {
            return -1;
        }
        int volume = -1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                volume = mGlassService.getGlassVolume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return volume;
    }

    /**
     * Returns the service's stored volume, or -1 on failure. No range is checked on this side.
     */
    public int setGlassVolume(int volume) {
        Log.d(TAG, "setGlassVolume: "+System.currentTimeMillis());
        if (mBinderPool == null) {
            return -1;
        }
        int storeVolume = -1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                storeVolume = mGlassService.setGlassVolume(volume);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return storeVolume;
    }

    /**
     * Same fallback pattern as getGlassDisplayMode, with -1 when no value is obtained.
     */
    public int getDisplayBacklight() {
        Log.d(TAG, "getDisplayBacklight: "+System.currentTimeMillis() );
        if (mBinderPool == null) {
            return -1;
        }
        int backlight = -1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                backlight = mGlassService.getDisplayBacklight();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return backlight;
    }

    /**
     * Passes the value straight to the service. It returns the service's reply, or -1 on failure.
     */
    public int setDisplayBacklight(int backlight) {
        Log.d(TAG, "setDisplayBacklight: "+System.currentTimeMillis());
        if (mBinderPool == null) {
            return -1;
        }
        int storeBacklight = -1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                storeBacklight = mGlassService.setDisplayBacklight(backlight);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return storeBacklight;
    }

    /**
     * Returns an empty string on failure, so a caller cannot tell it apart from an empty serial
     * returned by the service.
     */
    public String getGlassSN() {
        if (mBinderPool == null) {
            return "";
        }
        String sn = "";
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                sn = mGlassService.getGlassSN();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return sn;
    }

    /**
     * A freshly built DeviceInfo is the fallback, so any failure still yields an object. On
     * success the service's object replaces it.
     */
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (mBinderPool == null) {
            return deviceInfo;
        }
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                deviceInfo = mGlassService.getDeviceInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return deviceInfo;
    }

    /**
     * Falls back to the literal unKnown, with that exact capitalisation, which a caller comparing
     * strings must match.
     */
    public String getFirmwareVersion(int deviceType) {
        if (mBinderPool == null) {
            return "unKnown";
        }
        String firmwareVersion = "unKnown";
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                firmwareVersion = mGlassService.getFirmwareVersion(deviceType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return firmwareVersion;
    }

    /**
     * A failure reads as false, the same as a service answer that the glass is not worn.
     */
    public boolean isWearGlass() {
        if (mBinderPool == null) {
            return false;
        }
        boolean wearState = false;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                wearState = mGlassService.isWearGlass();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return wearState;
    }

    /**
     * The fallback is 1, not -1, so a failure cannot be told apart from a service answer of 1.
     */
    public int getRenderingWay(String packageName) {
        if (mBinderPool == null) {
            return 1;
        }
        int type = 1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                type = mGlassService.getRenderingWay(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * Returns an empty string when no parameters could be fetched.
     */
    public String getCalibJsonParams() {
        if (mBinderPool == null) {
            return "";
        }
        String params = "";
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                params = mGlassService.getCalibJsonParams();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * On success the service's object is returned directly. On any failure the shared poseInfo
     * field is returned, not a new object.
     */
    public PoseInfo getPredictPose(int type, long timestamp) {
        if (mBinderPool == null) {
            return poseInfo;
        }
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                return mGlassService.getPredictDofPose(type, timestamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return poseInfo;
    }

    /**
     * Uses the same fallback as getPredictPose, the shared poseInfo instance.
     */
    public PoseInfo getPose(int type) {
        if (mBinderPool == null) {
            return poseInfo;
        }
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                return mGlassService.getPose(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return poseInfo;
    }

    /**
     * Every failed getPose or getPredictPose call returns this same instance. Although it is
     * declared here, it is set before the constructor body runs, like every field initializer.
     */
    private PoseInfo poseInfo = new PoseInfo();

    /**
     * Returns -1 on failure, otherwise the code the service returns for the event string.
     */
    public int sendEventToServer(String event) {
        if (mBinderPool == null) {
            return -1;
        }
        int code = -1;
        IBinder iBinder = mBinderPool.queryBinder(Constants.BinderType.BINDER_GLASS_SERVICE);
        if (iBinder != null && iBinder.isBinderAlive()) {
            IGlassService mGlassService = IGlassService.Stub.asInterface(iBinder);
            try {
                code = mGlassService.sendEventToServer(event);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return code;
    }


    public void destroy() {
        // Runs first, while mListenerManager still points at the service. Nulling the manager
        // earlier would skip the remote unregistration.
        unregisterBinderListener();
        mListenerManager = null;
        // Cleared so a later setSdkInitCallBack on this client does not report success.
        mSdkInitCallback = null;
        // Emptying the local sets stops delivery to app listeners even if the service still calls
        // a stub.
        mDofDataListenerSet.clear();
        mGestureTrackerListenerSet.clear();
        mHandControllerDataListenerSet.clear();
        mUSBConnectListenerSet.clear();
        mImageTrackerListenerSet.clear();
        mServerMsgListenerSet.clear();
        mImuDataListenerSet.clear();
        mKeyEventListenerSet.clear();
        mDistanceSensorListenerSet.clear();
        mFirmwareUpdateListenerSet.clear();
        // Null when destroy runs before the worker task has set the pool. A connection that
        // completes afterwards registers nothing, because its callback checks mInstance.
        if (mBinderPool != null) {
            mBinderPool.unConnectBinderPoolService();
        }
        // Cleared last so the next getInstance call builds a new client with its own connection.
        mInstance = null;
    }

}
