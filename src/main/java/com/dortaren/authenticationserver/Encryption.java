/*
 * Loads the native "encrypt" library at class initialization for native decrypt.
 */
package com.dortaren.authenticationserver;

public class Encryption {
	
	static {
		System.loadLibrary("encrypt");
	}
	
	public static native String decrypt (String value);
	
}
