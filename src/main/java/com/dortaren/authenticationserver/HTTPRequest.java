package com.dortaren.authenticationserver;

import java.util.Base64;

public class HTTPRequest {
	private String request;
	private String userID;
	private String password;
	private String domainUserID;
	private String domain;
	private String sid;
	
	public HTTPRequest(String request) {
		this.request = request;
		parseUserIDPassword();
		parseDomainUserID();
	}
	
	public String getDomain() {
		return domain;
	}
	
	public String getDomainUserID() {
		return domainUserID;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getRequest() {
		return request;
	}
	
	public String getSID() {
		return sid;
	}
	
	public String getUserID() {
		return userID;
	}
	
	/***
	 * If the user sends the user name as Domain\UserName, then the 
	 * parse logic will parse it to Domain and UserName.
	 ***/
	private void parseDomainUserID() {
		// Example: "CORP\jdoe" gives domain "CORP" and userID "jdoe"; "jdoe" alone gives an empty
		// domain.
		int userNameIndex = domainUserID.indexOf("\\");
		if (userNameIndex == -1) {
			domain = "";
			userID = domainUserID;
		} else if (userNameIndex == domainUserID.length()+1) {
			domain = domainUserID.substring(0,userNameIndex);
			userID = "";
		} else {
			domain = domainUserID.substring(0,userNameIndex);
			userID = domainUserID.substring(userNameIndex+1);
		}
	}
	
	private void parseUserIDPassword() {
		// format is DomainName\UserName
		userID  = "";
		password = "";
		domainUserID = "";
		String userIDPassword = "";
		// The header name is matched against the uppercased request, so any letter case matches,
		// but the value must follow exactly one space.
		String searchValue = "AUTHORIZATION: BASIC ";
		String upperRequest = request.toUpperCase();
		
		int startOfEncodedIDPassword = upperRequest.indexOf(searchValue);
		if (startOfEncodedIDPassword >= 0) {
			userIDPassword = request.substring(startOfEncodedIDPassword+searchValue.length());
			// Only a header that ends in a newline is decoded; otherwise every credential stays
			// empty.
			int endOfEncodedIDPassword = userIDPassword.indexOf("\n");
			if (endOfEncodedIDPassword >= 0) {
				userIDPassword = userIDPassword.substring(0,endOfEncodedIDPassword);
				try {
					// The MIME decoder skips characters outside the Base64 alphabet, so a trailing
					// carriage return does not break decoding. The bytes are read in the platform
					// charset.
					userIDPassword = new String (Base64.getMimeDecoder().decode(userIDPassword));
					// NTUSER:NTPASSWORD
					if ((userIDPassword != null) && (userIDPassword.length() >= 0)) {
						// Only the first colon splits the text, so "CORP\jdoe:pa:ss" gives the
						// password "pa:ss".
						int separatorIndex = userIDPassword.indexOf(":");
						if (separatorIndex < 0) {
							domainUserID = userIDPassword;
							password = "";
						} else {
							domainUserID = userIDPassword.substring(0,separatorIndex);
							if (separatorIndex == userIDPassword.length()-1) {
								password = "";
							} else {
								password = userIDPassword.substring(separatorIndex+1);
							}
						} 
					}
				} catch (Exception e) {
					// The request logging overload masks the Authorization header before it writes
					// the request.
					Log.getInstance().logHigh(this,"Unable to parse userid/password. " + e.getMessage());
				}
			}
		} else {
			userID = "";
			password = "";
		}

			
		
	}

	public void setSID(String sid) {
		this.sid = sid;
	}
}
