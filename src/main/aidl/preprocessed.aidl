interface com.lanbevel.aidl.listener.IImuDataListener;
interface com.lanbevel.aidl.listener.IKeyEventListener;
interface com.lanbevel.aidl.listener.IServerMsgListener;
interface com.lanbevel.aidl.listener.IUSBConnectListener;
parcelable com.lanbevel.aidl.PoseInfo;
parcelable com.lanbevel.aidl.DeviceInfo;
