package com.dortaren.ntLogin;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal of an NT logon. Type 1 carries the user's SID.
 */
public class TypedPrincipal implements Principal, Serializable {
	
	private String name;
	private int type;
	
	public TypedPrincipal(String name, int type) {
		this.name = name;
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public int getType() {
		return type;
	}
	
}
