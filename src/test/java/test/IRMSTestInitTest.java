package test;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * IRMSTest's Init: it writes name, cold start, identifier and log call to the
 * agent, waits the 30 s the device takes, reads them back and says whether they
 * are what it wrote. The agent here is an SNMPv1 responder that keeps what is set.
 */
public class IRMSTestInitTest {

    Map<OID, Variable> values = new HashMap<OID, Variable>();
    DefaultUdpTransportMapping transport;
    Snmp agent;
    IRMSTest window;

    @Before
    public void startAgent() throws Exception {
        transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        agent = new Snmp(transport);
        agent.addCommandResponder(new CommandResponder() {
            public void processPdu(CommandResponderEvent e) {
                PDU response = (PDU) e.getPDU().clone();
                response.setType(PDU.RESPONSE);
                synchronized (values) {
                    for (int i = 0; i < response.size(); i++) {
                        VariableBinding vb = response.get(i);
                        if (e.getPDU().getType() == PDU.SET)
                            values.put(vb.getOid(), vb.getVariable());
                        else if (values.containsKey(vb.getOid()))
                            vb.setVariable(values.get(vb.getOid()));
                        else {
                            response.setErrorStatus(PDU.noSuchName);
                            response.setErrorIndex(i + 1);
                        }
                    }
                }
                try {
                    e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                            e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
                            e.getStateReference(), new StatusInformation());
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        });
        agent.listen();
        IRMSTest.port = transport.getListenAddress().getPort();
    }

    @After
    public void stop() throws Exception {
        for (Window w : Window.getWindows())
            w.dispose();
        agent.close();
    }

    @Test(timeout = 90000)
    public void initReadsBackWhatItSet() throws Exception {
        IRMSTest.main(new String[] {"127.0.0.1"});
        for (Frame f : Frame.getFrames())
            if (f instanceof IRMSTest) window = (IRMSTest) f;
        click(find(window, AbstractButton.class, "Init [1]"));

        final Window ask = dialog("Serial number");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(ask, JTextField.class, null).setText("SN0042");
            }
        });
        click(find(ask, AbstractButton.class, "OK"));

        Window result = dialog("Init");
        assertEquals("Init successful", find(result, JOptionPane.class, null).getMessage());
        synchronized (values) {
            assertEquals("SN0042\r", values.get(new OID("1.3.6.1.4.1.5491.2.6.4.0")).toString());
            assertEquals(3, values.get(new OID("1.3.6.1.4.1.5491.2.8.1.0")).toInt());
        }
    }

    /** Waits for the option pane whose message starts with the text. */
    Window dialog(String message) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                if (p != null && String.valueOf(p.getMessage()).startsWith(message)) return w;
            }
            Thread.sleep(100);
        }
    }

    void click(final AbstractButton b) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
