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
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

/**
 * Starts, once for the test JVM, the directory stand-in with stubs/directory.ldif (plain and
 * over SSL) and the Authentication Server through its main, on free ports, in the tests' install
 * directory. The JVM's default SSL context trusts the server's key, which both use.
 */
class TestServer {
	
	static InMemoryDirectoryServer directory;
	static int serverPort;
	
	/**
	 * Sets the settings back to the settings file's, on the ports of this test JVM.
	 */
	static void reset() throws Exception {
		FileInputStream in = new FileInputStream(ServerParameters.SETTINGS_FILE_NAME);
		ServerParameters.getInstance().settings.load(in);
		in.close();
		set("ldapServerPort", directory.getListenPort("ldap"));
		set("serverPort", serverPort);
	}
	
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
		new CertificateGenerator(".keystore", "changeme", "mykey", "changeme")
			.generateCertificate("localhost", "Security", "Example", "Town", "State", "US", 1);
		SSLContext.setDefault(clientContext());
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setSchema(null);
		config.setListenerConfigs(new InMemoryListenerConfig[] {
			InMemoryListenerConfig.createLDAPConfig("ldap"),
			InMemoryListenerConfig.createLDAPSConfig("ldaps", 0, new SSLUtil(
				new KeyStoreKeyManager(".keystore", "changeme".toCharArray(), "JKS", "mykey"), null).createSSLServerSocketFactory())});
		directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, "../stubs/directory.ldif");
		directory.startListening();
		serverPort = freePort();
		reset();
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
		send(serverPort, "");
	}
	
	/**
	 * A client context that trusts the server's own key.
	 */
	static SSLContext clientContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		FileInputStream fis = new FileInputStream(".keystore");
		keyStore.load(fis, "changeme".toCharArray());
		fis.close();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}
	
	/**
	 * Sends a request with the given header lines over SSL and returns the whole answer.
	 */
	static String send(int port, String headers) throws Exception {
		SSLContext context = SSLContext.getDefault();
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
