package com.dortaren.authenticationserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Base64;

import org.junit.Test;

public class HTTPRequestTest {
	
	/**
	 * The header name and scheme are lower case, so the parser must match them regardless of case;
	 * the credentials are the Base64 of the given text.
	 */
	static HTTPRequest request(String userPassword) {
		return new HTTPRequest("GET / HTTP/1.1\r\nauthorization: basic "
			+ Base64.getEncoder().encodeToString(userPassword.getBytes()) + "\r\nHost: localhost\r\n");
	}
	
	@Test
	public void parsesDomainUserAndPassword() {
		HTTPRequest req = request("EXAMPLE\\jsmith:pa:ss");
		assertEquals("EXAMPLE\\jsmith", req.getDomainUserID());
		assertEquals("EXAMPLE", req.getDomain());
		assertEquals("jsmith", req.getUserID());
		// Only the first colon splits user from password, so the password may itself contain
		// colons.
		assertEquals("pa:ss", req.getPassword());
	}
	
	@Test
	public void withoutColonOrDomainTheFieldsStayEmpty() {
		HTTPRequest req = request("EXAMPLE\\jsmith");
		assertEquals("jsmith", req.getUserID());
		assertEquals("", req.getPassword());
		req = request("jsmith:secret1");
		assertEquals("", req.getDomain());
		assertEquals("jsmith", req.getUserID());
		assertEquals("secret1", req.getPassword());
	}
	
	@Test
	public void theForcedDomainOverridesTheTypedOne() {
		try {
			TestServer.set("useDomain", true);
			HTTPRequest req = request("OTHER\\jsmith:secret1");
			assertNotNull(new Authenticator().authenticate(req));
			assertEquals("S-1-5-21-1004336348-1177238915-682003330-1001", req.getSID());
			TestServer.set("useDomain", false);
			// With useDomain off, the typed domain OTHER is used as given and the login fails.
			assertNull(new Authenticator().authenticate(request("OTHER\\jsmith:secret1")));
		} finally {
			// Restoring the setting in finally keeps a failed assertion from leaving the forced
			// domain on for later tests.
			TestServer.set("useDomain", false);
		}
	}
	
}
