package com.lanrotor.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keyWrittenSavedAndReadBack() throws Exception {
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        ConfigFile cf = new ConfigFile("upsmon.ini");
        cf.setProperty("UPS_01", "Name", "Server room");
        cf.setProperty("UPS_01", "Snmpport", 8161);
        cf.save("upsmon.ini", null);

        ConfigFile again = new ConfigFile("upsmon.ini");
        assertEquals("Server room", again.getProperty("UPS_01", "Name"));
        assertEquals("8161", again.getProperty("UPS_01", "Snmpport"));
        assertEquals("none", again.getProperty("UPS_01", "Port", "none"));
    }
}
