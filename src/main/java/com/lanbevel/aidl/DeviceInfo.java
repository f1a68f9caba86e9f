/*
 * Carries a device count across processes as a Parcelable. writeToParcel writes deviceNum as one
 * int, and the Parcel constructor, reached through CREATOR, reads it back from the same position.
 */
package com.lanbevel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Devices the service has connected. A new instance counts none.
 */
public class DeviceInfo implements Parcelable {
    private int deviceNum;

    public DeviceInfo() {

    }

    public DeviceInfo(Parcel in) {
        deviceNum = in.readInt();
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in this same order, so a field added here must be
        // read there in the same place.
        dest.writeInt(deviceNum);
    }
}
