package com.dortaren.authenticationserver;

/**
 * Where the Authentication Server is installed: the directory it is started from.
 */
public class SystemVariables {
	
	private static SystemVariables instance = null;
	
	public static SystemVariables getInstance() {
		if (instance == null) {
			instance = new SystemVariables();
		}
		return instance;
	}
	
	public String getInstallDir() {
		return System.getProperty("user.dir");
	}
	
}
