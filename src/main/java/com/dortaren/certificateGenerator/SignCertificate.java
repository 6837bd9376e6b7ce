/*
 * Re-signs a keystore entry with a CA private key. It loads the CA and target JKS keystores,
 * copies the CA subject in as issuer, and sets a fresh validity window, serial number and
 * algorithm. It then signs with SHA256WithRSA and rewrites the target keystore with the entry
 * moved to a new alias. The certificate fields are edited through the JDK-internal
 * sun.security.x509 classes.
 */
package com.dortaren.certificateGenerator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Date;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class SignCertificate {

	private static final String SIG_ALG_NAME = "SHA256WithRSA";

	/**
	 * The CA key is read with the CA keystore password, while the target entry's key uses
	 * certificatePassword. Subject and public key are kept from the unsigned certificate, since
	 * only validity, serial, issuer and algorithm are replaced.
	 */
	public void signCertificate( String  caKeyStoreFile,
	                             String  caKeyStorePassword,
	                             String  certKeystoreFile,
	                             String  trcaAlias,
	                             String  unsignedCertAlias,
	                             String  signedCertAlias,
	                             int     validity,
	                             String  keyStorePassword,
	                             String  certificatePassword) throws Exception
	{
		KeyStore  keyStore;
		try
		{
			char keyStorePasswd[] = keyStorePassword.toCharArray();
			char keyPasswd[]      = certificatePassword.toCharArray();

			// Get the CA Key Store
			FileInputStream fis = new FileInputStream( caKeyStoreFile );
			keyStore = KeyStore.getInstance("JKS");
			keyStore.load(fis, caKeyStorePassword.toCharArray());
			fis.close();

			// Get the certificate key store
			fis = new FileInputStream( certKeystoreFile );
			KeyStore certKeyStore = KeyStore.getInstance("JKS");
			certKeyStore.load(fis, keyStorePasswd);
			fis.close();

			PrivateKey caPrivate = (PrivateKey)keyStore.getKey(trcaAlias, caKeyStorePassword.toCharArray());

			Certificate caCert  = keyStore.getCertificate(trcaAlias);

			X509CertImpl caCertImpl = new X509CertImpl(caCert.getEncoded());
			X509CertInfo caCertInfo = (X509CertInfo)caCertImpl.get(X509CertImpl.NAME + "." +
			                              X509CertImpl.INFO);

			X500Name issuer = (X500Name)caCertInfo.get(X509CertInfo.SUBJECT + "." +
			                                    X509CertInfo.DN_NAME);

			// Load unsigned cert and extract information
			Certificate unsignedCert = certKeyStore.getCertificate( unsignedCertAlias );

			PrivateKey privateKey = (PrivateKey)certKeyStore.getKey( unsignedCertAlias, keyPasswd );

			X509CertImpl certImpl = new X509CertImpl(unsignedCert.getEncoded());
			X509CertInfo certInfo = (X509CertInfo)certImpl.get(X509CertImpl.NAME + "." +
															   X509CertImpl.INFO);

			// Calculate the validity Values
			Date firstDate = Calendar.getInstance().getTime();
			// The long cast keeps the product from overflowing int: 2 years gives 63,072,000,000
			// ms and 10 years 315,360,000,000 ms. Years count as 365 days, so leap days are not
			// added.
			Date lastDate = new Date(firstDate.getTime() + (long)validity * 365L * 24L * 60L * 60L * 1000L);
			CertificateValidity interval = new CertificateValidity(firstDate, lastDate);

			// Set the values
			certInfo.set(X509CertInfo.VALIDITY, interval);

			// The serial is the current time in whole seconds cast to int, e.g. 1,700,000,000,500
			// ms gives 1,700,000,000, so two runs in the same second get the same serial.
			certInfo.set(X509CertInfo.SERIAL_NUMBER,
				new CertificateSerialNumber((int) (firstDate.getTime()/1000)));
			certInfo.set(X509CertInfo.ISSUER + "." + X509CertInfo.DN_NAME, issuer);
			AlgorithmId algorithm = AlgorithmId.get(SIG_ALG_NAME);
			certInfo.set(X509CertInfo.ALGORITHM_ID + "." + CertificateAlgorithmId.ALGORITHM, algorithm);
			X509CertImpl newCert = new X509CertImpl(certInfo);

			newCert.sign( caPrivate, SIG_ALG_NAME );

			// Save new signed certificate with new name

			certKeyStore.deleteEntry(unsignedCertAlias);
			// Deleting and adding change only the in-memory keystore, and the file is untouched
			// until store, so a failure before that leaves it as it was. The new chain holds only
			// the signed certificate, not the CA certificate.
			certKeyStore.setKeyEntry( signedCertAlias, privateKey, keyPasswd, new Certificate[] {newCert} );

			// Write out the file as we have now signed the asKeyStoreFileName
			FileOutputStream fos = new FileOutputStream( certKeystoreFile );
			certKeyStore.store(fos, keyStorePasswd);
			fos.close();

		}
		catch (Exception e)
		{
			// Rethrown unchanged, so the dialog receives the original exception and shows its
			// message.
			throw e;
		}

		return;
	}
}
