/*
 * Checks Log through the files it writes in the install directory. The tests cover which messages
 * each level lets through, that a request's Authorization value is masked, and that an expired log
 * rolls Log.1 to Log.2 and Log.2 to Log.3.
 */
package com.dortaren.authenticationserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

public class LogTest {
	
	static String read(String name) throws Exception {
		File file = new File(SystemVariables.getInstance().getInstallDir(), name);
		// A missing file reads as empty, so a check that text is absent passes when nothing was
		// written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}
	
	@Test
	public void writesByLevel() throws Exception {
		Log log = Log.getInstance();
		log.setLogHigh();
		log.logLow("low while high");
		log.logHigh("high while high");
		log.setLogOff();
		log.logHigh("high while off");
		log.setLogLow();
		log.logLow("low while low");
		String written = read("Log.1");
		assertFalse(written.contains("low while high"));
		assertTrue(written.contains("high while high"));
		assertFalse(written.contains("high while off"));
		assertTrue(written.contains("low while low"));
	}
	
	@Test
	public void masksTheAuthorization() throws Exception {
		Log.getInstance().logHigh(new HTTPRequest("GET / HTTP/1.1\r\nAuthorization: Basic c2VjcmV0\r\n"), "masked request");
		String written = read("Log.1");
		assertTrue(written.contains("GET / HTTP/1.1\r\nAuthorization: *****\r\n\n"));
		assertFalse(written.contains("c2VjcmV0"));
	}
	
	@Test
	public void rollsOverToLog2AndLog3() throws Exception {
		Log log = Log.getInstance();
		log.logHigh("first day");
		// An expiration date at the epoch makes the next write treat the log as expired and roll
		// the files first.
		Log.logExpirationDate = new Date(0);
		log.logHigh("second day");
		assertTrue(read("Log.2").contains("first day"));
		assertFalse(read("Log.1").contains("first day"));
		Log.logExpirationDate = new Date(0);
		log.logHigh("third day");
		assertTrue(read("Log.3").contains("first day"));
		assertTrue(read("Log.2").contains("second day"));
		assertTrue(read("Log.1").contains("third day"));
	}
	
}
