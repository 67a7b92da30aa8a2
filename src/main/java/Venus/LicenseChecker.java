/*
 * Watches the licence expiry date and warns with growing urgency as it approaches, then shuts the
 * program down once it has passed. run wakes once a day and maps the time left to a level from 0
 * to 11 through level(). When that level has risen, act picks a message kind and priority for it.
 * finalMessage shows the dialog on a short-lived thread, then reports to the ActionHandler.
 * checkAndUpgradeLicense validates the licence at start-up and offers registration if it is
 * invalid. The static manager is assigned only by the constructor, and the static message is
 * written by the dialog thread and read afterwards.
 */
package Venus;

import Venus.manager.ManagerUI;

import com.galberio.activation.RegistrationDialog2;
import com.galberio.graph.UPSConf;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;

import java.util.Date;

import javax.swing.JOptionPane;

public class LicenseChecker implements Runnable {
	ActionHandler actionHandler;
	static ManagerUI manager;
	int level;
    private static String message;
	
	LicenseChecker(ActionHandler actionHandler, ManagerUI manager) {
		this.actionHandler = actionHandler;
		LicenseChecker.manager = manager; 
	}
	
	public void run() {
		while (true) {
			try {
				// 86400000 ms is 24 hours, so the first check happens a full day after the thread
				// starts.
				Thread.sleep(86400000);
				int newLev = level(ManagerUI.licenseNumber2);
				// The level field starts at 0 and only rises, so each warning step fires once, and
				// a step skipped between two daily checks is not replayed.
				if (newLev > level) {
					act(newLev);
					level = newLev;
				}
			}
			catch (Exception e) {
				// Any exception, including an interrupt during the sleep, is printed and the loop
				// keeps running.
				e.printStackTrace();
			}
		}
	}
	
	// warning levels at 90, 75, 60, 52, 44, 36, 28, 21, 14 and 7 days before expiry
	int level(String license) {
		// The thresholds are expiry minus N days in milliseconds; for example, 7776000000 is 90 ×
		// 86400000. With expiry 80 days away, the 90-day test fails and the 75-day test
		// (6480000000) passes, giving level 1.
		if ( PremiumLicense.license2Date() - 7776000000L > System.currentTimeMillis() ) {
			return 0;
		} else if ( PremiumLicense.license2Date() - 6480000000L > System.currentTimeMillis() ) {
			return 1;
		} else if ( PremiumLicense.license2Date() - 5184000000L > System.currentTimeMillis() ) {
			return 2;
		} else if ( PremiumLicense.license2Date() - 4492800000L > System.currentTimeMillis() ) {
			return 3;
		} else if ( PremiumLicense.license2Date() - 3801600000L > System.currentTimeMillis() ) {
			return 4;
		} else if ( PremiumLicense.license2Date() - 3110400000L > System.currentTimeMillis() ) {
			return 5;
		} else if ( PremiumLicense.license2Date() - 2419200000L > System.currentTimeMillis() ) {
			return 6;
		} else if ( PremiumLicense.license2Date() - 1814400000L > System.currentTimeMillis() ) {
			return 7;
		} else if ( PremiumLicense.license2Date() - 1209600000L > System.currentTimeMillis() ) {
			return 8;
		} else if ( PremiumLicense.license2Date() - 604800000L > System.currentTimeMillis() ) {
			return 9;
		} else if ( PremiumLicense.license2Date() > System.currentTimeMillis() ) {
			return 10;
		} else if ( PremiumLicense.license2Date() < System.currentTimeMillis() ) {
			// The final return 0 is reached only when expiry equals the current millisecond
			// exactly.
			return 11;
		}
		return 0;
	}
	
	void act(int level) {
		// Levels 1 to 5 map to priorities 5 down to 1. Levels 6 to 10 all use priority 0 with the
		// warning text, and level 11 shows the expired text.
		switch (level) {
			case 1:
				finalMessage(1, 5);
				break;
			case 2:
				finalMessage(1, 4);
				break;
			case 3:
				finalMessage(1, 3);
				break;
			case 4:
				finalMessage(1, 2);
				break;
			case 5:
				finalMessage(1, 1);
				break;
			case 6:
				finalMessage(1, 0);
				break;
			case 7:
				finalMessage(1, 0);
				break;
			case 8:
				finalMessage(1, 0);
				break;
			case 9:
				finalMessage(1, 0);
				break;
			case 10:
				finalMessage(1, 0);
				break;
	   		case 11:
	   			finalMessage(2, 0);
        		try {
					// After the expiry notice starts, the process keeps running for 60000 ms, then
					// exits with status 0.
					Thread.sleep(1000 * 60);
				} catch (InterruptedException e1) {}
        		System.exit(0);
			default:
				break;
		} // end switch
	}
	
	/**
	 * Here level selects the message text, with 1 for a warning and 2 for expired, not the
	 * checker's 0 to 11 level.
	 */
	private void finalMessage(final int level, int priority) {
		Thread t = new Thread( new Runnable() {
	           public void run() {
	        	   switch (level) {
			        case 1:
			        	message = "The license will expire on " + new Date(PremiumLicense.license2Date()) + ".";
			        	JOptionPane.showMessageDialog(manager, message, "PowerNETGuard", JOptionPane.WARNING_MESSAGE);
			        break;
			        case 2:
			        	message = "The license expired on " + new Date(PremiumLicense.license2Date()) + ". PowerNETGuard will now quit.";
			        	JOptionPane.showMessageDialog(manager, message, "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		        	break;
			        default:
			        break;
			    }
	           }
	     });
		  
	     t.start();
	     try {
			Thread.sleep(5000);
		 } catch (InterruptedException e) {}
	     // The dialog thread is stopped 5000 ms after it starts, whether or not the user has
	     // closed the dialog.
	     t.stop();
		 // This passes whatever the static message holds at this point; if the dialog thread has
		 // not assigned it yet, the value from an earlier call (or null) is reported.
		 actionHandler.licenseExpiring(priority, manager, message);
	}
	
	public static void checkAndUpgradeLicense() {
		ManagerUI.licenseNumber2 = UserAdmin.getLicense();
    	try {
			if (!PremiumLicense.testValidityOnBoot(
					UserAdmin.getLicensedUser(), 
					UserAdmin.getLicensedCompany(), 
					ManagerUI.licenseNumber2)) {
        		// The licence is checked again with check3 after the registration dialog, and the
        		// program exits if it still fails.
        		new RegistrationDialog2(manager, manager, true);
        		// still invalid after the registration dialog: quit
				if (!PremiumLicense.check3(
						UserAdmin.getLicensedUser(), 
						UserAdmin.getLicensedCompany(), 
						ManagerUI.licenseNumber2)) {
					System.exit(0);
        		}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
// Any exception during validation is treated as a bad licence: the error is shown and the program
// exits.
;			JOptionPane.showMessageDialog(manager, "Wrong license", "Error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
		}
    	// The personalization is chosen from the first character of the licence number.
    	ManagerUI.setPersonalization( UPSConf.getPersonalization(ManagerUI.licenseNumber2.charAt(0)) );
	}
}
