/*
 * Carries a user's credentials, the flags that select which account operation is requested, and a
 * numeric app version as a mutable object that Android can pass between components inside a
 * Parcel. Instances are made by the Builder, which can be seeded from an existing object, or by
 * CREATOR, which reads a Parcel. The Parcel layout is six strings, then seven flags written as
 * ints, then one long; writeToParcel and the Parcel constructor must keep that order identical.
 * Nothing checks whether the flag combination makes sense.
 */
package com.lanbetro.registration;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationDetails implements Parcelable {

    /**
     * Android finds this static field by its name when it unparcels the class. createFromParcel
     * hands the work to the Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<RegistrationDetails> CREATOR = new Parcelable.Creator<RegistrationDetails>() {

        @Override
        public RegistrationDetails createFromParcel(Parcel source) {
            return new RegistrationDetails(source);
        }

        @Override
        public RegistrationDetails[] newArray(int size) {
            return new RegistrationDetails[size];
        }
    };

    /**
     * Strings start as "" and flags as false, so an object built without setters returns empty
     * values rather than null. A null passed to a setter is stored, and writeString and readString
     * carry that null through a round trip.
     */
    private String username = "";
    private String password = "";
    private String newPassword = "";
    private String transactionID = "";
    private String challenge = "";
    private String atoCode = "";
    private boolean isNewUser = false;
    private boolean isSync = false;
    private boolean isOnPrem = false;
    private boolean isReKey = false;
    private boolean isChangePassword = false;
    private boolean isTerminateAccount = false;
    private boolean useDebugTag = false;

    /**
     * Kept as a long and written with writeLong, so the full 64-bit range survives parcelling.
     * Reading it with readInt would take only four of its eight bytes and misread this field.
     */
    private long appVersion = 0;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getAtoCode() {
        return atoCode;
    }

    public void setAtoCode(String atoCode) {
        this.atoCode = atoCode;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public boolean isOnPrem() {
        return isOnPrem;
    }

    public void setOnPrem(boolean onPrem) {
        isOnPrem = onPrem;
    }

    public boolean isReKey() {
        return isReKey;
    }

    public void setReKey(boolean reKey) {
        isReKey = reKey;
    }

    public boolean isChangePassword() {
        return isChangePassword;
    }

    public void setChangePassword(boolean changePassword) {
        isChangePassword = changePassword;
    }

    public boolean isTerminateAccount() {
        return isTerminateAccount;
    }

    public void setTerminateAccount(boolean terminateAccount) {
        isTerminateAccount = terminateAccount;
    }

    public boolean useDebugTag() {
        return useDebugTag;
    }

    public void setUseDebugTag(boolean useDebugTag) {
        this.useDebugTag = useDebugTag;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(long appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Mirrors every field with the same defaults. Each setter returns the builder for chaining,
     * and build copies the current values into a new object, so later builder changes leave
     * objects it already built untouched.
     */
    public static class Builder {

        private String username = "";
        private String password = "";
        private String newPassword = "";
        private String transactionID = "";
        private String challenge = "";
        private String atoCode = "";
        private boolean isNewUser = false;
        private boolean isSync = false;
        private boolean isOnPrem = false;
        private boolean isReKey = false;
        private boolean isChangePassword = false;
        private boolean isTerminateAccount = false;
        private boolean useDebugTag = false;
        private long appVersion = 0;

        public Builder() {}

        /**
         * Starts from an existing object's values by reading its private fields directly, which
         * the nested class may do. For example, new Builder(r).setPassword(p).build() gives a copy
         * of r with only the password replaced. Passing null throws NullPointerException.
         */
        public Builder(RegistrationDetails registrationDetails) {
            this.username = registrationDetails.username;
            this.password = registrationDetails.password;
            this.newPassword = registrationDetails.newPassword;
            this.transactionID = registrationDetails.transactionID;
            this.challenge = registrationDetails.challenge;
            this.atoCode = registrationDetails.atoCode;
            this.isNewUser = registrationDetails.isNewUser;
            this.isSync = registrationDetails.isSync;
            this.isOnPrem = registrationDetails.isOnPrem;
            this.isReKey = registrationDetails.isReKey;
            this.isChangePassword = registrationDetails.isChangePassword;
            this.isTerminateAccount = registrationDetails.isTerminateAccount;
            this.useDebugTag = registrationDetails.useDebugTag;
            this.appVersion = registrationDetails.appVersion;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setNewPassword(String newPassword) {
            this.newPassword = newPassword;
            return this;
        }

        public Builder setTransactionID(String transactionID) {
            this.transactionID = transactionID;
            return this;
        }

        public Builder setChallenge(String challenge) {
            this.challenge = challenge;
            return this;
        }

        public Builder setAtoCode(String atoCode) {
            this.atoCode = atoCode;
            return this;
        }

        public Builder setNewUser(boolean isNewUser) {
            this.isNewUser = isNewUser;
            return this;
        }

        public Builder setSync(boolean isSync) {
            this.isSync = isSync;
            return this;
        }

        public Builder setOnPrem(boolean isOnPrem) {
            this.isOnPrem = isOnPrem;
            return this;
        }

        public Builder setReKey(boolean isReKey) {
            this.isReKey = isReKey;
            return this;
        }

        public Builder setChangePassword(boolean isChangePassword) {
            this.isChangePassword = isChangePassword;
            return this;
        }

        public Builder setTerminateAccount(boolean isTerminateAccount) {
            this.isTerminateAccount = isTerminateAccount;
            return this;
        }

        /**
         * Sets the debug-tag flag and returns the builder; the name drops the usual set prefix,
         * unlike the other setters.
         */
        public Builder useDebugTag(boolean useDebugTag) {
            this.useDebugTag = useDebugTag;
            return this;
        }

        public Builder setAppVersion(long appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public RegistrationDetails build() {
            return new RegistrationDetails(this);
        }
    }

    /**
     * Copies each builder field as it is; a null builder throws NullPointerException on the first
     * read.
     */
    public RegistrationDetails(Builder builder) {
        this.username = builder.username;
        this.password = builder.password;
        this.newPassword = builder.newPassword;
        this.transactionID = builder.transactionID;
        this.challenge = builder.challenge;
        this.atoCode = builder.atoCode;
        this.isNewUser = builder.isNewUser;
        this.isSync = builder.isSync;
        this.isOnPrem = builder.isOnPrem;
        this.isReKey = builder.isReKey;
        this.isChangePassword = builder.isChangePassword;
        this.isTerminateAccount = builder.isTerminateAccount;
        this.useDebugTag = builder.useDebugTag;
        this.appVersion = builder.appVersion;
    }

    /**
     * Reads six strings, then seven ints, then one long, in exactly the order writeToParcel uses.
     * Only the value 1 reads as true for a flag. Reordering either side alone moves values into
     * the wrong fields.
     */
    public RegistrationDetails(Parcel in) {
        username = in.readString();
        password = in.readString();
        newPassword = in.readString();
        transactionID = in.readString();
        challenge = in.readString();
        atoCode = in.readString();
        isNewUser = in.readInt() == 1;
        isSync = in.readInt() == 1;
        isOnPrem = in.readInt() == 1;
        isReKey = in.readInt() == 1;
        isChangePassword = in.readInt() == 1;
        isTerminateAccount = in.readInt() == 1;
        useDebugTag = in.readInt() == 1;
        appVersion = in.readLong();
    }

    /**
     * Zero declares that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings, then each flag as 1 or 0, then appVersion as a long. The flags
     * argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(username);
        parcel.writeString(password);
        parcel.writeString(newPassword);
        parcel.writeString(transactionID);
        parcel.writeString(challenge);
        parcel.writeString(atoCode);
        parcel.writeInt(isNewUser ? 1 : 0);
        parcel.writeInt(isSync ? 1 : 0);
        parcel.writeInt(isOnPrem ? 1 : 0);
        parcel.writeInt(isReKey ? 1 : 0);
        parcel.writeInt(isChangePassword ? 1 : 0);
        parcel.writeInt(isTerminateAccount ? 1 : 0);
        parcel.writeInt(useDebugTag ? 1 : 0);
        parcel.writeLong(appVersion);
    }
}
