/*
 * AWT frame with three buttons stacked in one column. Two of them call the static ProvaPNP.rts()
 * and ProvaPNP.dtr() and replace their initial label with the string form of the returned value.
 * The third is labelled with the command text and calls ProvaPNP.sendCommand(). The Exit menu item
 * and the window's close box both go through close(), which hides the frame and ends the JVM. The
 * constructor shows the window itself, centred on the screen.
 */
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PNPWindow extends Frame {

	/**
	 * Used only as the send button's label; sendCommand() is called with no argument.
	 */
	String sendCommand;

	public PNPWindow(String sendCommand) {
		super("PnP window");
		this.sendCommand = sendCommand;

		ActionListener exitMenuItemListener=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};

		MenuItem exitMenuItem=new MenuItem("Exit");
		exitMenuItem.addActionListener(exitMenuItemListener);

		Menu fileMenu=new Menu( "File" );
		fileMenu.add(exitMenuItem);

		MenuBar menuBar=new MenuBar();
		menuBar.add(fileMenu);

		setMenuBar(menuBar);

		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent we) {
						close();
					}
				}
		);

		final Button beepButton=new Button("RTS: false");
		beepButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent a) {
						beepButton.setLabel(""+ProvaPNP.rts());
					}
				}
		);

		final Button beepButton2=new Button("DTR: false");
		beepButton2.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent a) {
						beepButton2.setLabel(""+ProvaPNP.dtr());
					}
				}
		);

		final Button sndButton=new Button(sendCommand);
		sndButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent a) {
						ProvaPNP.sendCommand();
					}
				}
		);

		setLayout(new GridLayout(3, 1));

		add(beepButton);
		add(beepButton2);
		add(sndButton);

		show();
	} // Constructor

	/**
	 * addNotify creates the native peer so that getPreferredSize reflects real component sizes.
	 * The window is then centred: a 300x200 window on a 1920x1080 screen starts at (810, 440).
	 */
	public void show() {
		// Let's now calculate how big a window we need.

		addNotify();
		Dimension dim=getPreferredSize();

		// Center it on the screen.

		Dimension screenDim =
				Toolkit.getDefaultToolkit().getScreenSize();

		setBounds(
				(screenDim.width-dim.width)/2,
				(screenDim.height-dim.height)/2,
				dim.width,
				dim.height
		);
		// This calls Frame's own show, so the override does not recurse.
		super.show();
	} // show()

	private void close() {

		setVisible(false);
		// This ends the whole JVM, not just this window.
		System.exit(0);
	}
}
