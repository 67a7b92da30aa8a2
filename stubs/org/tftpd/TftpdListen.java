/*
 * Replacement of the TFTP server library org.tftpd (not served), for
 * talbeno.TalbenoManager: the thread that waits for TFTP requests on the
 * server port and starts a TftpdSend for each read request (RFC 1350).
 * Write requests are refused.
 */
package org.tftpd;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;

public class TftpdListen extends Thread {

    /** The folder whose files are served; nothing is served while it is null. */
    public static String directory = null;

    TFTP tftp = new TFTP();

    TftpdListen(int port) throws SocketException {
        super("TFTP server");
        setDaemon(true);
        tftp.open(port);
    }

    public void run() {
        while (true) {
            try {
                TFTPPacket packet = tftp.receive();
                if (packet instanceof TFTPReadRequestPacket) {
                    new TftpdSend((TFTPReadRequestPacket) packet).start();
                } else if (packet instanceof TFTPWriteRequestPacket) {
                    tftp.send(new TFTPErrorPacket(packet.getAddress(), packet.getPort(),
                            TFTPErrorPacket.ILLEGAL_OPERATION, "Read requests only"));
                }
            } catch (SocketTimeoutException e) {
                // keep waiting
            } catch (Exception e) {
                if (!tftp.isOpen()) {
                    return;
                }
                System.out.println("TFTP: " + e);
            }
        }
    }
}
