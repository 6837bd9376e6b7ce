/*
 * Checked exception carrying a message for certificate generation failures.
 */
package com.dortaren.certificateGenerator;

public class GenCertificateException extends Exception
{
    public GenCertificateException( String message ) 
	{
		super( message );
	}
}
