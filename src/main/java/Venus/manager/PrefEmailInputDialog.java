/*
 * Shows a modal OK/Cancel dialog for editing one email recipient entry stored as "address|scope",
 * pre-filling an address field and a scope combo from the split entry. It returns the rebuilt
 * entry on success. It returns null on cancel or when isValidEmailAddress rejects the address, and
 * "" when either field is left empty.
 */
package Venus.manager;

import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PrefEmailInputDialog extends JPanel {

	/**
	 * DIALOG
	 */

	// emailCombo is in the form:
	// user@example.com|scope
	// and must be split as two String with "|" as a delimiter
	
	public static String showInputDialog( String emailCombo, Vector<String> pathNodeList ) 
	{
		
		String valueComboOut = emailCombo;
		String emailField = "";
		String pathField = "";

		String [] emailCombo_SplitArray = emailCombo.split( Pattern.quote("|") );
		
		if ( emailCombo_SplitArray.length > 0 ) { emailField = emailCombo_SplitArray[0]; }
		if ( emailCombo_SplitArray.length > 1 ) { pathField  = emailCombo_SplitArray[1]; }
		
		JTextField fieldEmail = new JTextField( emailField );
		String[] strings = new String[ pathNodeList.size() ];
		final JComboBox<String> fieldScope = new JComboBox<>( pathNodeList.toArray( strings ) );
		// On this uneditable combo, a scope not found in pathNodeList leaves the current selection
		// unchanged instead of adding it.
		fieldScope.setSelectedItem(pathField);
		
		ResourceBundle Bundle = ResourceBundle.getBundle("i18n/ups");
		Object[] message =
		{
			Bundle.getString("insertemail"), fieldEmail,
			"Filter/Scope:", fieldScope,
		};
		
		int option = JOptionPane.showConfirmDialog(
				null, 
				message,
				"PowerNETGuard",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (option == JOptionPane.OK_OPTION) {

			String fieldEmail_value = "";
			String fieldScopeFilter_value = "";
			
			fieldEmail_value = fieldEmail.getText();
			fieldScopeFilter_value = (String) fieldScope.getSelectedItem();
			
			// An empty address or scope returns "" rather than null, so a caller can tell a
			// cleared entry from a cancelled dialog.
			if ( fieldEmail_value.length() > 0 && fieldScopeFilter_value.length() > 0 )
			{
				if ( PrefEmailInputDialog.isValidEmailAddress( fieldEmail_value ) ) 
				{
					valueComboOut = fieldEmail_value + "|" + fieldScopeFilter_value;
				} else {
					JOptionPane.showMessageDialog(null, "Email recipient not valid: operation ignored.","PowerNETGuard",
							JOptionPane.WARNING_MESSAGE); 
					return null;
				}
			}
			else
				return "";
		}
		else {
			return null;
		}
	
		// Reached only after OK with a non-empty, valid address, so the result is the freshly
		// joined "address|scope".
		return valueComboOut;
	}
	
	/**
	 * EMAIL ADDRESS TEST
	 */
	public static boolean isValidEmailAddress(String email) {
		// The InternetAddress constructor parses the syntax and validate applies stricter checks;
		// an AddressException from either yields false.
		boolean result = true;
	    try
	    {
	        InternetAddress emailAddr = new InternetAddress(email);
	        emailAddr.validate();
	    } catch (AddressException ex) {
	        result = false;
	    }
	    return result;
	}	
}
