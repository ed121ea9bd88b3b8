/*
 * Parameter object for provisionUserString, filled through the nested Builder. Each Builder setter
 * stores one value and returns the builder so calls can be chained, and build copies every builder
 * field into a new instance. Fields never set keep their defaults: null for references and zero
 * for step.
 */
package com.lanbetro.selrofen;

public class SelrofenUserProvisionParams {

    private int step;
    private String inviteCode;
    private String email;
    private String cell;
    private String cell_auth;
    private String transactionID;
    private byte[] verifyData;

    /**
     * Values are copied here, so later builder calls do not change this instance; verifyData,
     * however, shares the same array as the builder.
     */
    public SelrofenUserProvisionParams(Builder builder) {
        this.step = builder.step;
        this.inviteCode = builder.inviteCode;
        this.email = builder.email;
        this.cell = builder.cell;
        // The builder's cellAuth goes into cell_auth, which getCellAuth returns.
        this.cell_auth = builder.cellAuth;
        this.transactionID = builder.transactionID;
        this.verifyData = builder.verifyData;
    }

    public int getStep() {
        return step;
    }

    /**
     * Returns the inviteCode field.
     */
    public String getICode() {
        return inviteCode;
    }

    public String getEmail() {
        return email;
    }

    public String getCell() {
        return cell;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getCellAuth() {
        return cell_auth;
    }

    public byte[] getVerifyData() {
        return verifyData;
    }

    /**
     * One builder can be reused, and each build call captures its current values in a new params
     * object.
     */
    public static class Builder {

        private int step;
        private String inviteCode;
        private String email;
        private String cell;
        private String cellAuth;
        private String transactionID;
        private byte[] verifyData;

        public Builder setStep(int step) {
            this.step = step;
            return this;
        }

        public Builder setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setCell(String cell) {
            this.cell = cell;
            return this;
        }

        public Builder setCellAuth(String cellAuth) {
            this.cellAuth = cellAuth;
            return this;
        }

        public Builder setTransactionID(String transactionID) {
            this.transactionID = transactionID;
            return this;
        }

        public Builder setVerifyData(byte[] verifyData) {
            this.verifyData = verifyData;
            return this;
        }

        public SelrofenUserProvisionParams build() {
            return new SelrofenUserProvisionParams(this);
        }
    }
}
