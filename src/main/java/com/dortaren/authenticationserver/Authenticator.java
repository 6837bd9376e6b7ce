/*
 * Logs a user into a domain through the JAAS login configuration "NTLoginModule", or
 * "KerberoseLoginModule" for the Kerberos path, and returns the authenticated Subject, or null on
 * any failure. authenticate(HTTPRequest) picks either the configured server domain or the domain
 * parsed from the request, then delegates to the three-argument overload, which also copies the
 * SID principal into that request.
 */
package com.dortaren.authenticationserver;

import com.dortaren.ntLogin.TypedPrincipal;

import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class Authenticator {
	
	/**
	 * Set only by authenticate(HTTPRequest); while it is null, a direct call to the three-argument
	 * overload returns the Subject without recording any SID.
	 */
	private HTTPRequest req = null;
	
	public Authenticator() {
        
	}
	
   public Subject authenticate(HTTPRequest req) {
   	  Subject rval = null;
   	  this.req = req;
   	  if (ServerParameters.getInstance().useDomain()) {
   	  	rval = authenticate(ServerParameters.getInstance().getAuthenticationDomain(),req.getUserID(),req.getPassword());
   	  }else{
   	  	rval = authenticate(req.getDomain(),req.getUserID(),req.getPassword());
   	  }
      return rval;
   	 
   }
   
    public Subject authenticate(String domain, String userID, String password) {
    	Subject rval = null;
    	// An empty user ID skips the login and yields null.
    	if (userID.equals("")) {
    		rval = null;
    	} else {
    		
    		LoginContext lc = null;
    		try {
    			// The callback handler supplies the user, password and domain to the login module,
    			// and login() throws when the credentials are rejected.
    			lc = new LoginContext("NTLoginModule", new NTCallbackHandler(userID, password,domain));
    			lc.login();
    			System.out.println(userID + " successfuly logged into " + domain + " domain.");
			Log.getInstance().logLow(userID + " successfuly logged into " + domain + " domain.");
    			if (req != null) {
    				Iterator it = lc.getSubject().getPrincipals().iterator();
    				while (it.hasNext()) {
    					// Every principal is cast, so a principal of another class throws
    					// ClassCastException, which the generic handler below logs, and the method
    					// returns null.
    					TypedPrincipal p = (TypedPrincipal)it.next();
    					// type 1 carries the user's SID
    					if (p.getType() == 1) {
    						req.setSID(p.getName());
    					}
    				}
    			}
    			rval = lc.getSubject();
    		} catch (FailedLoginException e) {
			Log.getInstance().logHigh("Login failed for " + userID + ", domain " + domain + ". " + e.getMessage());
    			System.out.println("Login Failed");
    		} catch (Exception e) {
    			Log.getInstance().logHigh(req,"Login Failed for " + userID + ", domain " + domain + "."  + e.getMessage());
    			System.out.println("Login Failed for " + userID + ", domain " + domain + "."  + e.getMessage());
    			e.printStackTrace();
    		}
    		
    	} 
    	
    	return rval;
    }
    
    /* Authenticates using Kerberos */
       public Subject kerberoseAuthenticate(String domain, String userID, String password) {
       	LoginContext lc = null;
       	
       	// Example: domain " CORP " with user "jdoe" becomes "CORP\jdoe"; a null or blank domain
       	// leaves the user ID unchanged.
       	if (domain != null) {
       		domain = domain.trim();
       		if (domain.length() > 0) {
       			// format name to domain\samAccount
       			userID = domain+"\\"+userID;
       		}
       	}
       	try {
              // The handler gets an empty domain because the domain is already part of the user
              // ID.
              lc = new LoginContext("KerberoseLoginModule", new NTCallbackHandler(userID, password,""));
              lc.login();
       	} catch (LoginException le) {
       		le.printStackTrace();
       		return null;
       	}
       	return lc.getSubject();
      }
    
}
