package Venus;

import static org.junit.Assert.assertEquals;

import com.lanrotor.util.ConfigFile;

import javax.swing.JTabbedPane;

import org.junit.Test;

/** The language of the first-run jupsmon.ini is one the setup window lists, so saving keeps it. */
public class UPSetupLanguageTest extends UPSetupFixture {

    @Test
    public void savingKeepsTheLanguage() throws Exception {
        // Read straight from the file before the window opens, to compare with what saving writes.
        String before = new ConfigFile("jupsmon.ini").getProperty("Java common", "Locale");
        save(open());
        assertEquals(before, new ConfigFile("jupsmon.ini").getProperty("Java common", "Locale"));
    }

    @Test
    public void aLanguageSavedWithoutCountryStillOpensTheSettings() throws Exception {
        ConfigFile cf = new ConfigFile("jupsmon.ini");
        cf.setProperty("Java common", "Locale", "de,"); // as saved where the default locale has no country
        cf.save("jupsmon.ini", " Java section");
        // Passes if the window builds its tabs with the country left empty.
        find(open(), JTabbedPane.class, null);
    }
}
