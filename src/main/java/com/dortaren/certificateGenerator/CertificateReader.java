/*
 * Loads a JKS key store once, in the constructor, and copies the subject name parts and the
 * validity of the certificate under the alias into fields that the getters return. Any exception
 * while loading or reading, such as a missing file or a wrong password, leaves every field at its
 * default, and so does an alias with no certificate.
 */
package com.dortaren.certificateGenerator;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import sun.security.x509.X500Name;

/**
 * Reads the subject and validity of the certificate under an alias. With no key store or no such
 * certificate the fields are "" and the validity 0.
 */
public class CertificateReader {

	private String cn       = "";
	private String ou       = "";
	private String org      = "";
	private String locality = "";
	private String state    = "";
	private String country  = "";
	private int    validity = 0;

	public CertificateReader( String keyStoreFile, String password, String alias )
	{
		try
		{
			FileInputStream fis = new FileInputStream( keyStoreFile );
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(fis, password.toCharArray());
			fis.close();

			X509Certificate cert = (X509Certificate)keyStore.getCertificate( alias );
			if( cert != null )
			{
				X500Name subject = new X500Name( cert.getSubjectX500Principal().getName() );
				cn       = valueOf( subject.getCommonName() );
				ou       = valueOf( subject.getOrganizationalUnit() );
				org      = valueOf( subject.getOrganization() );
				locality = valueOf( subject.getLocality() );
				state    = valueOf( subject.getState() );
				country  = valueOf( subject.getCountry() );
				// Whole days between notBefore and notAfter, rounded to years. Example: a
				// certificate from CertificateGenerator with validity 3 spans 1095 days, and 1095
				// / 365f = 3.0 rounds to 3.
				long days = (cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / (24L * 60L * 60L * 1000L);
				validity = Math.round( days / 365f );
			}
		}
		catch( Exception e )
		{
			// no key store yet: the fields stay empty
		}
	}

	private static String valueOf( String value )
	{
		// A null becomes the empty string, matching the fields' defaults.
		return value == null ? "" : value;
	}

	public String getCN()       { return cn; }
	public String getOU()       { return ou; }
	public String getOrg()      { return org; }
	public String getLocality() { return locality; }
	public String getState()    { return state; }
	public String getCountry()  { return country; }
	public int    getValidity() { return validity; }
}
