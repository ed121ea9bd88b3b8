/*
 * Record of a login reply: the constructor takes the server's values positionally and copies them
 * into fields that getters then read. Several parameters are converted or renamed on the way in,
 * so field names do not always match parameter names, and a few parameters are not kept at all.
 * Only selrofenS3AccessInfo has a setter, and needsSSOMigration is a public field.
 */
package com.lanbetro.selrofen;

import com.selrofen.registration.model.SSOMigrationData;

public class SelrofenLoginReceipt {

	private SelrofenAPICode serverStatusCode;
	private String serverMessage;
	/**
	 * Public and writable from outside. The constructor sets it from idpTimestamp, not from
	 * isSSOMigrated.
	 */
	public boolean needsSSOMigration;
	private SSOMigrationData ssoMigrationData;
	
	private byte[] userSigKeySec;
	private String migJsonSec;
	
	private long timeSeed;
	private long privacyTimestamp;
	private long backupTimestamp;
	private long networkConfigTimestamp;
	private long dirTimestamp;
	private long networkInfoTimestamp;

	private boolean syncFlag;
	private boolean suspendFlag;
	
	private int numKeys;
	private int maxscan;
	private int updateAvailable;
	private int updateRequired;
	private int pwChangeFlag;
	private int netInvitePending;
	/**
	 * The only field with a setter, so it can be replaced after construction.
	 */
	private SelrofenS3AccessInfo selrofenS3AccessInfo;
	private SelrofenLoginEnvInfo envInfo;
	
	private String[] msgIDToDelete;
	private String switchboardToken;
	private byte[] vInfo;
	private String switchboardServer;
	private String permissionsJson;
	private String directoryEndpoint;

	/**
	 * Arguments are positional and many share a type (long, int, String), so swapped arguments
	 * still compile. userSigningKeyTimestamp, reserved2 and reserved3 are accepted but never
	 * stored.
	 */
	public SelrofenLoginReceipt(long timeSeed, boolean syncFlag, boolean suspendFlag, int numKeys, long privacyTimestamp, String serverMessage, String[] msgIDVector, 
		int maxscan, long backupTimestamp, int updateAvailable, int updateRequired, int pwChangeFlag, long userSigningKeyTimestamp, 
		String switchboardServer, String switchboardToken, SelrofenS3AccessInfo selrofenS3AccessInfo, int netInvitePending, SelrofenLoginEnvInfo envInfo, byte[] vInfo, String permissionsJson,
                             SelrofenAPICode serverStatusCode, long dirTimestamp, long envTimestamp, String directoryEndpoint, String isSSOMigrated, long idpTimestamp, String ssoUserConfigJson, String idp, long needsVerification, long networkConfigTimestamp, long reserved2, long reserved3)
	{
		// This false is overwritten a few lines below by the idpTimestamp test.
		this.needsSSOMigration = false;
		this.timeSeed = timeSeed;
		this.syncFlag = syncFlag;
		this.suspendFlag = suspendFlag;
		this.privacyTimestamp = privacyTimestamp;
		this.serverMessage = serverMessage;
		this.serverStatusCode = serverStatusCode;
		this.numKeys = numKeys;
		this.maxscan = maxscan;
		this.msgIDToDelete = msgIDVector;
		this.backupTimestamp = backupTimestamp;
		this.updateAvailable = updateAvailable;
		this.updateRequired = updateRequired;
		this.pwChangeFlag = pwChangeFlag;
		this.selrofenS3AccessInfo = selrofenS3AccessInfo;
		this.netInvitePending = netInvitePending;
		this.envInfo = envInfo;
		this.switchboardServer = switchboardServer;
		this.switchboardToken = switchboardToken;
		this.vInfo = vInfo;
		this.permissionsJson = permissionsJson;
		this.dirTimestamp = dirTimestamp;
		// envTimestamp is stored as networkInfoTimestamp and read back through
		// getNetworkInfoTimestamp.
		this.networkInfoTimestamp = envTimestamp;
		this.directoryEndpoint = directoryEndpoint;
		// Only an idpTimestamp of exactly 1 sets migration. A value of 0, 2 or anything else
		// leaves it false.
		this.needsSSOMigration = idpTimestamp == 1;
		// needsVerification becomes a boolean the same way: 1 gives true, anything else gives
		// false. The SSO data object is always created, even when no migration is needed.
		this.ssoMigrationData = new SSOMigrationData(isSSOMigrated, idp, ssoUserConfigJson, (needsVerification == 1));
		this.networkConfigTimestamp = networkConfigTimestamp;
	}
	
	public long getServerTime() {
		return timeSeed;
	}
	
	/**
	 * Reports syncFlag under a different name.
	 */
	public boolean accountHasNewDevice() {
		return syncFlag;
	}
	public boolean accountHasBeenSuspended() {
		return suspendFlag;
	}
	public int getNumKeys() {
		return numKeys;
	}
	
	public long lastPrivacyUpdate() {
		return privacyTimestamp;
	}
	public String getServerMessage() {
		return serverMessage;
	}

	public SelrofenAPICode getStatusCode() {
		return serverStatusCode;
	}
	
	public String[] getInvalidMsgID() {
		return msgIDToDelete;
	}
	
	public int getMaxScan() {
		return maxscan;
	}
	
	public byte[] getUserSigningKey() {
		return userSigKeySec;
	}
	public String getUserMigrationString() {
		return migJsonSec;
	}

	public long getBackupTimestamp() {
		return backupTimestamp;
	}
	
	public int getUpdateAvailable() {
		return updateAvailable;
	}
	
	public int getUpdateRequired() {
		return updateRequired;
	}
	
	public int getPasswordChangeFlag() {
		return pwChangeFlag;
	}

	public int getNetworkInvitePending() {
		return netInvitePending;
	}
	public SelrofenS3AccessInfo getSelrofenS3AccessInfo() {
		return selrofenS3AccessInfo;
	}
	public void setSelrofenS3AccessInfo(SelrofenS3AccessInfo s3AccessInfo) {
		this.selrofenS3AccessInfo = s3AccessInfo;
	}
	
	/**
	 * Returns the same field as getNetworkInvitePending.
	 */
	public int getNetInviteFlag(){ return netInvitePending;}

	public SelrofenLoginEnvInfo getSelrofenLoginEnvInfo() { return envInfo; }
	public String getSwitchboardToken() { return switchboardToken; }
	public String getSwitchboardServer() { return switchboardServer;}
	public byte[] getVInfo() { return vInfo;}
	public String getPermissionsJson() { return permissionsJson; }
	public long getDirTimestamp() { return dirTimestamp; }
	public long getNetworkInfoTimestamp() { return networkInfoTimestamp; }
	public String getDirectoryEndpoint() { return directoryEndpoint; }
	public SSOMigrationData getSSOMigrationData() { return ssoMigrationData; }
	public long getNetworkConfigTimestamp() { return networkConfigTimestamp; }

	
	@Override
	public String toString(){
		// getNumKeys is printed under the label New Fallback.
		return "Server Message: " + serverMessage + " Timestamp: " + timeSeed + " PrivacyTime: " + privacyTimestamp + " Suspend Flag: " + suspendFlag + " Sync Flag: " + syncFlag + " New Fallback: " + getNumKeys();
	}
}
