package com.lanbetro.selrofen;

/**
 * Numeric values match the type codes passed to the native calls.
 */
public enum SelrofenIDConnectionType {
	 SELROFEN_IDC_EMAIL (1),
	 SELROFEN_IDC_PHONE (2);
	 
	 private int value;
	 
	 private SelrofenIDConnectionType(int val) {
		 value = val;
	 }
	 
	 public int getValue() {
		 return value;
	 }
	 
	 public static SelrofenIDConnectionType fromValue(int val) {
		 for (SelrofenIDConnectionType type : SelrofenIDConnectionType.values()) {
			 if (type.getValue() == val){
				 return type;
			 }
		 }
		 // Returns null for unknown values, unlike the SelrofenIDConnection constructor, which
		 // defaults to phone.
		 return null;
	 }
}
