/*
 * Singleton bridge between the Vision layer and the AllDofClient SDK. On creation it makes pose
 * record files. It runs the storage-permission flow, registers a fixed set of listeners with the
 * client and passes their callbacks on to Vision.getInstance(). initDofClient must run before
 * configDofMode, which throws otherwise. Until then, or after unInitDofClient, queries return
 * fallbacks: -1, 0, an empty string, a placeholder serial, or a shared zero pose array.
 * mServiceConfiguration holds the configuration last applied and decides whether pose queries ask
 * for 6DoF or 3DoF data.
 */
package com.lanbevel.vision;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanbevel.aidl.Constants;
import com.lanbevel.aidl.DeviceInfo;
import com.lanbevel.aidl.PoseInfo;
import com.lanbevel.aidl.ServiceConfiguration;
import com.lanbevel.clientsdk.AllDofClient;
import com.lanbevel.clientsdk.listener.DofDataListener;
import com.lanbevel.clientsdk.listener.FirmwareUpdateListener;
import com.lanbevel.clientsdk.listener.GestureTrackListener;
import com.lanbevel.clientsdk.listener.HandControllerDataListener;
import com.lanbevel.clientsdk.listener.ImageTrackerListener;
import com.lanbevel.clientsdk.listener.ServerMsgListener;
import com.lanbevel.clientsdk.listener.USBConnectListener;
import com.lanbevel.common.AndroidContext;
import com.lanbevel.common.log.FLog;
import com.lanbevel.common.permission.GPermisson;
import com.lanbevel.common.permission.PermissionCallback;
import com.lanbevel.dofservice.utils.DispatchUtil;
import com.lanbevel.utils.DateUtils;
import com.lanbevel.utils.FileUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class NativeAPI {
    private static final String TAG = "NativeAPI";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NativeAPI INSTANCE =null;
    /**
     * Taken once from AndroidContext in the constructor. It may be null, and most methods that use
     * it check for that first.
     */
    private Context context;
    private AllDofClient mAllDofClient;
    /**
     * configDofMode reads flags 0 to 7, so shorter arrays are rejected; entries past index 7 are
     * ignored.
     */
    private static final int MAX_DOFCONFIG_LENGTH = 8;
    /**
     * Created with builder defaults in initDofClient and sent to the service from the SDK init
     * callback. configDofMode updates it, and the pose getters read its glass flags.
     * unInitDofClient does not clear it.
     */
    private ServiceConfiguration mServiceConfiguration;
    /**
     * Fallback pose returned by getPose and getPredictPose. The same 14-element array object is
     * returned every time.
     */
    private float[] emptyFloats = new float[14];
    public static final int MAX_PRINT_HAND_POSE_COUNT = 1000;
    public static final int MAX_PRINT_GLASS_POSE_COUNT = 1000;
    /**
     * Countdowns that limit pose logging. Each callback decrements its counter; when the value
     * before the decrement was zero or less, it logs once and resets to 1000. Starting from 1000,
     * the first log comes on callback 1001, then once every 1001 callbacks.
     */
    private int printHandPoseCount = MAX_PRINT_HAND_POSE_COUNT;
    private int printGlassPoseCount = MAX_PRINT_GLASS_POSE_COUNT;

    public static NativeAPI getInstance()
    {
        // The check outside the lock skips locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (INSTANCE == null)
        {
            synchronized (NativeAPI.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new NativeAPI();
                }
            }
        }
        return INSTANCE;
    }

    private NativeAPI(){
        // A null context here makes initFile do nothing and makes context-dependent methods take
        // their fallback branches.
        context = AndroidContext.get();
        FLog.d(TAG, "NativeAPI: context = "+(context ==null ?"null":context.getPackageName()));
        initFile();
    }

    private void initFile() {
        if (null != context){
            // Both branches only log a storage path; the files below go to fixed /sdcard paths
            // either way.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String sdcardPath = context.getExternalFilesDir(null).getAbsolutePath();
                Log.d(TAG, "initFile: sdcard:" + sdcardPath);
            } else {
                String datePath = context.getFilesDir().getAbsolutePath();
                Log.d(TAG, "initFile: 机身内存:" + datePath);
            }
            // The name begins with the current time, so each construction, once per process under
            // the singleton, starts a new CSV.
            String filePath = "/sdcard/vision"+ File.separator + DateUtils.getNowDate(DateUtils.DatePattern.ALL_TIME)+"_pose.csv";
            Log.d(TAG, "filePath: "+filePath);
            FileUtils.createOrExistsFile(filePath);
            FileUtils.createOrExistsFile("/sdcard/imu_recorder/pose_record.txt");
        }

    }

    /**
     * Calls Vision.notifyReadPermissionGranted when the storage permission is available. Below API
     * 23 that happens at once; at API 23 and above it happens when the permission is already
     * granted, or later from the GPermisson result. With a null context at API 23 and above,
     * nothing happens at all.
     */
    public void initRuntimePermission(){
        Log.e(TAG,"initRuntimePermission----------");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (context != null) {
                int checkSdcardPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (checkSdcardPermission != PackageManager.PERMISSION_GRANTED){
                    GPermisson.with(context).permisson(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).callback(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            FLog.d(TAG,"onPermissionGranted---");
                            Vision.getInstance().notifyReadPermissionGranted();
                        }

                        @Override
                        public void shouldShowRational(String permisson) {
                            FLog.d(TAG,"shouldShowRational---");
                            // After a refusal with rationale, the dialog lets the user retry
                            // through initRuntimePermission or go to the app settings.
                            showRequestRationaleDialog();
                        }

                        @Override
                        public void onPermissonReject(String permisson) {
                            FLog.d(TAG,"onPermissonReject---");
                            Toast.makeText(context,context.getString(R.string.grant_write_fail),Toast.LENGTH_SHORT).show();
                            // This null check cannot fail here, because the request is only made
                            // when context was non-null.
                            if (context != null) GPermisson .startSettingsActivity(context);
                        }
                    }).request();
                }else{
                    Vision.getInstance().notifyReadPermissionGranted();
                }
            }
        }else{
            Vision.getInstance().notifyReadPermissionGranted();
        }
    }

    private void showRequestRationaleDialog(){
        if (context != null){
            // Every button dismisses the dialog before acting. A retry goes back through the full
            // check in initRuntimePermission, so it is skipped if the permission has been granted
            // in the meantime.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(AndroidContext.get().getString(R.string.tips_title));
            builder.setMessage(context.getString(R.string.alg_grant_dynamic_tips));
            builder.setPositiveButton(context.getString(R.string.allow_granted), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                // ask for the permission again
                initRuntimePermission();
            });
            builder.setNegativeButton(context.getString(R.string.diallow_grant), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                //go to settings page
                Toast.makeText(context,context.getString(R.string.grant_write_fail),Toast.LENGTH_SHORT).show();
                GPermisson.startSettingsActivity(context);
            });
            AlertDialog mRequestAgain = builder.create();
            mRequestAgain.show();
        }

    }


    //----------------------------DofClient Init / uninit------------------------------------
    public void initDofClient() {
        // Listeners are registered only once; unInitDofClient clears the field, so a later call
        // registers them with a new client.
        if (mAllDofClient != null) return;
        // Every listener field is registered, so all SDK callbacks below arrive only after this
        // call.
        mAllDofClient = AllDofClient.getInstance();
        mAllDofClient.registerDofDataListener(mDofDataListener);
        mAllDofClient.registerGestureTrackerListener(mGestureTrackListener);
        mAllDofClient.registerHandControllerDataListener(mControllerDataListener);
        mAllDofClient.registerUSBConnectListener(mUSBConnectListener);
        mAllDofClient.registerImageTrackerPoseListener(mImageTrackerListener);
        mAllDofClient.registerServerMsgListener(mServerMsgListener);
        mAllDofClient.registerFirmwareUpdateListener(firmwareUpdateListener);
        mServiceConfiguration = new ServiceConfiguration.ConfigurationBuilder().create();
        // The lambda reads mServiceConfiguration when the callback fires, so it sends the
        // configuration current at that moment, not a copy taken here. It then tells Vision the
        // server is connected.
        mAllDofClient.setSdkInitCallBack(() -> {
            mAllDofClient.updateServiceConfiguration(mServiceConfiguration);
            Vision.getInstance().notifyServerConnected();
        });
    }


    public void unInitDofClient() {
        // Clearing the field lets initDofClient build a fresh client later. Meanwhile every
        // client-backed query returns its fallback.
        if (mAllDofClient!= null){
            mAllDofClient.destroy();
            mAllDofClient = null;
        }
    }

    public void configDofMode(boolean[] dofConfig) {
        Log.w(TAG,"Enter call ConfigDofMode");
        if (mAllDofClient == null){
            // Throws unless initDofClient has run. A null dofConfig fails on the length check with
            // a NullPointerException.
            throw new IllegalStateException("You Have Not Init DofClient yeah! ");
        }
        if (dofConfig.length < MAX_DOFCONFIG_LENGTH) {
            throw new IllegalArgumentException("DofConfig Length Must Be Larger than Or Equal " + MAX_DOFCONFIG_LENGTH);
        }
        FLog.d(TAG, "ConfigDofMode: " + Arrays.toString(dofConfig));
        // The flags map in order to Android 3DoF, glass 3DoF, glass 6DoF, hand-controller 3DoF,
        // hand-controller 6DoF, glass gesture, image tracker and 3D object tracker. For example,
        // only index 2 set to true turns on glass 6DoF alone.
        ServiceConfiguration serviceConfiguration = new ServiceConfiguration.ConfigurationBuilder()
                .setAndroid3Dof(dofConfig[0])
                .setGlass3Dof(dofConfig[1])
                .setGlass6Dof(dofConfig[2])
                .setHandController3Dof(dofConfig[3])
                .setHandController6Dof(dofConfig[4])
                .setGlassGesture(dofConfig[5])
                .setImageTracker(dofConfig[6])
                .set3DObjTracker(dofConfig[7]).create();
        // The stored configuration is updated as well as the service, so getPose and
        // getPredictPose follow the new glass flags.
        mServiceConfiguration.updateConfig(serviceConfiguration);
        mAllDofClient.updateServiceConfiguration(serviceConfiguration);
    }

    //----------------------------DofClient Init / uninit ------------------------------------

    //----------------------------Communication With Server------------------------------------
    public int sendEventToServer(String eventType) {
        Log.d(TAG,"sendEventToServer: "+eventType);
        if (mAllDofClient != null) {
            return mAllDofClient.sendEventToServer(eventType);
        }
        // -1 means there is no client; otherwise the client's result passes through as is.
        return -1;
    }    //----------------------------Communication With Server------------------------------------

    //----------------------------Pose Data Acquires------------------------------------
    public float[] getPose() {
        if (mAllDofClient != null && mServiceConfiguration != null) {
            // 6DoF takes priority when both glass flags are set. With neither flag set, or with a
            // null PoseInfo, the shared zero array is returned instead.
            if (mServiceConfiguration.getGlass_6dof()) {
                PoseInfo poseInfo = mAllDofClient.getPose(Constants.DofDataType.TYPE_GET_SIX_DOF_POSE);
                if (poseInfo != null) return poseInfo.getPose();
            } else if (mServiceConfiguration.getGlass_3dof()) {
                PoseInfo poseInfo = mAllDofClient.getPose(Constants.DofDataType.TYPE_GET_THREE_DOF_POSE);
                if (poseInfo != null) return poseInfo.getPose();
            }
        }
        return emptyFloats;
    }


    /**
     * Same selection as getPose, but passes timestamp_ns to the client's prediction call.
     */
    public float[] getPredictPose(long timestamp_ns) {
        if (mAllDofClient != null && mServiceConfiguration != null) {
            if (mServiceConfiguration.getGlass_6dof()) {
                PoseInfo poseInfo = mAllDofClient.getPredictPose(Constants.DofDataType.TYPE_GET_SIX_DOF_POSE, timestamp_ns);
                if (poseInfo != null) return poseInfo.getPose();
            } else if (mServiceConfiguration.getGlass_3dof()) {
                PoseInfo poseInfo = mAllDofClient.getPredictPose(Constants.DofDataType.TYPE_GET_THREE_DOF_POSE, timestamp_ns);
                if (poseInfo != null) return poseInfo.getPose();
            }
        }
        return emptyFloats;
    }

    //----------------------------Pose Data Acquires------------------------------------


    //----------------------------Glass SDK API------------------------------------
    public int getGlassDisplayMode() {
        // Like the other glass getters and setters below, this returns -1 without a client and
        // otherwise passes the client's value through unchanged.
        if (mAllDofClient != null) {
            return mAllDofClient.getGlassDisplayMode();
        }
        return -1;
    }

    public String getExternalFilesDirPath(){
        // With no context, a fixed /sdcard directory path is returned instead of the app's
        // external files directory.
        if (context !=null){
            return context.getExternalFilesDir(null).getAbsolutePath();
        }
        return "/sdcard/imu_recorder/";
    }
    @SuppressLint("PrivateApi")
    public static String getProperty(String field) {
        if(field !=null) {
            String value = new String();
            Class<?> SystemPropertiesClass = null;
            try {
                SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            Method getMethod = null;
            try {
                getMethod = SystemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            getMethod.setAccessible(true);
            try {
                // The class object is passed as the receiver; reflection ignores it when invoking
                // a static method.
                value = (String) getMethod.invoke(SystemPropertiesClass, field, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            Log.d(TAG, "[GetProperty]: key = " + field + ", value = " + value);
            return value;
        }
        return new String();
    }

    public int setGlassDisplayMode(int cmd) {
        if (mAllDofClient != null) {
            return mAllDofClient.setGlassDisplayMode(cmd);
        }
        return -1;
    }

    public int getGlassVolume() {
        if (mAllDofClient != null) {
            return mAllDofClient.getGlassVolume();
        }
        return -1;
    }

    public int setGlassVolume(int value) {
        if (mAllDofClient != null) {
            return mAllDofClient.setGlassVolume(value);
        }
        return -1;
    }

    public int getDisplayBacklight() {
        if (mAllDofClient != null) {
            return mAllDofClient.getDisplayBacklight();
        }
        return -1;
    }

    public int setDisplayBacklight(int backlightValue) {
        if (mAllDofClient != null) {
            return mAllDofClient.setDisplayBacklight(backlightValue);
        }
        return -1;
    }

    public String getFirmwareVersion(int deviceType) {
        if (mAllDofClient != null) {
            return mAllDofClient.getFirmwareVersion(deviceType);
        }
        return "";
    }

    public int getDeviceNums(){
        // Returns 0 both before initialization and when the client reports no DeviceInfo.
        if (mAllDofClient != null){
            DeviceInfo deviceInfo = mAllDofClient.getDeviceInfo();
            if (deviceInfo != null){
                return deviceInfo.getDeviceNum();
            }
        }
        return 0;
    }

    public String getGlassSN(){
        if (mAllDofClient != null){
          String sn = mAllDofClient.getGlassSN();
          // A null or empty serial from the client is replaced by the fixed placeholder.
          if (!TextUtils.isEmpty(sn)){
              return  sn;
          }
        }
       return "00-0000";
    }

    public int getRenderingWay(){
        if (mAllDofClient != null && context != null){
            int way = mAllDofClient.getRenderingWay(context.getPackageName());
            // Any result below UNITY_RENDER's ordinal 0, for example -1, is logged and turned into
            // 0. Values of 0 or more are returned as they are, so 1 matches NATIVE_RENDER by
            // ordinal.
            if (way < CommonDefines.RenderMode.UNITY_RENDER.ordinal()){
                Log.e(TAG,"getRenderingWay: ERROR, way is "+way);
                way = CommonDefines.RenderMode.UNITY_RENDER.ordinal();
            }
            return way;
        }
        return CommonDefines.RenderMode.UNITY_RENDER.ordinal();
    }

    public void dispatchPriority(int thrID,int sched_priority){
        // These two dispatch wrappers send their broadcasts whether or not the client has been
        // initialized.
        DispatchUtil.dispatchPriority(thrID,sched_priority);
    }

    public void bindingCore(int thrID,int cpuIndex){
        DispatchUtil.bindingCore(thrID,cpuIndex);
    }

    //----------------------------Glass SDK API------------------------------------

    //----------------------------Register Callback------------------------------------
    public void notifyRegisterGlassDofCallback() {

        // Before initDofClient, this and the two notify methods below return without doing
        // anything.
        if (mAllDofClient != null) {
            Log.e(TAG,"notifyRegisterGlassDofCallback NOW~");
            mAllDofClient.notifyRegisterGlassDofCallback();
        }
    }

    public void notifyRegisterGesuteInfoCallback() {
        if (mAllDofClient != null) {
            Log.e(TAG,"notifyRegisterGesuteInfoCallback NOW~");

            mAllDofClient.notifyRegisterGestureInfoCallback();
        }
    }

    public void notifyRegisterImageTrackerPoseCallback() {
        if (mAllDofClient != null) {
            Log.e(TAG,"notifyRegisterImageTrackerPoseCallback NOW~");
            mAllDofClient.notifyRegisterImageTrackerPoseCallback();
        }
    }
    //----------------------------Register Callback------------------------------------

    //----------------------------Listener------------------------------------
    private DofDataListener mDofDataListener = new DofDataListener() {
        @Override
        public void onDofPoseData(int dofDataType, float[] data, long timeStamp) {
            // Every sample is forwarded to Vision; only the log line is rate-limited.
            if (printGlassPoseCount-- <= 0) {
                FLog.d(TAG, String.format("[GlassPose] onDofPoseData: type=%d,data=%s,timeStamp=%d", dofDataType, Arrays.toString(data), timeStamp));
                printGlassPoseCount = MAX_PRINT_GLASS_POSE_COUNT;
            }
            Vision.getInstance().setDofPoseData(dofDataType, data, timeStamp);
        }
    };

    private GestureTrackListener mGestureTrackListener = (gestureDetail) -> {
        // Gesture details are forwarded without filtering, unlike server messages.
        Log.d(TAG, "onGestureCapture: " + gestureDetail);
        Vision.getInstance().setL3GestureJsonInfo(gestureDetail);
    };

    private ServerMsgListener mServerMsgListener = (msg) -> {
        Log.d(TAG, "onServerMsg: " + msg);
        // Null or empty messages are logged but never passed on to Vision.
        if (!TextUtils.isEmpty(msg)) {
            Vision.getInstance().setServerMsg(msg);
        }
    };

    private FirmwareUpdateListener firmwareUpdateListener = new FirmwareUpdateListener() {
        @Override
        public void onUpdateProgress(float progress) {
            Log.d(TAG, "onUpdateProgress: " + progress);
            Vision.getInstance().setFirmwareProgress(progress);
        }

        @Override
        public void onUpdateState(int state) {
            Log.w(TAG, "onUpdateState: " + state);
            Vision.getInstance().setFirmwareUpdateState(state);
        }
    };


    private USBConnectListener mUSBConnectListener = new USBConnectListener() {
        @Override
        public void onUsbDeviceConnect(int glassType, boolean granted) {
            Log.d(TAG, "glassType = " + glassType + " granted = " + granted);
            // Calibration is fetched only when USB permission was granted, and it is stored before
            // setDeviceInfo is called. An empty result is passed on as null, so Vision receives a
            // single "no calibration" value.
            if (granted){
                String json = mAllDofClient.getCalibJsonParams();//获取标定参数
                Log.d(TAG, "onUsbDeviceConnect: "+json);
                if (TextUtils.isEmpty(json)){
                    Vision.getInstance().setCalibJsonParams(null);
                }else{
                    Vision.getInstance().setCalibJsonParams(json);
                }
                Vision.getInstance().setDeviceInfo(glassType);
            }
        }

        @Override
        public void onUsbDeviceDisconnect(int vid, int pid) {
            // %x prints vid and pid in hexadecimal, so 4660 appears as 1234.
            Log.w(TAG,String.format("onUsbDeviceDisconnect: vid/pid =(%x,%x) ",vid,pid));
            Vision.getInstance().onGlassDisconnected();
        }
    };



    private HandControllerDataListener mControllerDataListener = new HandControllerDataListener() {
        @Override
        public void onDofPoseData(float[] dofPose, long timeStamp) {
            if (printHandPoseCount-- <= 0) {
                FLog.d(TAG, "[HandController] onDofPoseData: " + Arrays.toString(dofPose));
                printHandPoseCount = MAX_PRINT_HAND_POSE_COUNT;
            }
            // Hand controller poses share setDofPoseData with glass poses, under their own type.
            Vision.getInstance().setDofPoseData(Constants.DofDataType.TYPE_CONTROLLER_DOF, dofPose, timeStamp);
        }

        @Override
        public void onKeyEventCallback(int keyCode, int action) {
            // Key and touch events are logged on every call, unlike poses.
            FLog.d(TAG, String.format("[HandController] onKeyEventCallback: keyCode=%d,action=%d", keyCode, action));
            Vision.getInstance().setControllerKeyCodeEvent(keyCode, action);
        }

        @Override
        public void onTouchEventCallback(float touchPadX, float touchPadY, int actionCode) {
            FLog.d(TAG, String.format("[HandController] onTouchEventCallback: (%f,%f),actionCode=%d", touchPadX, touchPadY, actionCode));
            Vision.getInstance().setControllerTouchEvent(touchPadX, touchPadY, actionCode);
        }
    };

    private ImageTrackerListener mImageTrackerListener = (imageTrackerPoseInfo) -> {
        // Image-tracker results are passed on to Vision unfiltered.
        Log.d(TAG, "onImageTrackePoseInfo: " + imageTrackerPoseInfo);
        Vision.getInstance().setImageTrackerPoseInfo(imageTrackerPoseInfo);
    };
    //----------------------------Listener------------------------------------

}
