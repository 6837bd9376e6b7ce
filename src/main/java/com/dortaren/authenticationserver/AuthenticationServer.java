package com.dortaren.authenticationserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.security.auth.Subject;

/**
 * Listens over SSL on the configured port with the key that the Certificate Generator wrote to
 * .keystore in the install directory, and answers each login, one connection at a time, until a
 * service stop, shutdown or close event.
 */
public class AuthenticationServer implements SCMEventListener {
	
	protected static String keyStoreFileName        = ".keystore";
	protected static byte[] keyStorePasswordBytes   = {'c', 'h', 'a', 'n', 'g', 'e',
	                                                   'm', 'e'};
	protected static byte[] certPasswordBytes       = {'c', 'h', 'a', 'n', 'g', 'e',
	                                                   'm', 'e'};
	
	protected SSLServerSocket serverSocket;
	
	public AuthenticationServer() throws Exception {
		char[] keyStorePassword = new String(keyStorePasswordBytes).toCharArray();
		FileInputStream fis = new FileInputStream(new File(SystemVariables.getInstance().getInstallDir(), keyStoreFileName));
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(fis, keyStorePassword);
		fis.close();
		
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, new String(certPasswordBytes).toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		
		int port = ServerParameters.getInstance().getServerPort();
		serverSocket = (SSLServerSocket)context.getServerSocketFactory().createServerSocket(port);
		Log.getInstance().logHigh("Authentication Server listening on port " + port);
	}
	
	/**
	 * Answers connections until the listening socket is closed.
	 */
	public void run() {
		while (!serverSocket.isClosed()) {
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				answer(socket);
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					Log.getInstance().logHigh("Unable to answer the request. " + e.getMessage());
				}
			} finally {
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					Log.getInstance().logHigh("Unable to close the connection. " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Stop, shutdown and close end the server; a logoff does not.
	 */
	public void handleSCMEvent(SCMEvent e) {
		switch (e.getID()) {
			case SCMEvent.JS_SERVICE_STOPPED:
			case SCMEvent.JS_SHUTDOWN:
			case SCMEvent.JS_CLOSE:
				Log.getInstance().logHigh("Authentication Server stopped by service event " + e.getID() + ".");
				try {
					serverSocket.close();
				} catch (IOException ex) {
					Log.getInstance().logHigh("Unable to close the server socket. " + ex.getMessage());
				}
				break;
		}
	}
	
	protected void answer(Socket socket) throws IOException {
		// The request is read up to the blank line that ends its headers.
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		StringBuffer request = new StringBuffer();
		String line = in.readLine();
		while (line != null && line.length() > 0) {
			request.append(line + "\n");
			line = in.readLine();
		}
		
		HTTPRequest req = new HTTPRequest(request.toString());
		Subject subject = new Authenticator().authenticate(req);
		HTTPResponse response;
		if (subject != null) {
			response = new HTTPResponse(HTTPResponse.RESPONSE_SUCCESS, new LDAPClient(req).getEmail());
		} else {
			response = new HTTPResponse(HTTPResponse.RESPONSE_AUTH_FAILED);
		}
		OutputStream out = socket.getOutputStream();
		out.write(response.getResponse().getBytes("ISO-8859-1"));
		out.flush();
	}
	
	public static void main(String args[]) throws Exception {
		final AuthenticationServer server = new AuthenticationServer();
		// Stands in for the Windows service wrapper: SIGTERM or Ctrl-C stops the service.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.handleSCMEvent(new SCMEvent(SCMEvent.JS_SERVICE_STOPPED));
			}
		});
		server.run();
	}
	
}
