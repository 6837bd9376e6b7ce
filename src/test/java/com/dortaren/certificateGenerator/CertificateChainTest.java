/*
 * Tests the certificate chain in a fresh temporary directory. A self-signed CA is written to
 * .keycert, a server key is generated into .keystore, and SignCertificate stores a version of it
 * signed by the CA. The result is read back through CertificateReader and the KeyStore API, then
 * validated with PKIX against the CA as trust anchor.
 */
package com.dortaren.certificateGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.junit.Test;

public class CertificateChainTest {
	
	static KeyStore load(String path, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		FileInputStream fis = new FileInputStream(path);
		keyStore.load(fis, password.toCharArray());
		fis.close();
		return keyStore;
	}
	
	static File installWithCA() throws Exception {
		// createTempFile reserves a unique name; deleting that file and making a directory with
		// the same name gives a fresh install directory.
		File dir = File.createTempFile("install", "");
		dir.delete();
		dir.mkdir();
		new CertificateGenerator(new File(dir, ".keycert").getPath(), "cachangeme", "CA", "cachangeme")
			.generateCertificate("Example CA", "CA", "Example", "Town", "State", "US", 10);
		return dir;
	}
	
	@Test
	public void generatesAndHasTheCASignTheServersCertificate() throws Exception {
		File dir = installWithCA();
		String keycert  = new File(dir, ".keycert").getPath();
		String keystore = new File(dir, ".keystore").getPath();
		
		// the chain that the Generate button runs
		new CertificateGenerator(keystore, "changeme", "mykeyunsigned", "changeme")
			.generateCertificate("localhost", "Security", "Example Inc", "Town", "State", "DE", 3);
		// The unsigned entry is signed by the CA and stored under mykey with a three-year
		// validity.
		new SignCertificate().signCertificate(keycert, "cachangeme", keystore, "CA", "mykeyunsigned", "mykey", 3, "changeme", "changeme");
		CertificateReader reader = new CertificateReader(keystore, "changeme", "mykey");
		
		assertEquals("localhost", reader.getCN());
		assertEquals("Security", reader.getOU());
		assertEquals("Example Inc", reader.getOrg());
		assertEquals("Town", reader.getLocality());
		assertEquals("State", reader.getState());
		assertEquals("DE", reader.getCountry());
		assertEquals(3, reader.getValidity());
		KeyStore keyStore = load(keystore, "changeme");
		// The unsigned entry does not survive signing.
		assertFalse(keyStore.containsAlias("mykeyunsigned"));
		X509Certificate ca = (X509Certificate)load(keycert, "cachangeme").getCertificate("CA");
		X509Certificate signed = (X509Certificate)keyStore.getCertificate("mykey");
		assertEquals(ca.getSubjectX500Principal(), signed.getIssuerX500Principal());
		// verify throws, failing the test, unless the signature was made with the CA's key.
		signed.verify(ca.getPublicKey());
		// a validator that trusts the CA accepts the chain: its signature algorithm is not disabled
		PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(ca, null)));
		// With revocation off, validation depends only on the path and its signatures.
		params.setRevocationEnabled(false);
		CertPathValidator.getInstance("PKIX").validate(
			CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(signed)), params);
		
		// A key store path that does not exist leaves the reader's fields empty.
		assertEquals("", new CertificateReader(new File(dir, "none").getPath(), "changeme", "mykey").getCN());
	}
	
	@Test
	public void signingUnderTheUnsignedAliasKeepsTheKey() throws Exception {
		File dir = installWithCA();
		String keystore = new File(dir, ".keystore").getPath();
		new CertificateGenerator(keystore, "changeme", "mykey", "changeme")
			.generateCertificate("localhost", "Security", "Example Inc", "Town", "State", "DE", 3);
		// Here the alias to sign and the alias to write are both mykey.
		new SignCertificate().signCertificate(new File(dir, ".keycert").getPath(), "cachangeme", keystore, "CA", "mykey", "mykey", 3, "changeme", "changeme");
		
		KeyStore keyStore = load(keystore, "changeme");
		// The entry is still a key entry, so the private key stays with the certificate the CA now
		// issued.
		assertTrue(keyStore.isKeyEntry("mykey"));
		assertEquals("CN=Example CA,OU=CA,O=Example,L=Town,ST=State,C=US",
			((X509Certificate)keyStore.getCertificate("mykey")).getIssuerX500Principal().getName());
	}
	
}
