package com.dortaren.authenticationserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.dortaren.certificateGenerator.CertificateGenerator;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

/**
 * Starts, once for the test JVM, the directory stand-in with stubs/directory.ldif and the
 * Authentication Server through its main, both on free ports, in the tests' install directory.
 */
class TestServer {
	
	static InMemoryDirectoryServer directory;
	
	static void set(String name, Object value) {
		ServerParameters.getInstance().settings.setProperty(name, String.valueOf(value));
	}
	
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}
	
	static synchronized void start() throws Exception {
		if (directory != null) {
			return;
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setSchema(null);
		directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, "../stubs/directory.ldif");
		directory.startListening();
		set("ldapServerPort", directory.getListenPort());
		set("serverPort", freePort());
		new CertificateGenerator(".keystore", "changeme", "mykey", "changeme")
			.generateCertificate("localhost", "Security", "Example", "Town", "State", "US", 1);
		Thread server = new Thread() {
			public void run() {
				try {
					AuthenticationServer.main(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		server.setDaemon(true);
		server.start();
	}
	
	/**
	 * Sends a request with the given header lines over SSL, trusting the server's own key, and
	 * returns the whole answer.
	 */
	static String send(int port, String headers) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		FileInputStream fis = new FileInputStream(".keystore");
		keyStore.load(fis, "changeme".toCharArray());
		fis.close();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		for (int tries = 0; ; tries++) {
			try {
				Socket socket = context.getSocketFactory().createSocket("localhost", port);
				socket.getOutputStream().write(("GET / HTTP/1.1\r\nHost: localhost\r\n" + headers + "\r\n").getBytes("ISO-8859-1"));
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				for (int b = in.read(); b >= 0; b = in.read()) {
					answer.write(b);
				}
				socket.close();
				return answer.toString("ISO-8859-1");
			} catch (ConnectException e) {
				if (tries > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
	
	static String login(String userPassword) throws Exception {
		return send(ServerParameters.getInstance().getServerPort(), "Authorization: Basic "
			+ java.util.Base64.getEncoder().encodeToString(userPassword.getBytes("ISO-8859-1")) + "\r\n");
	}
	
}
