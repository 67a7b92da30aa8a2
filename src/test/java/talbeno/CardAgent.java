package talbeno;

import java.io.IOException;
import java.util.Map;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP agent of a card for the tests: on 127.0.0.1 at UDP 161, the port the
 * managers ask; answers GETs from the given values, noSuchName to anything else.
 */
class CardAgent implements CommandResponder {

    Snmp snmp;
    Map<String, Variable> values;

    CardAgent(Map<String, Variable> values) throws IOException {
        this.values = values;
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    public void processPdu(CommandResponderEvent event) {
        PDU response = (PDU) event.getPDU().clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Variable value = values.get(vb.getOid().toDottedString());
            if (value == null) {
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                break;
            }
            vb.setVariable(value);
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        event.setProcessed(true);
    }

    void close() throws IOException {
        snmp.close();
    }
}
