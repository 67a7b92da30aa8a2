/*
 * Preference panel that offers six interface languages as mutually exclusive radio buttons and
 * stores the choice as a "language,country" pair under the Locale key of the "Java common" section
 * in jupsmon.ini. No button is selected until load runs, which reads that key and selects the
 * matching button. okButton writes the selected button's code and saves the file. cancelButton
 * does nothing. I/O failures in either direction are reported in an error dialog and not rethrown.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class PrefLang extends JPrefPanel
{

	public String getName()
	{
		return "Language";
	}

	/**
	 * Grouping makes the six buttons exclusive, so at most one of the independent ifs in okButton
	 * fires.
	 */
	ButtonGroup bg = new ButtonGroup();

	/**
	 * Each label is the language's own name in that language, capitalised by toPrintableString,
	 * e.g. "italiano" becomes "Italiano".
	 */
	JRadioButton english = new JRadioButton(toPrintableString(Locale.ENGLISH.getDisplayName(Locale.ENGLISH)));
	JRadioButton italiano = new JRadioButton(toPrintableString(Locale.ITALIAN.getDisplayName(Locale.ITALIAN)));
	JRadioButton deutsch = new JRadioButton(toPrintableString(Locale.GERMAN.getDisplayName(Locale.GERMAN)));
	/**
	 * Spanish and Turkish have no Locale constant, so they are built from their language codes
	 * with an empty country.
	 */
	JRadioButton spanish = new JRadioButton(toPrintableString(new Locale("es","").getDisplayName(new Locale("es",""))));
	JRadioButton francese = new JRadioButton(toPrintableString(Locale.FRENCH.getDisplayName(Locale.FRENCH)));
	JRadioButton turco = new JRadioButton(toPrintableString(new Locale("tr","").getDisplayName(new Locale("tr",""))));

	/**
	 * Upper-cases only the first character and keeps the rest as is; an empty string would make
	 * substring(0,1) throw.
	 */
	private String toPrintableString(String s)
	{
		String s1 = s.substring(0,1);
		String s2 = s.substring(1,s.length());
		return s1.toUpperCase()+s2;
	}

	PrefLang()
	{
		bg.add(english);
		bg.add(italiano);
		bg.add(deutsch);
		bg.add(spanish);
		bg.add(francese);
		bg.add(turco);

		// A single column, so each append below puts one button on its own row.
		FormLayout layout = new FormLayout("500");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(english);
		builder.append(italiano);
		builder.append(deutsch);
		builder.append(spanish);
		builder.append(francese);
		builder.append(turco);

		this.add(builder.getPanel());
	}

	public void okButton()
	{
		// If no button is selected, no setProperty runs and the file is saved with its Locale
		// value unchanged.
		try
		{
			ConfigFile cf = new ConfigFile("jupsmon.ini");

			if(english.isSelected()){cf.setProperty("Java common", "Locale", "en,GB");}
			if(italiano.isSelected()){cf.setProperty("Java common", "Locale", "it,IT");}
			if(deutsch.isSelected()){cf.setProperty("Java common", "Locale", "de,DE");}
			if(spanish.isSelected()){cf.setProperty("Java common", "Locale", "es,ES");}
			if(francese.isSelected()){cf.setProperty("Java common", "Locale", "fr,FR");}
			if(turco.isSelected()){cf.setProperty("Java common", "Locale", "tr,TR");}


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

			// Any value not matched by the branches below falls through to the last else.
			if(cf.getProperty("Java common", "Locale").equals("en,GB"))
			{
				english.setSelected(true);
			}
			else
			if(cf.getProperty("Java common", "Locale").equals("it,IT"))
			{
				italiano.setSelected(true);
			}
			else
			if(cf.getProperty("Java common", "Locale").equals("de,DE"))
			{
				deutsch.setSelected(true);
			}
			else
			if(cf.getProperty("Java common", "Locale").equals("es,ES"))
			{
				spanish.setSelected(true);
			}
			else
			if(cf.getProperty("Java common", "Locale").equals("es,FR"))
			{
				francese.setSelected(true);
			}
			else
			if(cf.getProperty("Java common", "Locale").equals("tr,TR"))
			{
				turco.setSelected(true);
			}
			else
			{
				// Fallback: a missing or unrecognised match leaves the French button selected.
				francese.setSelected(true);
			}
		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(this, "Error in loading config file","PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
	}

}
