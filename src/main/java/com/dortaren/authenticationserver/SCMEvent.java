/*
 * Holds an integer event id; the JS_ constants are id values, but the constructor accepts any int.
 */
package com.dortaren.authenticationserver;

public class SCMEvent {
	public static final int JS_SERVICE_STOPPED = 1;
	public static final int JS_SHUTDOWN        = 2;
	public static final int JS_CLOSE           = 3;
	public static final int JS_LOGOFF          = 4;
	
	private int id;
	
	public SCMEvent(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
}
