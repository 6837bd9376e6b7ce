package com.dortaren.certificateGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CertificateChainTest {
	
	static KeyStore load(String path, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		FileInputStream fis = new FileInputStream(path);
		keyStore.load(fis, password.toCharArray());
		fis.close();
		return keyStore;
	}
	
	@Test
	public void generatesAndHasTheCASignTheServersCertificate() throws Exception {
		File dir = File.createTempFile("install", "");
		dir.delete();
		dir.mkdir();
		String keycert  = new File(dir, ".keycert").getPath();
		String keystore = new File(dir, ".keystore").getPath();
		new CertificateGenerator(keycert, "cachangeme", "CA", "cachangeme")
			.generateCertificate("Example CA", "CA", "Example", "Town", "State", "US", 10);
		
		// the chain that the Generate button runs
		new CertificateGenerator(keystore, "changeme", "mykeyunsigned", "changeme")
			.generateCertificate("localhost", "Security", "Example Inc", "Town", "State", "DE", 3);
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
		assertFalse(keyStore.containsAlias("mykeyunsigned"));
		X509Certificate ca = (X509Certificate)load(keycert, "cachangeme").getCertificate("CA");
		X509Certificate signed = (X509Certificate)keyStore.getCertificate("mykey");
		assertEquals(ca.getSubjectX500Principal(), signed.getIssuerX500Principal());
		signed.verify(ca.getPublicKey());
		
		assertEquals("", new CertificateReader(new File(dir, "none").getPath(), "changeme", "mykey").getCN());
	}
	
}
