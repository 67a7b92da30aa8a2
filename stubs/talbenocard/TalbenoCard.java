/*
 * Stand-in for a TalbeNo network card (the device that talbeno.TalbenoManager
 * and talbeno.TalbenoManager200 find, identify and upgrade). Run it where the
 * managers can reach it: in a network namespace of its own (see netns.sh), as
 * it binds the card's ports on every address:
 *
 *   TalbenoCard 100|204 [mac=00-60-35-12-34-56] [name=Server room UPS] [dir=.] [private=private]
 *
 * - UDP 33000: answers the type-16 browse request (GET_BROWSEDATA, the layout
 *   talbeno.CommThread reads) with the card's version, name and device data;
 *   logs the one-byte upgrade notice {17} of Talbeno Manager 1.0.
 * - UDP 161: an SNMPv1 agent (snmp4j, community public for GETs) with the
 *   values the managers ask for: ifPhysAddress, sysDescr, ifNumber, UPS-MIB
 *   software versions and the enterprise name and version OIDs. Unknown OIDs
 *   get noSuchName.
 * - 100 only: the SET of 1.3.6.1.4.1.5491.6.8.1.0 = 2 (private community) reboots
 *   the card into its loader: it asks for an address by DHCP (DISCOVER, then
 *   REQUEST, from UDP 68 with its MAC address) and fetches TINI400 by TFTP from
 *   the server the ACK names; the file is written to dir/TINI400.
 * - 204: the firmware comes by FTP and the reboot by SSH: TalbenoCard204 starts
 *   those servers and this agent.
 */
package talbenocard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.dhcp4java.DHCPConstants;
import org.dhcp4java.DHCPPacket;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class TalbenoCard implements CommandResponder {

    static final String REBOOT_OID = "1.3.6.1.4.1.5491.6.8.1.0";

    String model;
    byte[] mac;
    String name = "Server room UPS";
    String version;
    String privateCommunity = "private";
    File dir = new File(".");
    Map<String, Variable> mib = new HashMap<String, Variable>();

    public static void main(String[] args) throws Exception {
        TalbenoCard card = new TalbenoCard(args);
        card.start();
        System.out.println("TalbeNo " + card.model + " card " + hex(card.mac) + " \"" + card.name
                + "\": browse on UDP 33000, SNMP on UDP 161");
    }

    public TalbenoCard(String[] args) {
        model = args[0];
        String m = model.equals("100") ? "00-60-35-12-34-56" : "00-02-63-20-40-01";
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (kv[0].equals("mac")) m = kv[1];
            else if (kv[0].equals("name")) name = kv[1];
            else if (kv[0].equals("dir")) dir = new File(kv[1]);
            else if (kv[0].equals("private")) privateCommunity = kv[1];
            else throw new IllegalArgumentException("unknown setting " + args[i]);
        }
        mac = OctetString.fromHexString(m, '-').getValue();
        if (model.equals("100")) {
            version = "TalbeNo 100 plus - AppVer 3.02";
            mib.put("1.3.6.1.2.1.2.2.1.6", new OctetString(mac));
            mib.put("1.3.6.1.2.1.1.1.0", new OctetString("TalbeNo 100 plus"));
            mib.put("1.3.6.1.4.1.5491.6.6.2.0", new OctetString(name));
            mib.put("1.3.6.1.4.1.5491.5.1.1.3.0", new OctetString("TalbeNo 100 plus SNMP Agent - AppVer 3.02"));
        } else {
            // a card on Debian wheezy: interface 1 is the loopback
            version = "TalbeNo 204 - AppVer 2.04";
            mib.put("1.3.6.1.2.1.2.1.0", new Integer32(2));
            mib.put("1.3.6.1.2.1.2.2.1.6.1", new OctetString());
            mib.put("1.3.6.1.2.1.2.2.1.6.2", new OctetString(mac));
            mib.put("1.3.6.1.2.1.1.1.0", new OctetString("TalbeNo 204"));
            mib.put("1.3.6.1.2.1.33.1.1.3.0", new OctetString(name));
            mib.put("1.3.6.1.2.1.33.1.1.4.0", new OctetString("2.04"));
        }
    }

    public void start() throws Exception {
        final DatagramSocket udp = new DatagramSocket(33000);
        Thread t = new Thread("browse") {
            public void run() {
                browse(udp);
            }
        };
        t.start();
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/161")));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    /** Answers the UDP browse requests. */
    void browse(DatagramSocket udp) {
        byte[] b = new byte[2000];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(b, b.length);
                udp.receive(p);
                if (p.getLength() == 1 && b[0] == 17) {
                    System.out.println("UDP: upgrade notice from " + p.getAddress().getHostAddress());
                    continue;
                }
                int type = (b[0] & 0xff) + 256 * (b[1] & 0xff);
                if (p.getLength() < 16 || type != 16 || b[14] != 0) {
                    continue;
                }
                byte[] r = browseReply(b[2], b[3]);
                udp.send(new DatagramPacket(r, r.length, p.getAddress(), p.getPort()));
                System.out.println("UDP: browse from " + p.getAddress().getHostAddress() + ":" + p.getPort() + " answered");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A type-16 response: 16-byte header, then the browse data. */
    byte[] browseReply(byte dev0, byte dev1) {
        byte[] r = new byte[16 + 32 + 72 + 20 + 20 + 1 + 1 + 16 + 2 + 20 + 30 + 30 + 2 + 1];
        r[0] = 16;
        r[2] = dev0;
        r[3] = dev1;
        r[14] = 1; // response flag
        int k = 16;
        k = put(r, k, 32, version);
        k = put(r, k, 72, "TalbeNo " + model);
        k = put(r, k, 20, "");
        k = put(r, k, 20, name);
        r[k++] = 21; // device type: GPSER UPS
        r[k++] = 3; // communication type: TCP/IP
        k = put(r, k, 16, "TB" + model + "-" + hex(mac).replace("-", "").substring(6));
        r[k++] = 1; // device number
        r[k++] = 0;
        k = put(r, k, 20, "UPS");
        k = put(r, k, 30, "OK");
        k = put(r, k, 30, "Normal");
        r[k++] = 0; // time to shutdown
        r[k++] = 0;
        r[k] = 0; // no password
        return r;
    }

    static int put(byte[] r, int k, int length, String s) {
        for (int i = 0; i < s.length() && i < length; i++) {
            r[k + i] = (byte) s.charAt(i);
        }
        return k + length;
    }

    /** SNMP GET and SET. */
    public void processPdu(CommandResponderEvent event) {
        PDU pdu = event.getPDU();
        if (pdu == null) {
            return;
        }
        String community = new String(event.getSecurityName());
        PDU response = (PDU) pdu.clone();
        response.setType(PDU.RESPONSE);
        boolean reboot = false;
        Vector<? extends VariableBinding> vbs = response.getVariableBindings();
        for (int i = 0; i < vbs.size(); i++) {
            VariableBinding vb = vbs.get(i);
            String oid = vb.getOid().toDottedString();
            // In this stub, a GETNEXT, or any other request type except GET and the reboot SET,
            // gets noSuchName at index 1. An SNMPv1 agent answers GETNEXT with the next OID. A
            // request whose community does not match is also answered here with noSuchName, where
            // an SNMPv1 agent discards it.
            if (pdu.getType() == PDU.GET && community.equals("public") && mib.containsKey(oid)) {
                vb.setVariable(mib.get(oid));
            } else if (pdu.getType() == PDU.SET && community.equals(privateCommunity) && model.equals("100")
                    && oid.equals(REBOOT_OID) && vb.getVariable().toInt() == 2) {
                reboot = true;
            } else {
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                reboot = false;
                break;
            }
        }
        System.out.println("SNMP: " + PDU.getTypeString(pdu.getType()) + " " + pdu.getVariableBindings()
                + " from " + event.getPeerAddress() + (response.getErrorStatus() != 0 ? " -> noSuchName" : " -> ok"));
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        event.setProcessed(true);
        if (reboot) {
            new Thread("loader") {
                public void run() {
                    load();
                }
            }.start();
        }
    }

    /** The loader of a TalbeNo 100 plus: an address by DHCP, then the firmware by TFTP. */
    void load() {
        System.out.println("Reboot: loader asks for an address by DHCP");
        try {
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.setBroadcast(true);
            s.bind(new InetSocketAddress(68));
            s.setSoTimeout(4000);
            int xid = new Random().nextInt();
            DHCPPacket offer = null;
            for (int i = 0; i < 3 && offer == null; i++) {
                send(s, dhcp(xid, DHCPConstants.DHCPDISCOVER));
                offer = receive(s, xid, DHCPConstants.DHCPOFFER);
            }
            if (offer == null) {
                System.out.println("DHCP: no offer");
                s.close();
                return;
            }
            System.out.println("DHCP: offered " + offer.getYiaddr().getHostAddress() + " by "
                    + offer.getOptionAsInetAddr(DHCPConstants.DHO_DHCP_SERVER_IDENTIFIER).getHostAddress());
            DHCPPacket request = dhcp(xid, DHCPConstants.DHCPREQUEST);
            request.setOptionAsInetAddress(DHCPConstants.DHO_DHCP_REQUESTED_ADDRESS, offer.getYiaddr());
            request.setOptionAsInetAddress(DHCPConstants.DHO_DHCP_SERVER_IDENTIFIER,
                    offer.getOptionAsInetAddr(DHCPConstants.DHO_DHCP_SERVER_IDENTIFIER));
            send(s, request);
            DHCPPacket ack = receive(s, xid, DHCPConstants.DHCPACK);
            s.close();
            if (ack == null) {
                System.out.println("DHCP: no ACK");
                return;
            }
            // The leased yiaddr and mask are only printed, and no interface is set up with them.
            // So the TFTP request goes out from whatever address the host already has, unlike a
            // DHCP client, which takes on the leased address before using it.
            InetAddress server = ack.getSiaddr();
            System.out.println("DHCP: address " + ack.getYiaddr().getHostAddress() + ", mask "
                    + ack.getOptionAsInetAddr(DHCPConstants.DHO_SUBNET_MASK).getHostAddress()
                    + ", boot server " + server.getHostAddress());

            dir.mkdirs();
            File file = new File(dir, "TINI400");
            TFTPClient tftp = new TFTPClient();
            tftp.open();
            OutputStream out = new FileOutputStream(file);
            try {
                int n = tftp.receiveFile("TINI400", TFTP.BINARY_MODE, out, server);
                System.out.println("TFTP: TINI400 received from " + server.getHostAddress() + ", " + n
                        + " bytes, written to " + file);
            } finally {
                out.close();
                tftp.close();
            }
        } catch (Exception e) {
            System.out.println("Loader: " + e);
        }
    }

    DHCPPacket dhcp(int xid, byte type) {
        DHCPPacket p = new DHCPPacket();
        p.setOp(DHCPConstants.BOOTREQUEST);
        p.setHtype(DHCPConstants.HTYPE_ETHER);
        p.setHlen((byte) 6);
        p.setXid(xid);
        p.setFlags((short) 0x8000); // answer by broadcast
        p.setChaddr(mac);
        p.setDHCPMessageType(type);
        return p;
    }

    static void send(DatagramSocket s, DHCPPacket p) throws Exception {
        byte[] b = p.serialize();
        s.send(new DatagramPacket(b, b.length, InetAddress.getByName("255.255.255.255"), 67));
    }

    static DHCPPacket receive(DatagramSocket s, int xid, byte type) throws Exception {
        try {
            while (true) {
                DatagramPacket dp = new DatagramPacket(new byte[1500], 1500);
                s.receive(dp);
                DHCPPacket p = DHCPPacket.getPacket(dp);
                if (p.getXid() == xid && p.getDHCPMessageType() != null && p.getDHCPMessageType() == type) {
                    return p;
                }
            }
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    static String hex(byte[] b) {
        return new OctetString(b).toHexString('-');
    }
}
