/*
 * Runs a second AuthenticationServer in its own thread on a fresh free port, which login then
 * reads from the settings. A logoff event must leave it answering, and a service stop must close
 * its socket so that run returns within five seconds.
 */
package com.dortaren.authenticationserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SCMEventTest {
	
	@Test
	public void aLogoffLeavesTheServerRunningAndAStopEndsIt() throws Exception {
		TestServer.start();
		int port = TestServer.freePort();
		TestServer.set("serverPort", port);
		final AuthenticationServer server = new AuthenticationServer();
		Thread running = new Thread() {
			public void run() {
				server.run();
			}
		};
		running.start();
		server.handleSCMEvent(new SCMEvent(SCMEvent.JS_LOGOFF));
		assertTrue(TestServer.login("EXAMPLE\\jsmith:secret1").startsWith("HTTP/1.1 200 OK"));
		server.handleSCMEvent(new SCMEvent(SCMEvent.JS_SERVICE_STOPPED));
		running.join(5000);
		assertFalse(running.isAlive());
		TestServer.reset();
	}
	
}
