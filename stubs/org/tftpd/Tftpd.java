/*
 * Replacement of the TFTP server library org.tftpd (not served), for
 * talbeno.TalbenoManager: a small TFTP server for read requests (RFC 1350).
 * Tftpd.main starts it on UDP 69 (or on the port given as the first argument);
 * TftpdListen.directory is the folder it serves from; TftpdSend sends each file
 * and reports its progress to the managers given to TftpdSend.addManager.
 * The packet work is done by Apache Commons Net's TFTP classes.
 */
package org.tftpd;

import java.net.SocketException;

public class Tftpd {

    /**
     * Starts the server in a thread of its own.
     *
     * @param args optional: the UDP port (69 if none)
     * @throws SocketException if the port cannot be opened
     */
    public static void main(String[] args) throws SocketException {
        new TftpdListen(args.length > 0 ? Integer.parseInt(args[0]) : 69).start();
    }
}
