/*
 * End-to-end tests against the server that TestServer starts once per JVM. A valid Basic login
 * must come back as 200 with the user's e-mail in an XML body. A wrong password, and a request
 * with no Authorization header, must each get exactly the 401 answer with a Basic challenge.
 */
package com.dortaren.authenticationserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AuthenticationServerTest {
	
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}
	
	@Test
	public void answersALoginWithTheUsersEmail() throws Exception {
		String answer = TestServer.login("EXAMPLE\\jsmith:secret1");
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\n"));
		assertTrue(answer, answer.endsWith("\n\n<?xml version='1.0'?>\n<xml>\n<email>jsmith@example.com</email>\n</xml>"));
	}
	
	@Test
	public void refusesAWrongPasswordAndAMissingAuthorization() throws Exception {
		String refused = "HTTP/1.1 401 Unauthorized\nWWW-Authenticate: Basic realm=\"localhost\"\n";
		assertEquals(refused, TestServer.login("EXAMPLE\\jsmith:wrong"));
		assertEquals(refused, TestServer.send(TestServer.serverPort, ""));
	}
	
}
