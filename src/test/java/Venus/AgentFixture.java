package Venus;

import static org.junit.Assume.assumeTrue;

import com.galberio.VirtualUps;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * A UPSAgent on settings written with UPSetup's keys into a temporary ConfigFile.defPath, its
 * UPS the GPSER stand-in (stubs/upsdevice) on a socat pty pair; the operating system's shutdown
 * is the stand-in stubs/bin/shutdown, which must come first on PATH (tests that shut down are
 * skipped otherwise, so that the real command never runs).
 */
class AgentFixture {

    final File dir;
    /**
     * A StringBuffer, because the reader thread appends to it while the test thread reads it.
     */
    final StringBuffer ups = new StringBuffer();
    Process socat, standIn;
    PrintStream toUps;
    String port;
    UPSAgent agent;
    File shutdownLog;
    long shutdownLogLength;

    AgentFixture(File dir) {
        this.dir = dir;
        // defPath is static: every ConfigFile name now resolves in this test's folder. The
        // trailing separator is needed because names are appended to it.
        ConfigFile.defPath = dir.getPath() + File.separator;
    }

    /** The pty pair with the stand-in answering on one end; the agent's port is the other. */
    void startUps() throws Exception {
        port = new File(dir, "ttyAgent").getPath();
        final File line = new File(dir, "ttyUps");
        // raw,echo=0: bytes pass through unchanged, and nothing is echoed back to the sender.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + line).start();
        waitFor(() -> new File(port).exists() && line.exists());
        System.setProperty("gnu.io.rxtx.SerialPorts", port);
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "upsdevice.GpserUps", line.getPath()).redirectErrorStream(true).start();
        toUps = new PrintStream(standIn.getOutputStream(), true);
        Thread out = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(standIn.getInputStream()))) {
                for (String l; (l = in.readLine()) != null; ) ups.append(l).append('\n');
            } catch (Exception e) {
            }
        });
        out.setDaemon(true);
        out.start();
        waitFor(() -> ups.indexOf("GPSER UPS on") >= 0);
    }

    /** Tells the stand-in a new setting, e.g. battery=1, and waits until it has it. */
    void ups(String setting) throws Exception {
        // With limit -1, split counts every "\nnow " line. The wait ends when one more appears, up
        // to 5 s.
        final int n = ups.toString().split("\nnow ", -1).length;
        toUps.println(setting);
        waitFor(() -> ups.toString().split("\nnow ", -1).length > n);
    }

    /**
     * upsmon.ini and jobs.ini as UPSetup.saveDefaults, saveUPS, saveJob and saveSchedule write them:
     * the serial UPS, and after it, if asked, a network UPS that shuts nothing down.
     */
    void settings(boolean systemShutdown, int delayMinutes, String job, String schedule, boolean networkUps) throws Exception {
        ConfigFile cf = new ConfigFile("upsmon.ini");
        cf.setProperty("System", "EventLog", false);
        cf.setProperty("System", "DataLog", false);
        cf.setProperty("System", "DataLogRate", 5);
        cf.setProperty("System", "DataLogMin", 1);
        cf.setProperty("System", "DataLogMax", 2);
        cf.setProperty("Network", "CheckRate", 1);
        String[] ints = {"Address", "Device", "MessageDelay", "MessageRate", "SystemShutdownLead", "UPSRebootDelay", "Snmpport", "Snmptrapport"};
        for (String key : ints)
            cf.setProperty("UPS_00", key, 0);
        cf.setProperty("UPS_00", "Name", "Serial UPS");
        cf.setProperty("UPS_00", "Type", "GPSER11201RU");
        cf.setProperty("UPS_00", "Connection", 0);
        // This is the pty link, so startUps must run before settings.
        cf.setProperty("UPS_00", "Port", port);
        cf.setProperty("UPS_00", "SystemShutdown", systemShutdown);
        cf.setProperty("UPS_00", "SystemShutdownDelayAllow", true);
        cf.setProperty("UPS_00", "SystemShutdownDelay", delayMinutes);
        cf.setProperty("UPS_00", "UPSShutdown", true);
        cf.setProperty("UPS_00", "UPSShutdownDelay", 30);
        if (networkUps) {
            for (String key : ints)
                cf.setProperty("UPS_01", key, 0);
            cf.setProperty("UPS_01", "Connection", 1);
            cf.setProperty("UPS_01", "IPAddress", "127.0.0.1");
            cf.setProperty("UPS_01", "SystemShutdownDelay", 0);
            cf.setProperty("UPS_01", "UPSShutdownDelay", 0);
        }
        if (schedule != null)
            cf.setProperty("Schedule_00", "Data", schedule);
        cf.save("upsmon.ini", null);
        ConfigFile jobs = new ConfigFile("jobs.ini");
        // Ten slots, Job_00 to Job_09; only Job_02 gets the command and executes, and the rest are
        // off with an empty File.
        for (int i = 0; i < 10; i++) {
            jobs.setProperty("Job_0" + i, "Execute", job != null && i == 2);
            jobs.setProperty("Job_0" + i, "File", job != null && i == 2 ? job : "");
        }
        jobs.save("jobs.ini", null);
    }

    static UPSAgent newAgent() throws Exception {
        // The boolean constructor, called with false.
        Constructor<UPSAgent> c = UPSAgent.class.getDeclaredConstructor(boolean.class);
        c.setAccessible(true);
        return c.newInstance(false);
    }

    static void call(Object o, Class<?> c, String name, Object arg) throws Exception {
        // Only a method taking a single ConfigFile is found.
        Method m = c.getDeclaredMethod(name, ConfigFile.class);
        m.setAccessible(true);
        m.invoke(o, arg);
    }

    /** What UPSAgent.main does with the settings, short of starting the polling threads; then the protocol's start. */
    VirtualUps load() throws Exception {
        agent = newAgent();
        // loadDefaults is declared in UpsApp, so it is looked up there. The four loads run in the
        // order UPSAgent.main uses.
        call(agent, UpsApp.class, "loadDefaults", new ConfigFile("upsmon.ini"));
        call(agent, UPSAgent.class, "loadJob", new ConfigFile("jobs.ini"));
        call(agent, UPSAgent.class, "loadUPS", new ConfigFile("upsmon.ini"));
        call(agent, UPSAgent.class, "startSchedule", new ConfigFile("upsmon.ini"));
        VirtualUps vu = agent.rvus.elementAt(0);
        // The serial UPS's protocol is started by hand.
        vu.getProtocol().start(vu);
        return vu;
    }

    /** Skips the test unless "shutdown" is the stand-in; notes where it writes. */
    void needShutdownStandIn() throws Exception {
        File found = null;
        // The first executable shutdown on PATH wins, as it does for the shell.
        for (String d : System.getenv("PATH").split(File.pathSeparator))
            if (found == null && new File(d, "shutdown").canExecute())
                found = new File(d, "shutdown");
        // It must be stubs/bin/shutdown: the parent of its folder must be named stubs.
        assumeTrue("stubs/bin must come first on PATH", found != null
                && found.getParentFile().getParentFile().getName().equals("stubs"));
        String log = System.getenv("SHUTDOWN_LOG");
        shutdownLog = new File(log != null ? log : "shutdown.log");
        // The length is noted so that shutdowns() returns only what this test's calls added to a
        // shared log.
        shutdownLogLength = shutdownLog.length();
    }

    /** What the shutdown stand-in recorded since needShutdownStandIn: its arguments, a line a call. */
    String shutdowns() throws Exception {
        if (!shutdownLog.exists())
            return "";
        byte[] b = Files.readAllBytes(shutdownLog.toPath());
        return new String(b, (int) shutdownLogLength, b.length - (int) shutdownLogLength);
    }

    void close() throws Exception {
        if (agent != null) {
            for (VirtualUps vu : agent.rvus)
                vu.getProtocol().stopRead();
            agent.stopShutdown();
        }
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        System.clearProperty("gnu.io.rxtx.SerialPorts");
        if (standIn != null)
            standIn.destroy();
        if (socat != null)
            socat.destroy();
        // The default log is deleted only if it was empty before this test and no SHUTDOWN_LOG was
        // given.
        if (shutdownLog != null && shutdownLogLength == 0 && System.getenv("SHUTDOWN_LOG") == null)
            shutdownLog.delete();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up silently after 100 × 50 ms = 5 s, so callers assert afterwards.
        for (int i = 0; i < 100 && !done.call(); i++)
            Thread.sleep(50);
    }
}
