/*
 * Answers a login module's callbacks with the credentials given to the constructor: a NameCallback
 * gets the user ID, a PasswordCallback gets the password as a char array, and a TextInputCallback
 * gets the domain. Callbacks are filled in array order, so if an unknown kind appears, the ones
 * before it are already set when the exception leaves.
 */
package com.dortaren.authenticationserver;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands a login module the user ID, the password and, through a TextInputCallback, the domain.
 */
public class NTCallbackHandler implements CallbackHandler {
	
	private String userID;
	private String password;
	private String domain;
	
	public NTCallbackHandler(String userID, String password, String domain) {
		this.userID = userID;
		this.password = password;
		this.domain = domain;
	}
	
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback)callbacks[i]).setName(userID);
			} else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback)callbacks[i]).setPassword(password.toCharArray());
			} else if (callbacks[i] instanceof TextInputCallback) {
				((TextInputCallback)callbacks[i]).setText(domain);
			} else {
				// The exception carries the callback that could not be answered, so the login
				// module can tell which request failed.
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
	
}
