/*
 * Immutable record of one account identifier, its kind and whether it is confirmed.
 * SelrofenDeviceMan filters lists of these by the confirmed flag.
 */
package com.lanbetro.selrofen;

public class SelrofenIDConnection {
	
	private SelrofenIDConnectionType type;
	private String connectionValue;
	private boolean confirmed;

	/**
	 * Type 1 maps to email, and every other int maps to phone, including 2 and unknown values such
	 * as 0. The type is therefore never null.
	 */
	public SelrofenIDConnection(int type, String value, boolean confirmed) {
		this.connectionValue = value;
		if( type == 1) {
			this.type = SelrofenIDConnectionType.SELROFEN_IDC_EMAIL;
		} else { 
			this.type = SelrofenIDConnectionType.SELROFEN_IDC_PHONE;
		}
		this.confirmed = confirmed;
	}
	
	public SelrofenIDConnectionType getType() {
		return type;
	}
	
	public String getValue() {
		return connectionValue;
	}
	
	public boolean isConfirmed(){
		return confirmed;
	}
	
	@Override
	public String toString(){
		return " Connection: " + connectionValue + " Type: " + type.getValue() + " Confirmed: " + confirmed;
	}
	
}
