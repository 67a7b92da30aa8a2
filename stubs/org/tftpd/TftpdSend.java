/*
 * Replacement of the TFTP server library org.tftpd (not served), for
 * talbeno.TalbenoManager: sends one file asked for by a TFTP read request
 * (RFC 1350: 512-byte DATA blocks from a port of its own, each resent until
 * its ACK arrives) from TftpdListen.directory, and reports the progress of
 * each transfer to the managers through TalbenoManager.setDownload.
 */
package org.tftpd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Vector;

import org.apache.commons.net.io.ToNetASCIIInputStream;
import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;

import talbeno.TalbenoManager;

public class TftpdSend extends Thread {

    static final int TIMEOUT = 2000;
    static final int RETRIES = 5;

    static Vector<TalbenoManager> managers = new Vector<TalbenoManager>();

    TFTPReadRequestPacket request;

    /**
     * The manager is told the progress of every transfer.
     */
    public static void addManager(TalbenoManager manager) {
        managers.add(manager);
    }

    TftpdSend(TFTPReadRequestPacket request) {
        super("TFTP send " + request.getFilename());
        setDaemon(true);
        this.request = request;
    }

    public void run() {
        InetAddress host = request.getAddress();
        int port = request.getPort();
        TFTP tftp = new TFTP();
        try {
            tftp.open();
            tftp.setSoTimeout(TIMEOUT);
            // only the file names of the served folder
            String directory = TftpdListen.directory;
            File file = directory == null ? null : new File(directory, new File(request.getFilename()).getName());
            if (file == null || !file.isFile()) {
                tftp.send(new TFTPErrorPacket(host, port, TFTPErrorPacket.FILE_NOT_FOUND, "File not found"));
                setDownload("File not found: " + request.getFilename(), host);
                return;
            }
            System.out.println("TFTP: sending " + file + " to " + host.getHostAddress());
            long length = file.length();
            long sent = 0;
            InputStream in = new FileInputStream(file);
            if (request.getMode() == TFTP.NETASCII_MODE) {
                in = new ToNetASCIIInputStream(in);
            }
            try {
                byte[] block = new byte[TFTPDataPacket.MAX_DATA_LENGTH];
                int number = 1;
                int n;
                do {
                    n = fill(in, block);
                    if (!sendBlock(tftp, new TFTPDataPacket(host, port, number, block, 0, n))) {
                        setDownload("Failed: no answer", host);
                        return;
                    }
                    sent += n;
                    setDownload(length == 0 ? 100 : (int) Math.min(100, sent * 100 / length), host);
                    number++;
                } while (n == block.length);
            } finally {
                in.close();
            }
            setDownload("Completed", host);
            System.out.println("TFTP: " + file.getName() + " sent to " + host.getHostAddress() + ", " + sent + " bytes");
        } catch (Exception e) {
            setDownload("Failed: " + e.getMessage(), host);
        } finally {
            tftp.close();
        }
    }

    /** Reads up to a whole block; less only at the end of the file. */
    static int fill(InputStream in, byte[] block) throws Exception {
        int n = 0;
        for (int r; n < block.length && (r = in.read(block, n, block.length - n)) != -1;) {
            n += r;
        }
        return n;
    }

    /** Sends a DATA block until its ACK comes back; false if the client stops answering. */
    static boolean sendBlock(TFTP tftp, TFTPDataPacket data) throws Exception {
        for (int i = 0; i < RETRIES; i++) {
            tftp.send(data);
            try {
                while (true) {
                    TFTPPacket answer = tftp.receive();
                    if (!answer.getAddress().equals(data.getAddress()) || answer.getPort() != data.getPort()) {
                        continue;
                    }
                    if (answer instanceof TFTPErrorPacket) {
                        throw new Exception(((TFTPErrorPacket) answer).getMessage());
                    }
                    if (answer instanceof TFTPAckPacket
                            && ((TFTPAckPacket) answer).getBlockNumber() == data.getBlockNumber()) {
                        return true;
                    }
                }
            } catch (SocketTimeoutException e) {
                // send the block again
            }
        }
        return false;
    }

    static void setDownload(String status, InetAddress host) {
        for (TalbenoManager manager : managers) {
            manager.setDownload(status, host);
        }
    }

    static void setDownload(int percent, InetAddress host) {
        for (TalbenoManager manager : managers) {
            manager.setDownload(percent, host);
        }
    }
}
