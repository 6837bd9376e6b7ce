package com.dortaren.authenticationserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The server's settings, read once from AuthenticationServer.properties in the install directory.
 */
public class ServerParameters {
	
	public static final String SETTINGS_FILE_NAME = "AuthenticationServer.properties";
	
	private static ServerParameters instance = null;
	
	protected Properties settings = new Properties();
	
	protected ServerParameters() {
		File settingsFile = new File(SystemVariables.getInstance().getInstallDir(), SETTINGS_FILE_NAME);
		try {
			FileInputStream in = new FileInputStream(settingsFile);
			settings.load(in);
			in.close();
		} catch (IOException e) {
			Log.getInstance().logHigh("Unable to read " + settingsFile + ". " + e.getMessage());
		}
	}
	
	public static ServerParameters getInstance() {
		if (instance == null) {
			instance = new ServerParameters();
		}
		return instance;
	}
	
	private String get(String name) {
		return settings.getProperty(name, "").trim();
	}
	
	public int getServerPort() {
		return Integer.parseInt(get("serverPort"));
	}
	
	public boolean useDomain() {
		return Boolean.valueOf(get("useDomain")).booleanValue();
	}
	
	public String getAuthenticationDomain() {
		return get("authenticationDomain");
	}
	
	public String getLDAPServer() {
		return get("ldapServer");
	}
	
	/**
	 * -999 when the LDAP URL carries no port.
	 */
	public int getLDAPServerPort() {
		return Integer.parseInt(get("ldapServerPort"));
	}
	
	/**
	 * 0 anonymous, 1 simple over SSL, 2 simple.
	 */
	public int getLDAPLogonMethod() {
		return Integer.parseInt(get("ldapLogonMethod"));
	}
	
	public String getLDAPUserName() {
		return get("ldapUserName");
	}
	
	/**
	 * The stored password is handed through Encryption.decrypt.
	 */
	public String getLDAPPassword() {
		return Encryption.decrypt(get("ldapPassword"));
	}
	
	public String getSearchRoot() {
		return get("searchRoot");
	}
	
	/**
	 * The name of the attribute that holds the e-mail address.
	 */
	public String getEmail() {
		return get("email");
	}
	
	/**
	 * The name of the attribute that getMatch's value is matched with.
	 */
	public String getMatchWith() {
		return get("matchWith");
	}
	
	/**
	 * 0 the user's SID, 1 the user name, 2 domain\\user name.
	 */
	public int getMatch() {
		return Integer.parseInt(get("match"));
	}
	
}
