/*
 * Pairs a JSON string with an encoded backup blob, both stored as given (the array by reference),
 * and lets either be read or replaced later.
 */
package com.lanbetro.selrofen;

public class SelrofenConvoBackupReceipt {
    private String json;
    private byte[] encodedBackupBlob;

    public SelrofenConvoBackupReceipt(String json, byte[] encodedBackupBlob) {
        this.json = json;
        this.encodedBackupBlob = encodedBackupBlob;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public byte[] getEncodedBackupBlob() {
        return encodedBackupBlob;
    }

    public void setEncodedBackupBlob(byte[] encodedBackupBlob) {
        this.encodedBackupBlob = encodedBackupBlob;
    }
}
