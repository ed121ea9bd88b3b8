/*
 * Pairs a decoded payload with the key bytes used for it, exposed read-only through two getters.
 */
package com.lanbetro.selrofen;

public class SelrofenContextDecode {
	private SelrofenPayload payload = null;
	private byte[] payloadKey  = null;
	
	public SelrofenContextDecode(SelrofenPayload payload, byte[] payloadKey) {
		this.payload = payload;
		this.payloadKey = payloadKey;
	}

	public SelrofenPayload getPayload() {
		return this.payload;
	}
	
	public byte[] getPayloadKey() {
		return this.payloadKey;
	}
}
