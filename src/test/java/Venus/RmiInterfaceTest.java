/*
 * Exports a UPSnmp over an RMI registry created on a free port, then looks it up as a remote
 * client would and compares its login users with UPSnmp.accesses. The settings come from
 * run/default copied into the temporary folder. tearDown unexports both the object and the
 * registry.
 */
package Venus;

import static org.junit.Assert.assertEquals;

import com.galberio.swing.LoginUser;
import com.galberio.swing.UserAdmin;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The RMI interface of PowerNETGuard, joined as UPSnmp.main joins it when WEB=1. */
public class RmiInterfaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UPSnmp m;

    /**
     * Binds port 0 so the system picks a free port, then closes it; another process could still
     * take the port before the registry binds it.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    @Test
    public void lookupReturnsTheLoginUsers() throws Exception {
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        UPSnmp.accesses = UserAdmin.getLoginUsers();
        // Both ports are picked at run time, so the test does not depend on any fixed port being
        // free.
        UPSnmp.portRegistry = freePort();
        UPSnmp.portService = freePort();

        m = new UPSnmp();
        m.rmiRegistry = LocateRegistry.createRegistry(UPSnmp.portRegistry);
        // The lookup below reaches the registry through this host address rather than through
        // loopback.
        UPSnmp.router = InetAddress.getLocalHost().getHostAddress();
        m.sbind();

        // The test passes only if sbind bound the object under the name "PowerNETGuard".
        RemoteInterface r = (RemoteInterface) LocateRegistry.getRegistry(UPSnmp.router, UPSnmp.portRegistry).lookup("PowerNETGuard");
        Vector<LoginUser> users = r.getLoginUsers();
        assertEquals(UPSnmp.accesses.size(), users.size());
        // The users come back through a remote call, so only their count and the first name are
        // compared.
        assertEquals(UPSnmp.accesses.get(0).name, users.get(0).name);
    }

    @After
    public void tearDown() throws Exception {
        if (m != null) {
            // force = true unexports even while calls are in progress; unexporting the registry
            // frees its port.
            UnicastRemoteObject.unexportObject(m, true);
            UnicastRemoteObject.unexportObject(m.rmiRegistry, true);
        }
        for (Window w : Window.getWindows()) w.dispose();
    }
}
