/*
 * Exercises LDAPClient.getEmail against the in-memory directory that TestServer starts. Settings
 * are changed through TestServer.set, and LDAPClient's static serverType field through reflection.
 * After each test both are put back, so one test's changes do not reach the next.
 */
package com.dortaren.authenticationserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class LDAPClientTest {
	
	static final String JSMITH_SID = "S-1-5-21-1004336348-1177238915-682003330-1001";
	
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}
	
	@After
	public void reset() throws Exception {
		// serverType is static and outlives any one LDAPClient, so it must be cleared along with
		// the settings.
		serverType(0);
		TestServer.reset();
	}
	
	/** LDAPClient's static server kind: 0 unknown, 1 Exchange 5.5, 2 other. */
	static void serverType(int type) throws Exception {
		Field field = LDAPClient.class.getDeclaredField("serverType");
		field.setAccessible(true);
		field.setInt(null, type);
	}
	
	/**
	 * The SID is set by hand, as authenticate does on success, so these tests need no NT logon.
	 */
	static String email(String userPassword, String sid) {
		HTTPRequest req = HTTPRequestTest.request(userPassword);
		req.setSID(sid);
		return new LDAPClient(req).getEmail();
	}
	
	@Test
	public void bindsByEveryLogonMethod() throws Exception {
		TestServer.set("ldapLogonMethod", 0);
		assertEquals("jsmith@example.com", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		TestServer.set("ldapLogonMethod", 2);
		assertEquals("jsmith@example.com", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		TestServer.set("ldapLogonMethod", 1);
		// Logon method 1 binds over SSL, so the port moves to the directory's ldaps listener.
		TestServer.set("ldapServerPort", TestServer.directory.getListenPort("ldaps"));
		assertEquals("jsmith@example.com", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		TestServer.set("ldapServer", "localhost:" + TestServer.directory.getListenPort("ldap"));
		// With -999 the port comes from the host:port form of ldapServer instead of from
		// ldapServerPort.
		TestServer.set("ldapServerPort", -999);
		TestServer.set("ldapLogonMethod", 2);
		assertEquals("jsmith@example.com", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
	}
	
	@Test
	public void retriesAsExchange55OnlyBeforeAnyBindSucceeded() throws Exception {
		serverType(0);
		TestServer.set("ldapUserName", "o=exchange,dc=example,dc=com");
		// With serverType 0 a failed bind may be retried in another form; this bind succeeds, and
		// the kind it settles on is kept for later calls.
		assertEquals("jsmith@example.com", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		// kept: the next bind goes straight to the "cn=" form
		TestServer.set("ldapUserName", "cn=ldapbind,dc=example,dc=com");
		assertEquals("", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		TestServer.set("ldapUserName", "o=exchange,dc=example,dc=com");
		assertEquals("jsmith@example.com", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		serverType(2);
		// With serverType 2 no retry is made, so the bind name that worked before now yields no
		// e-mail.
		assertEquals("", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
	}
	
	@Test
	public void matchesBySidUserOrDomainUserWithTheValueEscaped() throws Exception {
		assertEquals("jsmith@example.com", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		// The wildcard must reach the filter escaped, so it matches no entry instead of every SID
		// ending in -1001.
		assertEquals("", email("EXAMPLE\\jsmith:secret1", "*-1001"));
		TestServer.set("matchWith", "uid");
		TestServer.set("match", 1);
		assertEquals("mdoe@example.com", email("EXAMPLE\\mdoe:secret2", ""));
		// The user name is escaped the same way, so j* matches nothing.
		assertEquals("", email("EXAMPLE\\j*:x", ""));
		TestServer.set("matchWith", "sAMAccountName");
		TestServer.set("match", 2);
		assertEquals("mdoe@example.com", email("EXAMPLE\\mdoe:secret2", ""));
	}
	
	@Test
	public void answersEmptyAndTheServer401WhenNoEmailIsFound() throws Exception {
		String refused = "HTTP/1.1 401 Unauthorized";
		assertEquals("", email("EXAMPLE\\nomail:secret3", "S-1-5-21-1004336348-1177238915-682003330-1003"));
		assertTrue(TestServer.login("EXAMPLE\\nomail:secret3").startsWith(refused));
		assertEquals("", email("EXAMPLE\\jsmith:secret1", "S-1-5-21-0"));
		TestServer.set("ldapPassword", "wrong");
		assertEquals("", email("EXAMPLE\\jsmith:secret1", JSMITH_SID));
		assertTrue(TestServer.login("EXAMPLE\\jsmith:secret1").startsWith(refused));
	}
	
}
