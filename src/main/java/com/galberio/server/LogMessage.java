/*
 * Contract for handing a text message to whatever records it.
 */
package com.galberio.server;

public interface LogMessage {
	public void log(String message);
}
