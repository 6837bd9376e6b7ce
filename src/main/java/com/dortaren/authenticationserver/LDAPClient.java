package com.dortaren.authenticationserver;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPClient {
	/**
	 * The JNDI LDAP context factory class that ships with the JDK.
	 */
	private final static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
	
	
	private String sid;
	private String domainUserName;
	private String userName;
	private HTTPRequest req;
	
	private static final int UNKNOWN_SERVER        = 0;
	private static final int EXCHANGE55_SERVER = 1;
	private static final int NOT_EXCHANGE55_SERVER = 2;   
	
	/**
	 * This field is static, so the server kind found by one lookup is shared by every later
	 * instance. It is UNKNOWN_SERVER until the first successful bind, then EXCHANGE55_SERVER
	 * (principal sent as "cn=" + name) or NOT_EXCHANGE55_SERVER. Nothing in this class sets it back
	 * to UNKNOWN_SERVER.
	 */
	private static int serverType = UNKNOWN_SERVER;
	
	/**
	 * The request must already hold a SID; trimming a null SID throws NullPointerException.
	 */
	public LDAPClient(HTTPRequest req) {
		this.sid = req.getSID().trim();
		this.domainUserName = req.getDomainUserID();
		this.userName = req.getUserID();
		this.req = req;
	}
	
	private DirContext bindToLDAP() {
    		DirContext ctx = null;
    		ServerParameters serverParameters = ServerParameters.getInstance();
    		
    		Hashtable env = new Hashtable(5, 0.75f);
                env.put(Context.INITIAL_CONTEXT_FACTORY, INITCTX);
                String ldapServer = "ldap://" + serverParameters.getLDAPServer();
		// A configured port of -999 leaves the port out of the URL, so the provider's default
		// applies.
		if (serverParameters.getLDAPServerPort() != -999) {
			ldapServer += ":" + serverParameters.getLDAPServerPort();
		}
    		env.put(Context.PROVIDER_URL, ldapServer);
		try {
			// 0 binds anonymously, 1 uses simple authentication over SSL, and 2 uses simple
			// authentication without SSL. Any other value adds no security settings.
			switch (serverParameters.getLDAPLogonMethod()) {
				case 0:
					env.put(Context.SECURITY_AUTHENTICATION, "none");
					Log.getInstance().logLow("Attempting Anonymous Logon....");
					break;
				case 1:
					if (serverType == EXCHANGE55_SERVER) {
						env.put(Context.SECURITY_PRINCIPAL, "cn=" + serverParameters.getLDAPUserName());
					} else {
						env.put(Context.SECURITY_PRINCIPAL, serverParameters.getLDAPUserName());
					}
					env.put(Context.SECURITY_CREDENTIALS, serverParameters.getLDAPPassword());
					env.put(Context.SECURITY_PROTOCOL, "ssl");
                			env.put(Context.SECURITY_AUTHENTICATION, "simple");
					Log.getInstance().logLow("Attempting SSL Logon...");
					break;
				case 2:
					if (serverType == EXCHANGE55_SERVER) {
						env.put(Context.SECURITY_PRINCIPAL, "cn=" + serverParameters.getLDAPUserName());
					} else {
						env.put(Context.SECURITY_PRINCIPAL, serverParameters.getLDAPUserName());
					}
					env.put(Context.SECURITY_CREDENTIALS, serverParameters.getLDAPPassword());
                			env.put(Context.SECURITY_AUTHENTICATION, "simple");
					Log.getInstance().logLow("Attempting Simple Logon...");
					break;
			}
			// The bind happens in this constructor call, so bad credentials throw here.
			ctx = new InitialDirContext(env);
			if (serverType == EXCHANGE55_SERVER) {
				Log.getInstance().logLow("Successfully Logged on to the Exchange 5.5 LDAP Server");
			} else {
				Log.getInstance().logLow("Successfully Logged on to the LDAP Server");
				// The plain principal worked, so later binds skip the "cn=" retry.
				serverType = NOT_EXCHANGE55_SERVER;
			}
			return ctx;
		} catch (AuthenticationException e) {
			// If not previously connected to an Exchange55 server, 
			// try seeing if the server is an Exchange55 Server
			if (serverType == UNKNOWN_SERVER) {
				try {
					if (ctx != null) {
						ctx.close();
					}
				} catch (NamingException namingException) {
					Log.getInstance().logHigh("Unable to close Context. " + namingException.getMessage());
				}
				
				// Retry with an Exchange 5.5 style principal
				Log.getInstance().logLow("Checking to see if the LDAP Server is Exchange 5.5....");
				// Only the principal changes; the URL, credentials and logon method put above are
				// reused.
				env.put(Context.SECURITY_PRINCIPAL, "cn=" + serverParameters.getLDAPUserName());
                		
				try {
					ctx = new InitialDirContext(env);
					Log.getInstance().logLow("Successfully Logged on to the Exchange 5.5 LDAP Server.");
					// Every later bind in this process now uses the "cn=" form from the start.
					serverType = EXCHANGE55_SERVER;
					return ctx;
				} catch (NamingException ex) {
                			Log.getInstance().logHigh("Invalid LDAP UserID/Password provided.  Please correct LDAP Configuration.  " + ex.getMessage());
					System.out.println("Invalid LDAP UserID/Password provided.  Please correct LDAP Configuration.  " + ex.getMessage());
					return null;
				} 
			} else {
                		Log.getInstance().logHigh("Invalid LDAP UserID/Password provided.  Please correct LDAP Configuration.  " + e.getMessage());
				System.out.println("Invalid LDAP UserID/Password provided.  Please correct LDAP Configuration.  " + e.getMessage());
				return null;
			}
		} catch (NamingException e) {
                	// Errors other than authentication errors, such as an unreachable host, end
                	// with null and no retry.
                	Log.getInstance().logHigh("Unable to connect to LDAP Server.  " + e.getMessage());
			e.printStackTrace();
			System.out.println("Unable to connect to LDAP Server.  " +e.getMessage());
			System.out.println(e.getExplanation());
		}
		return null;
	}
	
	public String getEmail() {
             String rval = null;
             String searchFilter = getSearchFilter();
             Log.getInstance().logLow("Search Filter: " + searchFilter);
             
             ServerParameters serverParameters = ServerParameters.getInstance();
             
             // A null context means the bind failed, and the method falls through to return an
             // empty string.
             DirContext ctx = bindToLDAP();
             if (ctx != null) {
				try {
					SearchControls constraints = new SearchControls();
					constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
					// The search covers the root entry and everything beneath it.
					NamingEnumeration results = ctx.search(serverParameters.getSearchRoot(), searchFilter, constraints);
					// Each match overwrites rval, so when several entries match, the last one read
					// decides the result.
					while (results != null && results.hasMore()) {
						SearchResult si = (SearchResult)results.next();
						System.out.println("name: " + si.getName());
						
						Attributes attrs = si.getAttributes();
						if (attrs == null)
						{
							System.out.println("No attributes");
						}
						else
						{
							Attribute email = attrs.get(serverParameters.getEmail());
                                                        if (email == null) {
                                                        	Log.getInstance().logHigh("Attribute " + serverParameters.getEmail() + " does not exist in LDAP Server" );
                                                                // An empty string, unlike null, keeps the no-results
                                                                // warnings below from firing.
                                                                rval = "";
			                        } else {
                                                        rval = (String)email.get();
                                                }
						}
					}
				} catch (AuthenticationException e) {
		                        Log.getInstance().logHigh("Invalid LDAP UserID/Password provided.  Please correct LDAP Configuration" + e.getMessage());
                	                System.out.println("Invalid LDAP UserID/Password provided.  Please correct LDAP Configuration" + e.getMessage());
					return "";
				} catch (NamingException e) {
					Log.getInstance().logHigh("Unable to connect to LDAP server.  " + e.getMessage());
					Log.getInstance().logHigh(e.getExplanation());
					System.out.println("Unable to connect to LDAP server.  " + e.getMessage());
					return "";
		                } finally {
					try {
						if (ctx != null) {
							ctx.close();
						}
					} catch (Exception e) {
						Log.getInstance().logHigh("unable to close context. " + e.getMessage());
					}
				}

                                // Null here means the search matched nothing, or the only
                                // attribute value read was null.
                                if (rval == null) {
                                    Log.getInstance().logHigh("LDAP Query returned no results.");
									switch (serverParameters.getLDAPLogonMethod()) {
						    				case 0:
										Log.getInstance().logHigh("Do Anonymous connections have access rights to the LDAP fields?");
										break;
									default:
										Log.getInstance().logHigh("Does the LDAP User have proper access rights to the LDAP fields?");
                						}	
        
									
                                       rval = "";
				} else {
					Log.getInstance().logLow("Following email address sent back to client: " + rval);
				}
				return rval;
		}
		
		return "";
	}
	
	
	/**
	 * Builds the search filter from the configured attribute name and one of the user values.
	 * Example: matchWith "sAMAccountName", match 1 and userName "j*doe" give
	 * "(sAMAccountName=j\2adoe)". Any match value other than 0, 1 or 2 gives an empty value, as in
	 * "(sAMAccountName=)".
	 */
	private String getSearchFilter() {
		/* The search filter is formatted as an LDAP search filter: 
		 * "(field=value)" where field is the matchWith value from ServerParameters
		 * and value is the SID, userName or domainUserName, chosen by the
		 * match value from ServerParameters.
         	 */
		String rval = "(" + ServerParameters.getInstance().getMatchWith() + "=";
		switch (ServerParameters.getInstance().getMatch()) {
		case 0:
			rval += escapeFilterValue(sid);
			break;
		case 1:
			rval += escapeFilterValue(userName);
			break;
		case 2:
			rval += escapeFilterValue(domainUserName);
			break;
		}
		rval += ")";
		
		return rval;
	}
	
	// Escapes the characters that have a special meaning in an LDAP filter value
	private static String escapeFilterValue(String value) {
		// A null value is returned as null, and string concatenation then turns it into the text
		// "null".
		if (value == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each special character becomes a backslash and its two hex digits, so "a(b)" becomes
			// "a\28b\29". The input is read one character at a time, so added backslashes are
			// never escaped again.
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
