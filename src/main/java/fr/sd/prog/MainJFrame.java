/*
 * Starts the interface on the Swing event thread, rooted at the first argument or else the working
 * directory.
 */
package fr.sd.prog;

import java.net.URL;

import javax.swing.SwingUtilities;

public class MainJFrame {
	public static final URL FAVICON = MainJFrame.class.getResource("/fr/sd/prog/favicon.png");

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new InterfaceYadis(args.length > 0 ? args[0] : System.getProperty("user.dir"));
			}
		});
	}
}
