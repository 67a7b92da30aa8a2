package com.galberio.graph;

import com.galberio.swing.PopUpMessage;

/**
 * Shows a message about a UPS to the user, on its own thread, so that
 * the caller (the polling of the UPS) goes on at once.
 */
public class UpsMessage {

	public UpsMessage(String message) {
		System.out.println(message);
		PopUpMessage.message(null,message);
	}
}
