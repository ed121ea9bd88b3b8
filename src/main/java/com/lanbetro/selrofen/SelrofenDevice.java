/*
 * Carries one device's app and device ids, type, description, suspension flag and three
 * timestamps. It implements Android's Parcelable so the device can be passed through a Parcel.
 * writeToParcel and the Parcel constructor handle the fields in the same order, and CREATOR
 * rebuilds devices through that constructor. The two public constructors fill different subsets of
 * fields, and contactBackupTime is only set when reading from a Parcel.
 */
package com.lanbetro.selrofen;

import android.os.Parcel;
import android.os.Parcelable;

public class SelrofenDevice implements Parcelable {
    private String appid;
    private String devid;
    private String type;
    private String descr;
    private boolean isSuspended;
    private long lastLogin;
    private long registerTimestamp;
    private long contactBackupTime;

    /**
     * The registration and contact backup timestamps stay 0.
     */
    public SelrofenDevice(String appid, String devid, String type, String descr, boolean isSuspend, long lastLogin){
        this.appid = appid;
        this.devid = devid;
        this.type = type;
        this.descr = descr;
        this.isSuspended = isSuspend;
        this.lastLogin = lastLogin;
    }

    /**
     * The type stays null, isSuspended stays false and contactBackupTime stays 0.
     */
    public SelrofenDevice(String appid, String devid, String descr, long lastLogin, long registerTimestamp){
        this.appid = appid;
        this.devid = devid;
        this.descr = descr;
        this.lastLogin = lastLogin;
        this.registerTimestamp = registerTimestamp;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; any change to one order must
     * be made in the other, or values land in the wrong fields.
     */
    protected SelrofenDevice(Parcel in) {
        appid = in.readString();
        devid = in.readString();
        type = in.readString();
        descr = in.readString();
        // The flag travels as one byte; any nonzero byte reads as true.
        isSuspended = in.readByte() != 0;
        lastLogin = in.readLong();
        registerTimestamp = in.readLong();
        contactBackupTime = in.readLong();
    }

    public static final Creator<SelrofenDevice> CREATOR = new Creator<SelrofenDevice>() {
        @Override
        public SelrofenDevice createFromParcel(Parcel in) {
            return new SelrofenDevice(in);
        }

        @Override
        public SelrofenDevice[] newArray(int size) {
            return new SelrofenDevice[size];
        }
    };

    public String getAppID(){
        return this.appid;
    }

    public String getDevID(){
        return this.devid;
    }

    public String getType(){
        return this.type;
    }

    public String getDescription() {return this.descr;}

    public boolean isSuspended(){
        return this.isSuspended;
    }

    public long getRegisteredTime(){
        return this.registerTimestamp;
    }

    public long getLastLoginTime() { return this.lastLogin; }

    public long getContactBackupTime() { return this.contactBackupTime; }

    @Override
    public int describeContents(){ return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(this.appid);
        out.writeString(this.devid);
        out.writeString(this.type);
        out.writeString(this.descr);
        out.writeByte((byte) (this.isSuspended ? 1 : 0));
        out.writeLong(this.lastLogin);
        out.writeLong(this.registerTimestamp);
        out.writeLong(this.contactBackupTime);
    }

    @Override
    public boolean equals(Object obj){
        SelrofenDevice device = (SelrofenDevice) obj;
        return this.appid.equals(device.appid);
    }

    @Override
    public String toString() {
        // Includes contactBackupTime but not registerTimestamp.
        return "AppID: " + appid + " devID: " + devid + " type: " + type + " descr: " + descr + " suspended: " + isSuspended + " LastLogin: " + lastLogin + " contactTS: " + contactBackupTime;
    }

}
