/*
 * Internal frame that shows one given component in its content pane.
 */
package Io;

import java.awt.Component;

import javax.swing.JInternalFrame;

public class IRMSWindow extends JInternalFrame {
	Component c;

	IRMSWindow(Component c) {
		this.c = c;

		getContentPane().add(c);
	}
}
