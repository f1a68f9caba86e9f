/*
 * Carries a float pose array and a timestamp in nanoseconds across Binder as a Parcelable. The
 * Parcel constructor reads the fields in the order writeToParcel writes them: the array first,
 * then the long.
 */
package com.lanbevel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class PoseInfo implements Parcelable {
    private float[] pose;

    /**
     * Stays -1 until it is set or read from a Parcel.
     */
    private long timestampNS = -1;

    public PoseInfo() {

    }

    public PoseInfo(Parcel in) {
        pose = in.createFloatArray();
        timestampNS = in.readLong();
    }

    public static final Creator<PoseInfo> CREATOR = new Creator<PoseInfo>() {
        @Override
        public PoseInfo createFromParcel(Parcel in) {
            return new PoseInfo(in);
        }

        @Override
        public PoseInfo[] newArray(int size) {
            return new PoseInfo[size];
        }
    };

    /**
     * Stores the array itself, so later changes by the caller show through getPose.
     */
    public void setPose(float[] pose) {
        this.pose = pose;
    }

    public void setTimestampNS(long timestampNS) {
        this.timestampNS = timestampNS;
    }

    public float[] getPose() {
        return pose;
    }

    public long getTimestampNS() {
        return timestampNS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(pose);
        dest.writeLong(timestampNS);
    }
}
