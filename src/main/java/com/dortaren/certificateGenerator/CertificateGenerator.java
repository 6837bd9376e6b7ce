/*
 * Creates a 2048-bit RSA key pair and wraps its public key in a version 3 X.509 certificate whose
 * subject and issuer are the same name. The certificate is signed with the pair's own private key
 * using SHA-256 with RSA. The private key and that one-certificate chain are written into a JKS
 * key store under the alias. An existing store file is loaded and rewritten with the entry added;
 * a missing one is created. Any failure becomes a GenCertificateException carrying the cause's
 * message.
 */
package com.dortaren.certificateGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Makes an RSA key pair and a self-signed certificate, and stores them under an alias in a key
 * store, which is created when it does not exist yet.
 */
public class CertificateGenerator {

	private static final String SIG_ALG_NAME = "SHA256WithRSA";

	private String keyStorePath;
	private String keyStorePassword;
	private String alias;
	private String certPassword;

	public CertificateGenerator( String keyStorePath, String keyStorePassword, String alias, String certPassword )
	{
		this.keyStorePath     = keyStorePath;
		this.keyStorePassword = keyStorePassword;
		this.alias            = alias;
		this.certPassword     = certPassword;
	}

	public void generateCertificate( String cn, String ou, String org, String locality,
	                                 String state, String country, int validity ) throws GenCertificateException
	{
		try
		{
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(2048);
			KeyPair keyPair = keyGen.generateKeyPair();

			X500Name owner = new X500Name( cn, ou, org, locality, state, country );
			Date firstDate = new Date();
			// Validity is counted in years of 365 days, and the long casts keep the product from
			// overflowing int. Example: validity 3 gives 3 * 365 * 86,400,000 = 94,608,000,000 ms
			// after now.
			Date lastDate  = new Date(firstDate.getTime() + (long)validity * 365L * 24L * 60L * 60L * 1000L);

			X509CertInfo info = new X509CertInfo();
			info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
			// The serial is the creation time in whole seconds, so two certificates made within
			// the same second share a serial.
			info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(BigInteger.valueOf(firstDate.getTime()/1000)));
			info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get(SIG_ALG_NAME)));
			info.set(X509CertInfo.SUBJECT, owner);
			info.set(X509CertInfo.ISSUER, owner);
			info.set(X509CertInfo.KEY, new CertificateX509Key(keyPair.getPublic()));
			info.set(X509CertInfo.VALIDITY, new CertificateValidity(firstDate, lastDate));
			X509CertImpl cert = new X509CertImpl(info);
			cert.sign(keyPair.getPrivate(), SIG_ALG_NAME);

			KeyStore keyStore = KeyStore.getInstance("JKS");
			if( new File( keyStorePath ).exists() )
			{
				FileInputStream fis = new FileInputStream( keyStorePath );
				keyStore.load(fis, keyStorePassword.toCharArray());
				fis.close();
			}
			else
			{
				// Loading with null initialises an empty store, which a KeyStore needs before
				// entries can be set.
				keyStore.load(null, null);
			}
			// An entry already under this alias is replaced.
			keyStore.setKeyEntry( alias, keyPair.getPrivate(), certPassword.toCharArray(), new Certificate[] {cert} );

			FileOutputStream fos = new FileOutputStream( keyStorePath );
			keyStore.store(fos, keyStorePassword.toCharArray());
			fos.close();
		}
		catch( Exception e )
		{
			throw new GenCertificateException( "Unable to generate the certificate: " + e.getMessage() );
		}
	}
}
