/*
 * Preference panel that lists Swing look-and-feel classes as radio buttons, each RadioString
 * carrying the fully qualified class name it stands for. load reads the Look&Feel, brushMetal and
 * Theme keys of the "Java common" section in jupsmon.ini. It selects the button whose class name
 * matches, disables buttons whose class the system class loader cannot find, and attaches
 * EnableTheme to each button. EnableTheme enables the theme combo only for Substance and the
 * Brushed Metal checkbox only for Aqua. okButton writes the selected class name, the checkbox as 1
 * or 0 and the chosen theme, then saves. loadedLnF is shared between the two methods.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class PrefLookAndFeel extends JPrefPanel
{

	public String getName()
	{
		return "LookAndFeel";
	}

	private static final String look_win = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	private static final String look_mot = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	private static final String look_gtk = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
	private static final String look_mac = "apple.laf.AquaLookAndFeel";
	private static final String look_of3 = "org.fife.plaf.Office2003.Office2003LookAndFeel";
	private static final String look_liq = "com.birosoft.liquid.LiquidLookAndFeel";
	private static final String look_met = "javax.swing.plaf.metal.MetalLookAndFeel";
	private static final String look_ofx = "org.fife.plaf.OfficeXP.OfficeXPLookAndFeel";
	private static final String look_2k5 = "org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel";
	private static final String look_jpl = "com.jgoodies.looks.plastic.PlasticLookAndFeel";
	private static final String look_jp3 = "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";
	private static final String look_jpx = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
	private static final String look_nap = "net.sourceforge.napkinlaf.NapkinLookAndFeel";
	private static final String look_shf = "com.shfarr.ui.plaf.fh.FhLookAndFeel";
	/**
	 * Entries for the theme combo; the selected entry is stored verbatim under the Theme key and
	 * matched by string equality on load.
	 */
	private static final String[] themes = {"Aqua", "Barby Pink", "Bottle Green", "Brown", "Light Aqua", "Lime Green", "Orange", "Purple", "Raspberry", "Sun Glare", "Sunset", "Olive", "Sepia", "Steel Blue", "Terracotta", "Ebony", "Dark Violet", "Charcoal"};
	private static final String look_sub = "org.jvnet.substance.SubstanceLookAndFeel";
	private static final String look_syn = "de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel";
	private static final String look_sbs = "de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel";
	private static final String look_sbm = "de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel";
	private static final String look_ttt = "com.jtattoo.plaf.acryl.AcrylLookAndFeel";
	private static final String look_nym = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";

	ButtonGroup 	bg 					 = new ButtonGroup();
	RadioString 	radio_windows 		 = new RadioString("Windows", look_win);
	RadioString 	radio_metal 		 = new RadioString("Metal", look_met);
	RadioString 	radio_motif 		 = new RadioString("CDE/Motif", look_mot);
	RadioString 	radio_gtk 			 = new RadioString("GTK", look_gtk);
	RadioString 	radio_aqua 			 = new RadioString("Mac/Aqua", look_mac);
	RadioString 	radio_xp			 = new RadioString("Office 2003", look_of3);
	RadioString 	radio_liquid 		 = new RadioString("Liquid", look_liq);
	RadioString 	radio_kunststoff 	 = new RadioString("Office XP", look_ofx);
	RadioString 	radio_visualst2k5 	 = new RadioString("VS 2005", look_2k5);
	RadioString 	radio_plastic 		 = new RadioString("Plastic", look_jpl);
	RadioString 	radio_plastic3d 	 = new RadioString("Plastic 3D", look_jp3);
	RadioString 	radio_plasticxp 	 = new RadioString("Plastic XP", look_jpx);
	RadioString 	radio_napkin 		 = new RadioString("Napkin", look_nap);
	RadioString 	radio_shf	 		 = new RadioString("Fh", look_shf);
	/**
	 * Not part of the button group: it is an independent option, meaningful only while the Aqua
	 * button is chosen.
	 */
	JCheckBox		brushedMetal		 = new JCheckBox("Brushed Metal");
	RadioString 	radio_sub   		 = new RadioString("Substance", look_sub);
	RadioString 	radio_syn   		 = new RadioString("Synthetica", look_syn);
	RadioString 	radio_sbs   		 = new RadioString("Synthetica BS", look_sbs);
	RadioString 	radio_sbm   		 = new RadioString("Synthetica BM", look_sbm);
	RadioString 	radio_ttt   		 = new RadioString("Acryl", look_ttt);
	RadioString 	radio_nym   		 = new RadioString("Nimbus", look_nym);
	JComboBox 		theme				 = new JComboBox<String>(themes);

    /**
     * Filled by load from the config file and overwritten by okButton with the selected button's
     * class name; if no button is selected, okButton writes back whatever load read.
     */
    String 			loadedLnF;
    /**
     * Used only inside load to pick the matching combo entry.
     */
    String 			loadedTheme;

	PrefLookAndFeel()
	{
		// Only RadioString instances go into the group, which lets okButton, load and EnableTheme
		// cast every group element to RadioString.
		bg.add(radio_windows);
		bg.add(radio_metal);
		bg.add(radio_motif);
		bg.add(radio_gtk);
		bg.add(radio_aqua);
		bg.add(radio_xp);
		bg.add(radio_liquid);
		bg.add(radio_kunststoff);
		bg.add(radio_visualst2k5);
		bg.add(radio_plastic);
		bg.add(radio_plastic3d);
		bg.add(radio_plasticxp);
		bg.add(radio_napkin);
		bg.add(radio_shf);

		bg.add(radio_sub);
		bg.add(radio_syn);
		bg.add(radio_sbs);
		bg.add(radio_sbm);
		bg.add(radio_ttt);
		bg.add(radio_nym);

		// Each append takes the next free column and skips the one after it, so components pair up
		// two per row. The append order below therefore places brushedMetal beside radio_aqua and
		// theme beside radio_sub.
		FormLayout layout = new FormLayout("200,10,160,130");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(radio_windows);
		builder.append(radio_metal);
		builder.append(radio_motif);
		builder.append(radio_gtk);
		builder.append(radio_aqua);
		builder.append(brushedMetal);
		builder.append(radio_xp);
		builder.append(radio_liquid);
		builder.append(radio_kunststoff);
		builder.append(radio_napkin);
		builder.append(radio_visualst2k5);
		builder.append(radio_plastic);
		builder.append(radio_plastic3d);
		builder.append(radio_plasticxp);

		builder.append(radio_shf);

		// radio_shf is the fifteenth component and fills only the first column of its row; this
		// starts a fresh row so radio_sub and theme sit together.
		builder.nextLine();

		builder.append(radio_sub);
		builder.append(theme);
		builder.append(radio_syn);
		builder.append(radio_sbs);
		builder.append(radio_sbm);
		builder.append(radio_ttt);
		builder.append(radio_nym);

		this.add(builder.getPanel());
	}

	public void okButton()
	{
		try
		{
			ConfigFile cf = new ConfigFile("jupsmon.ini");

			// The group allows at most one selected button, so at most one assignment happens.
			for(Enumeration<AbstractButton> e = bg.getElements(); e.hasMoreElements();)
			{
				RadioString rs = (RadioString)e.nextElement();
				if(rs.isSelected())
				{loadedLnF = rs.classname;}
			}

			cf.setProperty("Java common", "Look&Feel", loadedLnF);
			// Stored as 1 or 0; load treats only the exact string "1" as checked.
			cf.setProperty("Java common", "brushMetal", brushedMetal.isSelected() ? 1 : 0);
			cf.setProperty("Java common", "Theme", (String) theme.getSelectedItem());

			cf.save("jupsmon.ini", " Java section");
		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(this, "Error in saving config file","PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void cancelButton()
	{

	}

	public void load()
	{
		try
		{
			ConfigFile cf = new ConfigFile("jupsmon.ini");

			loadedLnF   = cf.getProperty("Java common", "Look&Feel");

			brushedMetal.setSelected(cf.getProperty("Java common", "brushMetal").equals("1"));

			loadedTheme = cf.getProperty("Java common", "Theme");

			EnableTheme et = new EnableTheme();

			for (Enumeration<AbstractButton> e = bg.getElements(); e.hasMoreElements();)
			{
				RadioString r = (RadioString)e.nextElement();
				// Selection is matched on the stored class name, not on the button label.
				if(loadedLnF.equals(r.classname))
				{
					r.setSelected(true);
				}
				else
				{
					r.setSelected(false);
				}
				// Buttons whose class cannot be loaded remain visible but cannot be chosen.
				r.setEnabled(isAvailableLookAndFeel(r.classname));
				r.addActionListener(et);
			}

			// If no entry equals the stored theme, the combo keeps its current selection, which is
			// "Aqua" on a fresh panel.
			for(int i=0; i<theme.getItemCount(); i++)
			{
				if(theme.getItemAt(i).equals(loadedTheme))
				{
					theme.setSelectedIndex(i);
				}
			}

			// Sets the same initial enablement that EnableTheme would apply had the loaded button
			// been clicked.
			theme.setEnabled(loadedLnF.equals(look_sub));
			brushedMetal.setEnabled(loadedLnF.equals(look_mac));

		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(this, "Error in loading config file","PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * loadClass only locates the class without initialising it; any exception, such as
	 * ClassNotFoundException, counts as unavailable. Classes visible only to another class loader
	 * also report false.
	 */
	private boolean isAvailableLookAndFeel(String laf)
	{
		try
		{
			ClassLoader.getSystemClassLoader().loadClass(laf);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Runs on each radio click. It is only attached to RadioString buttons, so the casts below
	 * hold.
	 */
	class EnableTheme implements ActionListener
	{

		public void actionPerformed(ActionEvent e)
		{
			theme.setEnabled(((RadioString)e.getSource()).classname.equals(look_sub));
			brushedMetal.setEnabled(((RadioString)e.getSource()).classname.equals(look_mac));
		}

	}

	/**
	 * Radio button that carries the look-and-feel class name, so a selection maps directly to the
	 * value written under Look&Feel.
	 */
	class RadioString extends JRadioButton
	{
		String classname;

		RadioString(String label, String classname)
		{
			super(label);
			this.classname = classname;
		}
	}

}
