package talbeno;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SSH.reboot logs in to the card as admin and runs its reboot command, on an SSH
 * server on the loopback address at port 22 (the port SSH.reboot uses); with a
 * wrong password no command runs.
 */
public class SSHTest {

    SshServer sshd;
    List<String> commands = new Vector<String>();

    @Before
    public void start() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(22);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> user.equals("admin") && password.equals("secret"));
        sshd.setCommandFactory((channel, command) -> new Command() {
            OutputStream out;
            ExitCallback exit;

            public void start(ChannelSession channel, Environment env) throws IOException {
                commands.add(command);
                out.write("going down\n".getBytes());
                out.flush();
                exit.onExit(0);
            }

            public void destroy(ChannelSession channel) {
            }

            public void setInputStream(InputStream in) {
            }

            public void setOutputStream(OutputStream out) {
                this.out = out;
            }

            public void setErrorStream(OutputStream err) {
            }

            public void setExitCallback(ExitCallback exit) {
                this.exit = exit;
            }
        });
        sshd.start();
    }

    @After
    public void stop() throws Exception {
        sshd.stop(true);
    }

    @Test(timeout = 30000)
    public void runsTheRebootCommand() {
        SSH.reboot("127.0.0.1", "secret");
        assertEquals("[reboot]", commands.toString());
    }

    @Test(timeout = 30000)
    public void runsNothingWithAWrongPassword() {
        SSH.reboot("127.0.0.1", "wrong");
        assertEquals("[]", commands.toString());
    }
}
