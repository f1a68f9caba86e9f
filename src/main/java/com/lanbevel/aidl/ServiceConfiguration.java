/*
 * Holds nine on/off switches for tracking and sensing features and moves them across Binder as a
 * Parcelable. Each switch is a nullable Boolean: null means unset, and the getters report it as
 * false. updateConfig copies only the switches that are set, so a partial configuration merges
 * into an existing one. Instances come from init() with its ConfigurationBuilder, or from a Parcel
 * through CREATOR. Parceling writes one byte per switch, so unset switches arrive as false and a
 * received configuration has all nine set.
 */
package com.lanbevel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceConfiguration implements Parcelable {

    /**
     * android 3dof 头部姿态
     */
    private Boolean android_3dof;
    /**
     * glass 3dof 头部姿态
     */
    private Boolean glass_3dof;
    /**
     * glass 6dof 头部姿态
     */
    private Boolean glass_6dof;
    /**
     * glass 手势识别
     */
    private Boolean glass_gesture;
    /**
     * 手控 3dof 手控制器
     */
    private Boolean handcontroller_3dof;
    /**
     * 手控 6dof 手控制器
     */
    private Boolean handcontroller_6dof;
    /**
     * 图像追踪
     */
    private Boolean image_tracker;

    /**
     * 传感器数据监控
     */
    private Boolean sensor_monitor;
    /**
     * 3D物体追踪
     */
    private Boolean three_dimension_obj_tracker;

    /**
     * Private so that outside code builds through init() and the builder, or from a Parcel.
     */
    private ServiceConfiguration() {

    }

    /**
     * Each call starts a new builder holding a fresh configuration with every switch unset.
     */
    public static ConfigurationBuilder init() {
        return new ConfigurationBuilder();
    }

    public static Creator<ServiceConfiguration> getCREATOR() {
        return CREATOR;
    }

    /**
     * Rebuilds a configuration through the Parcel constructor; IServiceConfiguration's stub uses
     * it after reading a nonzero presence flag.
     */
    public static final Creator<ServiceConfiguration> CREATOR = new Creator<ServiceConfiguration>() {
        @Override
        public ServiceConfiguration createFromParcel(Parcel in) {
            return new ServiceConfiguration(in);
        }

        @Override
        public ServiceConfiguration[] newArray(int size) {
            return new ServiceConfiguration[size];
        }
    };

    /**
     * Reads nine bytes in the order writeToParcel writes them; any nonzero byte is true, so no
     * field stays null after this.
     */
    public ServiceConfiguration(Parcel in) {
        android_3dof = in.readByte() != 0;
        glass_3dof = in.readByte() != 0;
        glass_6dof = in.readByte() != 0;
        glass_gesture = in.readByte() != 0;
        handcontroller_3dof = in.readByte() != 0;
        handcontroller_6dof = in.readByte() != 0;
        image_tracker = in.readByte() != 0;
        sensor_monitor = in.readByte() != 0;
        three_dimension_obj_tracker = in.readByte() != 0;
    }

    /**
     * An unset switch counts as false, as in the getters. It stops at the first true value.
     */
    public boolean isGlassDofEnable() {
        return getGlass_3dof() || getGlass_6dof() || getImage_tracker() || getGlass_gesture();
    }

    public void setSensor_monitor(Boolean sensor_monitor) {
        this.sensor_monitor = sensor_monitor;
    }

    /**
     * An unset switch reads as false; the same rule holds for every getter below.
     */
    public boolean getSensor_monitor() {
        return sensor_monitor == null ? false : sensor_monitor.booleanValue();
    }

    /**
     * Setters accept null, which marks the switch unset again so that updateConfig skips it.
     */
    public void setAndroid_3dof(Boolean android_3dof) {
        this.android_3dof = android_3dof;
    }

    public void setGlass_3dof(Boolean glass_3dof) {
        this.glass_3dof = glass_3dof;
    }

    public void setGlass_6dof(Boolean glass_6dof) {
        this.glass_6dof = glass_6dof;
    }

    public void setGlass_gesture(Boolean glass_gesture) {
        this.glass_gesture = glass_gesture;
    }

    public void setHandcontroller_3dof(Boolean handcontroller_3dof) {
        this.handcontroller_3dof = handcontroller_3dof;
    }

    public void setHandcontroller_6dof(Boolean handcontroller_6dof) {
        this.handcontroller_6dof = handcontroller_6dof;
    }

    public void setImage_tracker(Boolean image_tracker) {
        this.image_tracker = image_tracker;
    }

    /**
     * Named set3DObj_tracker while the builder method is set3DObjTracker; both write the same
     * field.
     */
    public void set3DObj_tracker(Boolean three_dimension_obj_tracker) {
        this.three_dimension_obj_tracker = three_dimension_obj_tracker;
    }

    public boolean getAndroid_3dof() {
        return android_3dof == null ? false : android_3dof.booleanValue();
    }


    public boolean getGlass_3dof() {
        return glass_3dof == null ? false : glass_3dof.booleanValue();
    }


    public boolean getGlass_6dof() {
        return glass_6dof == null ? false : glass_6dof.booleanValue();
    }


    public boolean getGlass_gesture() {
        return glass_gesture == null ? false : glass_gesture.booleanValue();
    }


    /**
     * Returns a boxed value but never null: an unset switch gives false.
     */
    public Boolean getHandcontroller_3dof() {
        return handcontroller_3dof == null ? false : handcontroller_3dof.booleanValue();
    }


    public Boolean getHandcontroller_6dof() {
        return handcontroller_6dof == null ? false : handcontroller_6dof.booleanValue();
    }


    public Boolean getImage_tracker() {
        return image_tracker == null ? false : image_tracker.booleanValue();
    }

    /**
     * Paired with set3DObj_tracker; it reads three_dimension_obj_tracker, the last byte in the
     * Parcel layout.
     */
    public Boolean get3DObj_Tracker() {
        return three_dimension_obj_tracker == null ? false : three_dimension_obj_tracker.booleanValue();
    }

    /**
     * 重置所有配置
     */
    public void resetConfig() {
        // Sets each switch to false rather than null, so this object passed to updateConfig
        // overwrites all nine switches of the target.
        this.android_3dof = false;
        this.glass_3dof = false;
        this.glass_6dof = false;
        this.glass_gesture = false;
        this.handcontroller_3dof = false;
        this.handcontroller_6dof = false;
        this.image_tracker = false;
        this.sensor_monitor = false;
        this.three_dimension_obj_tracker = false;
    }

    /**
     * 更新配置
     */
    public void updateConfig(ServiceConfiguration newConfig) {
        // Only set switches overwrite. Example: the target has glass_3dof true, and newConfig from
        // init().setGlass6Dof(true).create() leaves glass_3dof true and makes glass_6dof true. A
        // configuration received through a Parcel has every switch set, so merging it replaces all
        // nine. newConfig must be non-null.
        if (newConfig.android_3dof != null)
            this.android_3dof = newConfig.android_3dof;

        if (newConfig.glass_3dof != null)
            this.glass_3dof = newConfig.glass_3dof;

        if (newConfig.glass_6dof != null)
            this.glass_6dof = newConfig.glass_6dof;

        if (newConfig.glass_gesture != null)
            this.glass_gesture = newConfig.glass_gesture;

        if (newConfig.handcontroller_3dof != null)
            this.handcontroller_3dof = newConfig.handcontroller_3dof;

        if (newConfig.handcontroller_6dof != null)
            this.handcontroller_6dof = newConfig.handcontroller_6dof;

        if (newConfig.image_tracker != null)
            this.image_tracker = newConfig.image_tracker;

        if (newConfig.sensor_monitor != null)
            this.sensor_monitor = newConfig.sensor_monitor;

        if (newConfig.three_dimension_obj_tracker != null)
            this.three_dimension_obj_tracker = newConfig.three_dimension_obj_tracker;
    }

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. A field left unset (null) is written as false,
        // as the getters report it.
        dest.writeByte((byte) (getAndroid_3dof() ? 1 : 0));
        dest.writeByte((byte) (getGlass_3dof() ? 1 : 0));
        dest.writeByte((byte) (getGlass_6dof() ? 1 : 0));
        dest.writeByte((byte) (getGlass_gesture() ? 1 : 0));
        dest.writeByte((byte) (getHandcontroller_3dof() ? 1 : 0));
        dest.writeByte((byte) (getHandcontroller_6dof() ? 1 : 0));
        dest.writeByte((byte) (getImage_tracker() ? 1 : 0));
        dest.writeByte((byte) (getSensor_monitor() ? 1 : 0));
        dest.writeByte((byte) (get3DObj_Tracker() ? 1 : 0));
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset switch shows as null here even though its getter
        // returns false.
        return "ServiceConfiguration{" +
                "android_3dof=" + android_3dof +
                ", glass_3dof=" + glass_3dof +
                ", glass_6dof=" + glass_6dof +
                ", glass_gesture=" + glass_gesture +
                ", handcontroller_3dof=" + handcontroller_3dof +
                ", handcontroller_6dof=" + handcontroller_6dof +
                ", image_tracker=" + image_tracker +
                ", sensor_monitor=" + sensor_monitor +
                ", three_dimension_obj_tracker=" + three_dimension_obj_tracker +
                '}';
    }

    /**
     * Wraps a single configuration. Each setter writes one switch and returns the builder for
     * chaining, and any switch never set stays null.
     */
    public static class ConfigurationBuilder {

        /**
         * Created in the constructor and returned by create; the builder never replaces it.
         */
        private ServiceConfiguration mServiceConfiguration;

        public ConfigurationBuilder() {
            this.mServiceConfiguration = new ServiceConfiguration();
        }


        /**
         * android 3dof 头部姿态
         */
        public ConfigurationBuilder setAndroid3Dof(boolean enable) {
            // The boolean is boxed into the field, so any switch touched by the builder counts as
            // set, even when false, and will overwrite in updateConfig.
            this.mServiceConfiguration.android_3dof = enable;
            return this;
        }

        /**
         * glass 3dof 头部姿态
         */
        public ConfigurationBuilder setGlass3Dof(boolean enable) {
            this.mServiceConfiguration.glass_3dof = enable;
            return this;
        }

        /**
         * glass 6dof 头部姿态
         */
        public ConfigurationBuilder setGlass6Dof(boolean enable) {
            this.mServiceConfiguration.glass_6dof = enable;
            return this;
        }

        /**
         * glass 手势识别
         */
        public ConfigurationBuilder setGlassGesture(boolean enable) {
            this.mServiceConfiguration.glass_gesture = enable;
            return this;
        }

        /**
         * 手控 3dof 手控制器
         */
        public ConfigurationBuilder setHandController3Dof(boolean enable) {
            this.mServiceConfiguration.handcontroller_3dof = enable;
            return this;
        }

        /**
         * 手控 6dof 手控制器
         */
        public ConfigurationBuilder setHandController6Dof(boolean enable) {
            this.mServiceConfiguration.handcontroller_6dof = enable;
            return this;
        }

        /**
         * 图像追踪
         */
        public ConfigurationBuilder setImageTracker(boolean enable) {
            this.mServiceConfiguration.image_tracker = enable;
            return this;
        }

        /**
         * 传感器数据
         */
        public ConfigurationBuilder setSensorMonitor(boolean enable) {
            this.mServiceConfiguration.sensor_monitor = enable;
            return this;
        }

        /**
         * 3D物体识别
         */
        public ConfigurationBuilder set3DObjTracker(boolean enable) {
            this.mServiceConfiguration.three_dimension_obj_tracker = enable;
            return this;
        }

        /**
         * Returns the same instance on every call, so setter calls made after create still change
         * the object already handed out.
         */
        public ServiceConfiguration create() {
            return this.mServiceConfiguration;
        }
    }
}
