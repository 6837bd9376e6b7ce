/*
 * Drives GenCertificateDialog's field validation through each failure case. fill sets all seven
 * fields, error asserts rejection and returns the shown message, and the test creates a .keycert
 * file in the working directory, since the fields are rejected while it is absent.
 */
package com.dortaren.certificateGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import org.junit.Test;

/**
 * Runs under a display (Xvfb), in the tests' install directory.
 */
public class GenCertificateDialogTest {
	
	static void fill(GenCertificateDialog dialog, String country, String cn, String validity) {
		dialog.cText.setText(country);
		dialog.cnText.setText(cn);
		dialog.ouText.setText("Security");
		dialog.oText.setText("Example");
		dialog.lText.setText("Town");
		dialog.sText.setText("State");
		dialog.vText.setText(validity);
	}
	
	/**
	 * Asserts rejection before reading errorText, so a case that wrongly passes fails here instead
	 * of comparing a stale message.
	 */
	static String error(GenCertificateDialog dialog) {
		assertFalse(dialog.validateFields());
		return dialog.errorText.getText();
	}
	
	@Test
	public void checksItsFields() throws Exception {
		File keycert = new File(System.getProperty("user.dir"), ".keycert");
		// Deleting first makes the missing-file case hold even if an earlier run left .keycert
		// behind.
		keycert.delete();
		GenCertificateDialog dialog = new GenCertificateDialog();
		fill(dialog, "US", "localhost", "5");
		assertEquals("This program must be executed from the Authentication Server Install Directory", error(dialog));
		try {
			keycert.createNewFile();
			assertTrue(dialog.validateFields());
			fill(dialog, "USA", "localhost", "5");
			assertEquals("Country Code must be exactly 2 characters long!", error(dialog));
			// A single space is rejected as a missing common name.
			fill(dialog, "US", " ", "5");
			assertEquals("Common Name must be provided!", error(dialog));
			// 0 and 11 probe both ends just outside the 1 to 10 range.
			fill(dialog, "US", "localhost", "0");
			assertEquals("Valid Years must be an integer between 1 and 10", error(dialog));
			fill(dialog, "US", "localhost", "11");
			assertEquals("Valid Years must be an integer between 1 and 10", error(dialog));
			assertEquals(Color.red, dialog.errorText.getForeground());
		} finally {
			// Runs even after a failed assertion, so later runs start without .keycert.
			keycert.delete();
			dialog.dispose();
		}
	}
	
}
