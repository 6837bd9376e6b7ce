/*
 * Collects distinguished-name fields and a validity period in a fixed-layout Swing dialog, then
 * calls CertificateGenerator to create a certificate under the unsigned alias and SignCertificate
 * to re-sign it with the CA key under the signed alias. The constructor lays out the controls and
 * prefills them from a CertificateReader over the existing keystore entry. Pressing the button
 * runs validateFields, which fills the path and name fields that the later generate and sign calls
 * read, so it has to succeed first. If a certificate already exists, the user is asked whether to
 * overwrite it. On success the dialog closes and the process exits; on failure the exception
 * message is shown in red.
 */
package com.dortaren.certificateGenerator;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;

public class GenCertificateDialog extends JDialog {

	/**
	 * Both keystore names are joined to the user.dir directory in validateFields, and the CA file
	 * must exist there or generation is refused.
	 */
	protected static String caKeyStoreFileName          = ".keycert";
	protected static String asKeyStoreFileName                 = ".keystore";
	/**
	 * Each password array is turned into a String with new String at every use, so the platform
	 * default charset applies.
	 */
	protected static byte[] asKeyStorePasswordBytes     = {'c', 'h', 'a', 'n', 'g', 'e',
                                                         'm', 'e'};
	protected static byte[] caKeyStorePasswordBytes     = {'c', 'a', 'c', 'h', 'a', 'n',
                                                         'g', 'e', 'm', 'e'};
	protected static byte[] caCertPasswordBytes         = {'c', 'h', 'a', 'n', 'g', 'e',
                                                         'm', 'e'};
	protected static byte[] unsignedCertPasswordBytes   = {'c', 'h', 'a', 'n', 'g', 'e',
                                                         'm', 'e'};
	protected static byte[] signedCertPasswordBytes     = {'c', 'h', 'a', 'n', 'g', 'e',
                                                         'm', 'e'};

	/**
	 * The generator writes under the unsigned alias, and SignCertificate replaces that entry with
	 * one under the signed alias after signing with the key under the CA alias.
	 */
	protected static String caCertAlias            = "CA";
	protected static String unsignedCertAlias       = "mykeyunsigned";
	protected static String signedCertAlias         = "mykey";

	/**
	 * These paths and DN fields are filled by validateFields and read by the generate handler;
	 * after a failed validation, the fields checked before the failure already hold new values.
	 */
	protected String caKeyStorePath;
	protected String asKeyStorePath;	
	protected String cn;
	protected String ou;
	protected String org;
	protected String locality;
	protected String state;
	protected String country;
	/**
	 * Whole years, from 1 to 10 once validated, passed to both the generator and the signer.
	 */
	protected int validity;

	/**
	 * Built once in the constructor; a non-empty CN from it is what marks a certificate as already
	 * present.
	 */
	protected CertificateReader certReader;

	/**
	 * Delegates with a null owner, so the dialog has no parent frame.
	 */
	public GenCertificateDialog() {
		this((Frame)null);
	}

	/**
	 * Guards addNotify so the inset correction is applied only once, even if the peer is created
	 * again.
	 */
	boolean frameSizeAdjusted = false;

	public GenCertificateDialog(Frame parent) {
		super(parent);
		setTitle("Generate Certificate");

		//{{INIT_CONTROLS
		getContentPane().setLayout(null);
		// With a null layout every control below is placed by setBounds in pixels; this 392x478
		// size is meant as the client area and is widened by the insets in addNotify.
		setSize(392,478);
		setVisible(false);
		generateCertButton.setText("Generate Certificate");
		generateCertButton.setActionCommand("Generate Certificate");
		getContentPane().add(generateCertButton);
		generateCertButton.setBounds(112,420,168,40);
		JLabel1.setText("Common Name");
		getContentPane().add(JLabel1);
		JLabel1.setBackground(new java.awt.Color(204,204,204));
		JLabel1.setFont(new Font("Dialog", Font.PLAIN, 10));
		JLabel1.setBounds(60,72,120,24);
		JLabel2.setText("Organizational Unit");
		getContentPane().add(JLabel2);
		JLabel2.setFont(new Font("Dialog", Font.PLAIN, 10));
		JLabel2.setBounds(60,108,108,24);
		JLabel3.setText("Organization");
		getContentPane().add(JLabel3);
		JLabel3.setFont(new Font("Dialog", Font.PLAIN, 10));
		JLabel3.setBounds(60,144,96,24);
		JLabel4.setText("Locality");
		getContentPane().add(JLabel4);
		JLabel4.setFont(new Font("Dialog", Font.PLAIN, 10));
		JLabel4.setBounds(60,180,84,24);
		JLabel5.setText("State");
		getContentPane().add(JLabel5);
		JLabel5.setFont(new Font("Dialog", Font.PLAIN, 10));
		JLabel5.setBounds(60,216,72,24);
		JLabel6.setText("Valid Years (1-10)");
		getContentPane().add(JLabel6);
		JLabel6.setFont(new Font("Dialog", Font.PLAIN, 10));
		JLabel6.setBounds(60,288,120,24);
		JLabel7.setText("2-Letter Country Code");
		getContentPane().add(JLabel7);
		JLabel7.setFont(new Font("Dialog", Font.PLAIN, 10));
		JLabel7.setBounds(60,252,120,24);
		getContentPane().add(cnText);
		cnText.setBounds(192,72,132,24);
		getContentPane().add(ouText);
		ouText.setBounds(192,108,132,24);
		getContentPane().add(oText);
		oText.setBounds(192,144,132,24);
		getContentPane().add(lText);
		lText.setBounds(192,180,132,24);
		getContentPane().add(sText);
		sText.setBounds(192,216,132,24);
		getContentPane().add(cText);
		cText.setBounds(192,252,132,24);
		getContentPane().add(vText);
		vText.setBounds(192,288,132,24);
		JPanel1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		getContentPane().add(JPanel1);
		JPanel1.setBounds(36,48,336,300);
		// Shared error line: each validation or generation failure writes its message here, and
		// each button press clears it first.
		getContentPane().add(errorText);
		errorText.setForeground(Color.red);
		errorText.setBounds(24,348,348,54);
		JLabel8.setText("Please enter the following values to build the certificate:");
		getContentPane().add(JLabel8);
		JLabel8.setFont(new Font("Dialog", Font.BOLD, 11));
		JLabel8.setBounds(36,12,312,24);
		//}}

		//{{REGISTER_LISTENERS
		SymAction lSymAction = new SymAction();
		generateCertButton.addActionListener(lSymAction);
		//}}

		certReader = new CertificateReader( asKeyStoreFileName,
		                                    new String( asKeyStorePasswordBytes),
											signedCertAlias );

		cnText.setText(certReader.getCN());
		oText.setText(certReader.getOrg());
		ouText.setText(certReader.getOU());
		lText.setText(certReader.getLocality());
		sText.setText(certReader.getState());
		cText.setText(certReader.getCountry());
		// getValidity returns an int, shown as decimal text so that validateFields can parse it
		// back.
		vText.setText(Integer.toString(certReader.getValidity()));
	}

	/**
	 * Builds the default dialog, then replaces the title set there.
	 */
	public GenCertificateDialog(String sTitle) {
		this();
		setTitle(sTitle);
	}

	/**
	 * The size was set before the native peer existed, when insets are zero; after super.addNotify
	 * the real border insets are added so the content keeps its full area, e.g. insets of 30 at
	 * the top and 8 on the other sides give 408x516.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		java.awt.Dimension size = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		java.awt.Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	//{{DECLARE_CONTROLS
	javax.swing.JButton generateCertButton = new javax.swing.JButton();
	javax.swing.JLabel JLabel1 = new javax.swing.JLabel();
	javax.swing.JLabel JLabel2 = new javax.swing.JLabel();
	javax.swing.JLabel JLabel3 = new javax.swing.JLabel();
	javax.swing.JLabel JLabel4 = new javax.swing.JLabel();
	javax.swing.JLabel JLabel5 = new javax.swing.JLabel();
	javax.swing.JLabel JLabel6 = new javax.swing.JLabel();
	javax.swing.JLabel JLabel7 = new javax.swing.JLabel();
	javax.swing.JTextField cnText = new javax.swing.JTextField();
	javax.swing.JTextField ouText = new javax.swing.JTextField();
	javax.swing.JTextField oText = new javax.swing.JTextField();
	javax.swing.JTextField lText = new javax.swing.JTextField();
	javax.swing.JTextField sText = new javax.swing.JTextField();
	javax.swing.JTextField cText = new javax.swing.JTextField();
	javax.swing.JTextField vText = new javax.swing.JTextField();
	javax.swing.JPanel JPanel1 = new javax.swing.JPanel();
	javax.swing.JLabel errorText = new javax.swing.JLabel();
	javax.swing.JLabel JLabel8 = new javax.swing.JLabel();
	//}}

	class SymAction implements java.awt.event.ActionListener {
		/**
		 * Routes only events from the generate button; other sources are ignored.
		 */
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == generateCertButton)
				generateCertButton_actionPerformed(event);
		}
	}

	/**
	 * Validates, optionally confirms an overwrite, generates the unsigned entry, then signs it.
	 * Stops without further action when validation fails, since validateFields has already set the
	 * message, or when the user declines to overwrite.
	 */
	protected void generateCertButton_actionPerformed(java.awt.event.ActionEvent event) {
		errorText.setText( "" );

		boolean generateCert = true;

		if( validateFields() == true )
		{
			// The reader is not refreshed after later attempts, so this reflects the keystore as
			// it was when the dialog opened.
			if( !certReader.getCN().equals( "" ) )
			{
				CertExistsDialog existsDialog = new CertExistsDialog();
				// Modal, so show blocks until the user answers and overwrite can be read right
				// after.
				existsDialog.setModal(true);
				existsDialog.show();
				generateCert = existsDialog.overwrite;
			}

			if( generateCert == true )
			{
				// Uses the full user.dir path and the unsigned alias; the signer later looks up
				// that same alias and password.
				CertificateGenerator generator = new CertificateGenerator( asKeyStorePath,
																		   new String( asKeyStorePasswordBytes ),
																		   unsignedCertAlias,
																		   new String( unsignedCertPasswordBytes ) );
				try
				{
					generator.generateCertificate( cn, ou, org, locality, state, country, validity );

					// Signing must follow generation because it reads the unsigned entry from the
					// same keystore file and replaces it.
					SignCertificate signer = new SignCertificate();
					signer.signCertificate( caKeyStorePath,
											new String( caKeyStorePasswordBytes ),
											asKeyStorePath,
											caCertAlias,
											unsignedCertAlias,
											signedCertAlias,										   
											validity,
											new String( asKeyStorePasswordBytes ),
											new String( unsignedCertPasswordBytes ) );

					// Success ends the whole JVM, so nothing after this runs.
					dispose();
					System.exit(0);
				}
				catch( GenCertificateException e )
				{
					// Both catches show only the message; a null message leaves the error line
					// blank.
					errorText.setText( e.getMessage() );
				}
				catch( Exception e )
				{
					errorText.setText( e.getMessage() );
				}
			}
		}
	}

	/**
	 * Runs with no parent frame; the overridden setVisible places the dialog at 50,50.
	 */
	public static void main(String args[]) 
	{
		(new GenCertificateDialog()).setVisible(true);
	}

	/**
	 * Each time the dialog is shown it is moved to screen position 50,50; hiding leaves the
	 * location unchanged.
	 */
	public void setVisible(boolean b) 
	{
		if (b) 
		{
			setLocation(50,50);
		}

		super.setVisible(b);
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, writing that field's message.
	 * Country is checked before CN, even though it appears lower on screen.
	 */
	protected boolean validateFields()
	{
		// user.dir is the directory the JVM started in, so the program must be launched from the
		// folder that holds both keystores.
		asKeyStorePath  =  System.getProperty( "user.dir" ) + File.separator;
		asKeyStorePath  += asKeyStoreFileName;

		caKeyStorePath  =  System.getProperty( "user.dir" ) + File.separator;
		caKeyStorePath  += caKeyStoreFileName;

		// Only the CA keystore has to exist here; the AS keystore path is not checked.
		File f = new File( caKeyStorePath );

		if( f.exists() != true )
		{
			errorText.setText( "This program must be executed from the Authentication Server Install Directory" );
			return false;
		}

		country = cText.getText().trim();
		// Length is counted after trim, so " US " passes while "USA" or "U" fail; the characters
		// themselves are not checked.
		if( country.length() != 2 )
		{
			errorText.setText( "Country Code must be exactly 2 characters long!" );
			return false;
		}
		
		cn = cnText.getText().trim();
		if( cn.length() == 0 )
		{
			errorText.setText( "Common Name must be provided!" );
			return false;
		}

		ou = ouText.getText().trim();
		if( ou.length() == 0 )
		{
			errorText.setText( "Organizational Unit must be provided!" );
			return false;
		}

		org = oText.getText().trim();
		if( org.length() == 0 )
		{
			errorText.setText( "Organization must be provided!" );
			return false;
		}

		locality = lText.getText().trim();
		if( locality.length() == 0 )
		{
			errorText.setText( "Locality must be provided!" );
			return false;
		}

		state = sText.getText().trim();
		if( state.length() == 0 )
		{
			errorText.setText( "State must be provided!" );
			return false;
		}

		String validYears = vText.getText().trim();

		try
		{
			// Blank or non-integer text such as "" or "2.5" fails through NumberFormatException,
			// while "0" and "11" parse but fail the range check, both with the same message.
			validity = Integer.parseInt( validYears );

			if( validity < 1 || validity > 10 )
			{
				errorText.setText( "Valid Years must be an integer between 1 and 10" );
				return false;
			}
		}
		catch( NumberFormatException e )	
		{
			errorText.setText( "Valid Years must be an integer between 1 and 10" );
			return false;
		}

		return true;
	}
}
