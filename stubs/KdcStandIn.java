/*
 * STAND-IN for the Kerberos KDC of the NT domain, a host these machines lack: Apache Kerby's
 * SimpleKdcServer for the realm EXAMPLE.COM on localhost (TCP), holding the principals of
 * ../stubs/kerberos-principals.txt (lines "user password"). Started from the install directory, it
 * writes there the krb5.conf that java.security.krb5.conf points at.
 * Usage: java KdcStandIn [port]   (60088 when none is given)
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

public class KdcStandIn {
	
	public static void main(String args[]) throws Exception {
		SimpleKdcServer kdc = new SimpleKdcServer();
		kdc.setWorkDir(new File(System.getProperty("user.dir")));
		kdc.setKdcHost("localhost");
		kdc.setKdcRealm("EXAMPLE.COM");
		kdc.setKdcTcpPort(args.length > 0 ? Integer.parseInt(args[0]) : 60088);
		kdc.setAllowUdp(false);
		kdc.init();
		BufferedReader in = new BufferedReader(new FileReader("../stubs/kerberos-principals.txt"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] principal = line.trim().split("\\s+");
			if (principal.length == 2 && !principal[0].startsWith("#")) {
				kdc.createPrincipal(principal[0], principal[1]);
			}
		}
		in.close();
		kdc.start();
		System.out.println("KDC for EXAMPLE.COM listening on localhost:" + kdc.getKdcSetting().getKdcTcpPort()
			+ "; krb5.conf written to " + System.getProperty("java.security.krb5.conf"));
	}
	
}
