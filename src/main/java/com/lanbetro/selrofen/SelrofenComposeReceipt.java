/*
 * Holds what getComposeReceipt produces: the serialized packet to upload, the Base64 ciphered JSON
 * metadata, and the packet key bytes.
 */
package com.lanbetro.selrofen;

public class SelrofenComposeReceipt {
	private byte[] msgBlobForUpload 	= null;
	private String jsonForUpload 		= null;
	private byte[] msgKeyCache 			= null;
	
	public SelrofenComposeReceipt(byte[] msgBlobForUpload, String jsonForUpload, byte[] msgKeyCache) {
		this.msgBlobForUpload = msgBlobForUpload;
		this.jsonForUpload= jsonForUpload;
		this.msgKeyCache = msgKeyCache;
	}
	
	public byte[] getMsgBlobForUpload() {
		return msgBlobForUpload;
	}

	public String getJsonForUpload() {
		return jsonForUpload;
	}
		
	public byte[] getMsgKeyCache() {
		return msgKeyCache;
	}
	
	public String toString() {
		// Reads the blob's length, so a null blob makes this throw.
		return "Message to upload of size: " + this.msgBlobForUpload.length + " Secure Json string: " + this.jsonForUpload;
	}
}
