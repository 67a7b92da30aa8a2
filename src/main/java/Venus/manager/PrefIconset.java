/*
 * Preference panel that lets the user pick one of six icon themes with radio buttons and stores
 * the choice in jupsmon.ini under section "Java common", key "Icontheme". load reads that key and
 * selects the matching button; okButton maps the selected button back to its theme name and saves
 * the file; cancelButton does nothing. Buttons and theme names are paired only by position.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Icon theme
 */
public class PrefIconset extends JPrefPanel {

	public String getName() {
		return "Iconset";
	}

	/**
	 * Stored theme names, indexed 0 to 5 in the same order as the radio buttons below, so
	 * reordering one list requires reordering the other.
	 */
	private static final String[] iconset = {"clip", "experience", "SoftXP", "Basic", "Impact", "XP"};
	
	/**
	 * The group keeps at most one of the six buttons selected at a time.
	 */
	ButtonGroup bg = new ButtonGroup();
	JRadioButton radio_clip = new JRadioButton("Clip");
	JRadioButton radio_exp = new JRadioButton("Experience");
	JRadioButton radio_softxp = new JRadioButton("Soft XP");
	JRadioButton radio_basic = new JRadioButton("Basic");
	JRadioButton radio_impact = new JRadioButton("Impact");
	JRadioButton radio_xp = new JRadioButton("XP");
	/**
	 * Shared by load and okButton; if no button is selected, okButton writes back whatever value
	 * this already held.
	 */
	String loadedTheme;

	PrefIconset() {

		bg.add(radio_clip);
		bg.add(radio_exp);
		bg.add(radio_softxp);
		bg.add(radio_basic);
		bg.add(radio_impact);
		bg.add(radio_xp);

		FormLayout 		layout 		= new FormLayout("370,130");
		DefaultFormBuilder builder 	= new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(radio_clip);
		builder.append(radio_exp);
		builder.append(radio_softxp);
		builder.append(radio_basic);
		builder.append(radio_impact);
		builder.append(radio_xp);
		
		add(builder.getPanel());
	}

	
	public void okButton() {
		
		try {
			ConfigFile cf = new ConfigFile("jupsmon.ini");
			
			// At most one test can be true because of the button group, so loadedTheme takes that
			// button's name.
			if (radio_clip.isSelected()) loadedTheme = iconset[0];
			if (radio_exp.isSelected()) loadedTheme = iconset[1];
			if (radio_softxp.isSelected()) loadedTheme = iconset[2];
			if (radio_basic.isSelected()) loadedTheme = iconset[3];
			if (radio_impact.isSelected()) loadedTheme = iconset[4];
			if (radio_xp.isSelected()) loadedTheme = iconset[5];
			cf.setProperty("Java common", "Icontheme", loadedTheme);

			cf.save("jupsmon.ini", " Java section");
			
		} catch (IOException ex) {
			// Any IOException from opening or saving the file is only reported; the panel state is
			// left as it was.
			JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	
	public void cancelButton() {
	}

	
	public void load() {
		try {
			ConfigFile cf = new ConfigFile("jupsmon.ini");
			// A stored value matching none of the six names selects no button, leaving the group
			// as it was.
			loadedTheme = cf.getProperty("Java common", "Icontheme");

			if (loadedTheme.equals(iconset[0])) {
				radio_clip.setSelected(true);
			}
			if (loadedTheme.equals(iconset[1])) {
				radio_exp.setSelected(true);
			}
			if (loadedTheme.equals(iconset[2])) {
				radio_softxp.setSelected(true);
			}
			if (loadedTheme.equals(iconset[3])) {
				radio_basic.setSelected(true);
			}
			if (loadedTheme.equals(iconset[4])) {
				radio_impact.setSelected(true);
			}
			if (loadedTheme.equals(iconset[5])) {
				radio_xp.setSelected(true);
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
