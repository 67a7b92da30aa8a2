package Venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galberio.graph.UPSConf;
import com.galberio.util.UpsApp;

import org.junit.Test;

/** The key-code gate of UPSetup: the key scheme is not in the source, so no code passes. */
public class UPSetupKeyCodeTest {

    @Test
    public void checkPRTKRefusesEveryCode() {
        // Every sample, from the empty string to a well-formed code, must be refused.
        for (String code : new String[] {"", "0000-0000-0000", "GPSER11201RU", "ABCD-1234-EFGH"})
            assertFalse(code, UPSConf.checkPRTK(code));
        // A refused code still maps to the basic personalization.
        assertEquals(UpsApp.BASIC_PERSONALIZATION, UPSConf.getPersonalization("ABCD-1234-EFGH"));
    }
}
