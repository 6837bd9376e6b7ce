/*
 * STAND-IN for the Windows NT domain logon, a sign-in service these machines lack. It is not the
 * real NT logon: a JAAS LoginModule that checks the domain, user and password against a small
 * users file (option usersFile; lines "DOMAIN user password SID") and on success gives the Subject
 * a TypedPrincipal of type 1 carrying the user's SID. Domain and user are matched case-insensitively.
 */
import com.dortaren.ntLogin.TypedPrincipal;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class NTLoginStandIn implements LoginModule {
	
	private Subject subject;
	private CallbackHandler callbackHandler;
	private String usersFile;
	private TypedPrincipal sidPrincipal;
	
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.usersFile = (String)options.get("usersFile");
	}
	
	public boolean login() throws LoginException {
		NameCallback name = new NameCallback("user: ");
		PasswordCallback password = new PasswordCallback("password: ", false);
		TextInputCallback domain = new TextInputCallback("domain: ");
		try {
			callbackHandler.handle(new Callback[] {name, password, domain});
			BufferedReader in = new BufferedReader(new FileReader(usersFile));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] user = line.trim().split("\\s+");
					if (user.length == 4 && user[0].equalsIgnoreCase(domain.getText())
							&& user[1].equalsIgnoreCase(name.getName())
							&& user[2].equals(new String(password.getPassword()))) {
						sidPrincipal = new TypedPrincipal(user[3], 1);
						return true;
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new LoginException("Unable to check the login: " + e);
		}
		throw new FailedLoginException("Logon failure: unknown user name or bad password.");
	}
	
	public boolean commit() {
		subject.getPrincipals().add(sidPrincipal);
		return true;
	}
	
	public boolean abort() {
		sidPrincipal = null;
		return true;
	}
	
	public boolean logout() {
		subject.getPrincipals().remove(sidPrincipal);
		return true;
	}
	
}
