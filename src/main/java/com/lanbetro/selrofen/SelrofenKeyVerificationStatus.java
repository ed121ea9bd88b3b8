/*
 * Three key verification states with their integer codes, converted in both directions.
 */
package com.lanbetro.selrofen;

public enum SelrofenKeyVerificationStatus {
	KEY_VERIFICATION_NONE (0),
	KEY_VERIFICATION_VERIFIED (1),
	KEY_VERIFICATION_FAILED (2);
	
	private int value;
	 
	private SelrofenKeyVerificationStatus(int val) {
		value = val;
	}
	 
	public int getValue() {
		return value;
	}
	
	/**
	 * Unknown codes such as 3 or -1 fall back to KEY_VERIFICATION_NONE, so the result is never
	 * null.
	 */
	public static SelrofenKeyVerificationStatus statusWithValue(int val){
		switch (val) {
		case 0: return KEY_VERIFICATION_NONE;
		case 1: return KEY_VERIFICATION_VERIFIED;
		case 2: return KEY_VERIFICATION_FAILED;
		default: return KEY_VERIFICATION_NONE;
		}
	}
}
