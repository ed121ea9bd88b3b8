/*
 * Bundles a server JSON string with two byte-array blobs, set once by the constructor and only
 * read afterwards.
 */
package com.lanbetro.selrofen;

public class SelrofenPassChangeReceipt
{
    private String serverJson;
    private byte[] backupBlob;
    private byte[] convoBackupBlob;

    /**
     * Keeps the caller's arrays as given, so later edits to them show through the getters.
     */
    public SelrofenPassChangeReceipt(String serverJson, byte[] backupBlob, byte[] convoBackupBlob)
    {
        this.serverJson     = serverJson;
        this.backupBlob     = backupBlob;
        this.convoBackupBlob = convoBackupBlob;
    }

    public String getServerJson()
    {
        return this.serverJson;
    }

    public byte[] getBackupBlob()
    {
        return this.backupBlob;
    }

    public byte[] getConvoBackupBlob()
    {
        return this.convoBackupBlob;
    }
}
