/*
 * A Swing dialog with one message line and Yes and No buttons, placed by absolute pixel bounds
 * with no layout manager. Both buttons share one listener. It records in the public overwrite
 * field whether Yes was pressed, then disposes the dialog. A caller shows the dialog and reads
 * overwrite afterwards; the field keeps its initial false when the window is closed without a
 * button.
 */
package com.dortaren.certificateGenerator;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Asks whether the certificate that already exists is to be overwritten. overwrite is true for
 * Yes, false for No or when the dialog is closed.
 */
public class CertExistsDialog extends JDialog {

	public boolean overwrite = false;

	public CertExistsDialog() {
		this((Frame)null);
	}

	public CertExistsDialog(Frame parent) {
		super(parent);
		setTitle("Certificate Exists");

		//{{INIT_CONTROLS
		getContentPane().setLayout(null);
		setSize(420,140);
		// The dialog starts hidden, so the caller must make it visible.
		setVisible(false);
		messageText.setText("A certificate already exists. Do you want to overwrite it?");
		getContentPane().add(messageText);
		messageText.setFont(new Font("Dialog", Font.BOLD, 11));
		messageText.setBounds(24,12,372,24);
		yesButton.setText("Yes");
		yesButton.setActionCommand("Yes");
		getContentPane().add(yesButton);
		yesButton.setBounds(114,60,84,32);
		noButton.setText("No");
		noButton.setActionCommand("No");
		getContentPane().add(noButton);
		noButton.setBounds(222,60,84,32);
		//}}

		//{{REGISTER_LISTENERS
		SymAction lSymAction = new SymAction();
		yesButton.addActionListener(lSymAction);
		noButton.addActionListener(lSymAction);
		//}}
	}

	//{{DECLARE_CONTROLS
	javax.swing.JLabel messageText = new javax.swing.JLabel();
	javax.swing.JButton yesButton = new javax.swing.JButton();
	javax.swing.JButton noButton = new javax.swing.JButton();
	//}}

	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// The event source is compared, not the action command: Yes yields true and No yields
			// false.
			overwrite = (event.getSource() == yesButton);
			dispose();
		}
	}
}
