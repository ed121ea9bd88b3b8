/*
 * Carries the state of a multi-step provisioning flow (a step code plus the strings and flags
 * gathered along the way) as a mutable object that Android can pass between components inside a
 * Parcel. Instances come from one of two places: the Builder, whose fields mirror the object's and
 * which can start from an existing instance so a caller changes only a few values, or CREATOR,
 * which reads a Parcel. writeToParcel and the Parcel constructor must keep exactly the same field
 * order and types, because a Parcel stores values by position, not by name. No step code or string
 * is validated anywhere here.
 */
package com.lanbetro.registration;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvisionUserDetails implements Parcelable {

    /**
     * Step codes kept in currentStep. The finished value, -1, lies outside the 0 to 7 range of the
     * active steps and is also the default, so an object that was never given a step reads as
     * finished. setCurrentStep accepts any int, so a value outside these constants is stored and
     * parcelled unchanged.
     */
    public static final int PROVISION_STEP_FINISHED = -1;
    public static final int PROVISION_STEP_ON_PREM = 0;
    public static final int PROVISION_STEP_INVITE = 1;
    public static final int PROVISION_STEP_EMAIL_CONFIRM = 2;
    public static final int PROVISION_STEP_PHONE = 3;
    public static final int PROVISION_STEP_PHONE_CONFIRM = 4;
    public static final int PROVISION_STEP_PHONE_VALIDATE = 5;
    public static final int PROVISION_STEP_FORGOT_PASSWORD_EMAIL = 6;
    public static final int PROVISION_STEP_FORGOT_PASSWORD_EMAIL_CONFIRM = 7;

    /**
     * Android finds this static field by its name when it unparcels the class. createFromParcel
     * hands the work to the Parcel constructor, and newArray returns an array whose slots are all
     * null.
     */
    public static final Parcelable.Creator<ProvisionUserDetails> CREATOR = new Parcelable.Creator<ProvisionUserDetails>() {

        @Override
        public ProvisionUserDetails createFromParcel(Parcel source) {
            return new ProvisionUserDetails(source);
        }

        @Override
        public ProvisionUserDetails[] newArray(int size) {
            return new ProvisionUserDetails[size];
        }
    };

    /**
     * Every string starts as "" and every flag as false, so getters on a fresh object return empty
     * values rather than null. A null passed to a setter is stored as is, and writeString and
     * readString carry that null through a Parcel round trip.
     */
    private int currentStep = PROVISION_STEP_FINISHED;
    private String inviteCode = "";
    private String transactionId = "";
    private String challenge = "";
    private String registrationToken = "";
    private String salt = "";
    private String username = "";
    private String email = "";
    private String phoneNumber = "";
    private String phoneConfirmation = "";
    private String initialPassword = "";
    private String accountRecoveryData = "";
    private boolean isForgotPassword = false;
    private boolean needsUpdatedPassword = false;
    private boolean isSSO = false;

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneConfirmation() {
        return phoneConfirmation;
    }

    public void setPhoneConfirmation(String phoneConfirmation) {
        this.phoneConfirmation = phoneConfirmation;
    }

    public String getInitialPassword() {
        return initialPassword;
    }

    public void setInitialPassword(String initialPassword) {
        this.initialPassword = initialPassword;
    }

    public String getAccountRecoveryData() {
        return accountRecoveryData;
    }

    public void setAccountRecoveryData(String accountRecoveryData) {
        this.accountRecoveryData = accountRecoveryData;
    }

    public boolean isForgotPassword() {
        return isForgotPassword;
    }

    public void setIsForgotPassword(boolean isForgotPassword) {
        this.isForgotPassword = isForgotPassword;
    }

    public boolean needsUpdatedPassword() {
        return needsUpdatedPassword;
    }

    public void setNeedsUpdatedPassword(boolean needsUpdatedPassword) {
        this.needsUpdatedPassword = needsUpdatedPassword;
    }

    public boolean isSSO() {
        return isSSO;
    }

    public void setSSO(boolean SSO) {
        isSSO = SSO;
    }

    /**
     * Mirrors every field of the outer class with the same defaults. Each setter returns the
     * builder so calls can be chained, and build copies the current values into a new object, so
     * later changes to the builder do not reach objects it already built.
     */
    public static class Builder {

        private int currentStep = PROVISION_STEP_FINISHED;
        private String inviteCode = "";
        private String transactionId = "";
        private String challenge = "";
        private String registrationToken = "";
        private String salt = "";
        private String username = "";
        private String email = "";
        private String phoneNumber = "";
        private String phoneConfirmation = "";
        private String initialPassword = "";
        private String accountRecoveryData = "";
        private boolean isForgotPassword = false;
        private boolean needsUpdatedPassword = false;
        private boolean isSSO = false;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing instance by reading its private fields directly,
         * which the nested class is allowed to do. For example, new
         * Builder(d).setCurrentStep(PROVISION_STEP_PHONE).build() gives a copy of d that differs
         * only in its step. Passing null throws NullPointerException at the first field read.
         */
        public Builder(ProvisionUserDetails provisionDetails) {
            this.currentStep = provisionDetails.currentStep;
            this.inviteCode = provisionDetails.inviteCode;
            this.transactionId = provisionDetails.transactionId;
            this.challenge = provisionDetails.challenge;
            this.registrationToken = provisionDetails.registrationToken;
            this.salt = provisionDetails.salt;
            this.username = provisionDetails.username;
            this.email = provisionDetails.email;
            this.phoneNumber = provisionDetails.phoneNumber;
            this.phoneConfirmation = provisionDetails.phoneConfirmation;
            this.initialPassword = provisionDetails.initialPassword;
            this.accountRecoveryData = provisionDetails.accountRecoveryData;
            this.isForgotPassword = provisionDetails.isForgotPassword;
            this.needsUpdatedPassword = provisionDetails.needsUpdatedPassword;
            this.isSSO = provisionDetails.isSSO;
        }

        public Builder setCurrentStep(int currentStep) {
            this.currentStep = currentStep;
            return this;
        }

        public Builder setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setChallenge(String challenge) {
            this.challenge = challenge;
            return this;
        }

        public Builder setRegistrationToken(String registrationToken) {
            this.registrationToken = registrationToken;
            return this;
        }

        public Builder setSalt(String salt) {
            this.salt = salt;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setPhoneConfirmation(String phoneConfirmation) {
            this.phoneConfirmation = phoneConfirmation;
            return this;
        }

        public Builder setInitialPassword(String initialPassword) {
            this.initialPassword = initialPassword;
            return this;
        }

        public Builder setAccountRecoveryData(String accountRecoveryData) {
            this.accountRecoveryData = accountRecoveryData;
            return this;
        }

        public Builder setIsForgotPassword(boolean isForgotPassword) {
            this.isForgotPassword = isForgotPassword;
            return this;
        }

        public Builder setNeedsUpdatedPassword(boolean needsUpdatedPassword) {
            this.needsUpdatedPassword = needsUpdatedPassword;
            return this;
        }

        /**
         * Despite its name, this is the builder's setter for the SSO flag; it stores the value and
         * returns the builder, unlike the outer class's isSSO(), which only reads the flag.
         */
        public Builder isSSO(boolean isSSO) {
            this.isSSO = isSSO;
            return this;
        }

        public ProvisionUserDetails build() {
            return new ProvisionUserDetails(this);
        }
    }

    /**
     * Reads values in the order writeToParcel wrote them: one int for the step, eleven strings,
     * then three ints for the flags. A field added or moved on only one side shifts every later
     * value into the wrong field. Any flag int other than 1 reads as false.
     */
    public ProvisionUserDetails(Parcel in) {
        currentStep = in.readInt();
        inviteCode = in.readString();
        transactionId = in.readString();
        challenge = in.readString();
        registrationToken = in.readString();
        salt = in.readString();
        username = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        phoneConfirmation = in.readString();
        initialPassword = in.readString();
        accountRecoveryData = in.readString();
        isForgotPassword = in.readInt() == 1;
        needsUpdatedPassword = in.readInt() == 1;
        isSSO = in.readInt() == 1;
    }

    /**
     * Copies each builder field as it is; a null builder throws NullPointerException on the first
     * read.
     */
    public ProvisionUserDetails(Builder builder) {
        currentStep = builder.currentStep;
        inviteCode = builder.inviteCode;
        transactionId = builder.transactionId;
        challenge = builder.challenge;
        registrationToken = builder.registrationToken;
        salt = builder.salt;
        username = builder.username;
        email = builder.email;
        phoneNumber = builder.phoneNumber;
        phoneConfirmation = builder.phoneConfirmation;
        initialPassword = builder.initialPassword;
        accountRecoveryData = builder.accountRecoveryData;
        isForgotPassword = builder.isForgotPassword;
        needsUpdatedPassword = builder.needsUpdatedPassword;
        isSSO = builder.isSSO;
    }

    /**
     * Zero declares that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the step first, then the eleven strings, then each flag as 1 or 0; the constructor
     * reads them back in this exact order. The flags argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(currentStep);
        parcel.writeString(inviteCode);
        parcel.writeString(transactionId);
        parcel.writeString(challenge);
        parcel.writeString(registrationToken);
        parcel.writeString(salt);
        parcel.writeString(username);
        parcel.writeString(email);
        parcel.writeString(phoneNumber);
        parcel.writeString(phoneConfirmation);
        parcel.writeString(initialPassword);
        parcel.writeString(accountRecoveryData);
        parcel.writeInt(isForgotPassword ? 1 : 0);
        parcel.writeInt(needsUpdatedPassword ? 1 : 0);
        parcel.writeInt(isSSO ? 1 : 0);
    }
}
