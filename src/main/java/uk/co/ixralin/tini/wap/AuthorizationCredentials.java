/*
 * Mutable holder for a username given at construction and a password assigned afterwards.
 */
package uk.co.ixralin.tini.wap;

public final class AuthorizationCredentials {
	public String username;
	public String password;
	
	public AuthorizationCredentials(String un) {
		username = un;
	}
}
