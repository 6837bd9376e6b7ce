package com.dortaren.authenticationserver;

/**
 * Implementers receive SCMEvent objects through their single handleSCMEvent method.
 */
public interface SCMEventListener {
	void handleSCMEvent(SCMEvent e);
}
