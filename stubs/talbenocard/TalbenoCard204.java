/*
 * Stand-in for a TalbeNo 204 network card (the device that
 * talbeno.TalbenoManager200 upgrades): the browse and SNMP answers of
 * TalbenoCard 204, plus the card's FTP server (Apache FtpServer, TCP 21, user
 * fwupgrade, files under dir/) and SSH server (Apache MINA sshd, TCP 22, user
 * admin), whose "reboot" command installs the uploaded fwupgrade/fwapp.204.
 * Every reboot is also appended to dir/reboot.log. Run it in a network
 * namespace of its own (see netns.sh):
 *
 *   TalbenoCard204 [mac=..] [name=..] [dir=.] [fwupgrade=fwupgrade] [admin=admin]
 */
package talbenocard;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class TalbenoCard204 {

    public static void main(String[] args) throws Exception {
        List<String> cardArgs = new ArrayList<String>();
        cardArgs.add("204");
        File dir = new File(".");
        String ftpPwd = "fwupgrade";
        String adminPwd = "admin";
        for (String a : args) {
            if (a.startsWith("fwupgrade=")) ftpPwd = a.substring(10);
            else if (a.startsWith("admin=")) adminPwd = a.substring(6);
            else cardArgs.add(a);
            if (a.startsWith("dir=")) dir = new File(a.substring(4));
        }
        final File home = dir.getAbsoluteFile();
        new File(home, "fwupgrade").mkdirs();

        // FTP: fwupgrade may write under dir/
        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        ftpFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("fwupgrade");
        user.setPassword(ftpPwd);
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        ftpFactory.getUserManager().save(user);
        ftpFactory.setFtplets(Collections.<String, Ftplet>singletonMap("log", new DefaultFtplet() {
            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) {
                System.out.println("FTP: " + request.getArgument() + " received from "
                        + session.getClientAddress().getAddress().getHostAddress());
                return FtpletResult.DEFAULT;
            }
        }));
        FtpServer ftp = ftpFactory.createServer();
        ftp.start();

        // SSH: admin may run reboot
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setPort(22);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(home, "hostkey.ser").toPath()));
        final String pwd = adminPwd;
        sshd.setPasswordAuthenticator((u, p, s) -> u.equals("admin") && p.equals(pwd));
        sshd.setCommandFactory((channel, command) -> new CardCommand(command, home));
        sshd.start();

        TalbenoCard.main(cardArgs.toArray(new String[0]));
        System.out.println("FTP on TCP 21 (fwupgrade), SSH on TCP 22 (admin), files in " + home);
    }

    /** A command run over SSH: the card knows reboot only. */
    static class CardCommand implements Command {
        String command;
        File home;
        OutputStream out;
        ExitCallback exit;

        CardCommand(String command, File home) {
            this.command = command;
            this.home = home;
        }

        public void start(ChannelSession channel, Environment env) throws IOException {
            System.out.println("SSH: " + env.getEnv().get(Environment.ENV_USER) + " runs \"" + command + "\"");
            if (!command.trim().equals("reboot")) {
                out.write((command + ": command not found\n").getBytes());
                out.flush();
                exit.onExit(127);
                return;
            }
            // In this stub, reboot only logs whether fwapp.204 exists and how big it is, appends
            // that line to reboot.log, prints the shutdown notice and exits with 0. Nothing is
            // installed and the FTP, SSH, browse and SNMP servers keep running. On a Debian
            // system, reboot restarts the machine.
            File fw = new File(home, "fwupgrade/fwapp.204");
            String line = new Date() + " reboot, " + (fw.isFile() ? "installing " + fw.getName() + " (" + fw.length()
                    + " bytes)" : "no new firmware");
            FileWriter log = new FileWriter(new File(home, "reboot.log"), true);
            log.write(line + "\n");
            log.close();
            System.out.println("SSH: " + line);
            out.write("The system is going down for reboot NOW!\n".getBytes());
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
    }
}
