import com.galberio.nsio.CommStatus;
import com.galberio.nsio.PlugAndPlay;

/**
 * PnP test: opens PlugAndPlay on a serial port and shows PNPWindow.
 * RTS and DTR toggle the lines of the port; Send sends the request to the
 * device, and PlugAndPlay prints the PnP string of the answer and the device it names.
 * Usage: ProvaPNP port request
 */
public class ProvaPNP {

	/**
	 * Static state, so that the static rts, dtr and sendCommand keep the levels last set and reach
	 * the same port.
	 */
	static PlugAndPlay pnp;
	static boolean rts = false;
	static boolean dtr = false;
	static String command;

	public static void main(String[] args) {
		pnp = new PlugAndPlay(args[0], System.out);
		// an unanswered request is sent again: nothing else to tell
		pnp.setCommStatus(new CommStatus() {
			public void upsOverload() {}
			public void upsNorload() {}
			public void onBattery() {}
			public void onLine() {}
			public void batteryDepleted() {}
			public void batteryNormal() {}
			public void commLost() {}
			public void commResumed() {}
			public void bypass() {}
			public void inverter() {}
		});
		// Both lines start low, matching the false held in rts and dtr before the window opens.
		pnp.setRTS(rts);
		pnp.setDTR(dtr);
		command = args[1];
		new PNPWindow(command);
	}

	static String rts() {
		rts = !rts;
		pnp.setRTS(rts);
		return "RTS: " + rts;
	}

	static String dtr() {
		dtr = !dtr;
		pnp.setDTR(dtr);
		return "DTR: " + dtr;
	}

	static void sendCommand() {
		try {
			// The request goes out encoded in the platform's default charset.
			pnp.asyncExecute(command.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
