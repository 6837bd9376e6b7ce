/*
 * Starts a KDC on a free port by calling, through reflection, the main of a class in the default
 * package. It then checks that kerberoseAuthenticate returns a Subject whose first principal is
 * the user in realm EXAMPLE.COM when the password is right, and null when it is wrong.
 */
package com.dortaren.authenticationserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import org.junit.Test;

public class KerberosTest {
	
	@Test
	public void logsInAgainstTheKdc() throws Exception {
		// the KDC stand-in, from the stubs' default package, as its README command starts it
		Class.forName("KdcStandIn").getMethod("main", String[].class)
			.invoke(null, (Object)new String[] {String.valueOf(TestServer.freePort())});
		Subject subject = new Authenticator().kerberoseAuthenticate("", "jsmith", "secret1");
		assertEquals("jsmith@EXAMPLE.COM", ((KerberosPrincipal)subject.getPrincipals().iterator().next()).getName());
		assertNull(new Authenticator().kerberoseAuthenticate(null, "jsmith", "wrong"));
	}
	
}
