package com.galberio.SNMP;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SnmpMessageTest {

    @Test
    public void getResponseEncodedAndDecodedAgain() throws Exception {
        SnmpPdu pdu = new SnmpPdu(0xA2, 4711);
        pdu.addVarbind(new Varbind(new OID("1.3.6.1.2.1.33.1.2.1.0"), new Asn1Value(2L)));
        pdu.addVarbind(new Varbind(new OID("1.3.6.1.2.1.33.1.1.2.0"), new Asn1Value("UPS 1")));
        byte[] wire = new SnmpMessage("public", pdu).encode().encode();

        SnmpMessage msg = SnmpMessage.decode(Asn1Value.decode(wire));
        assertEquals("public", msg.community);
        assertEquals(0xA2, msg.pdu.id);
        assertEquals(4711, msg.pdu.requestId);
        Varbind[] vb = msg.pdu.getVarbindArray();
        assertEquals(2, vb.length);
        assertEquals("1.3.6.1.2.1.33.1.2.1.0", vb[0].name.getOid().toString());
        assertEquals(2, vb[0].value.getInt());
        assertEquals("UPS 1", vb[1].value.getString());
    }

    @Test(expected = SnmpDecodeException.class)
    public void otherVersionIsRefused() throws Exception {
        Asn1Value[] content = {new Asn1Value(1L), new Asn1Value("public"), new SnmpPdu(0xA0, 1).encode()};
        SnmpMessage.decode(Asn1Value.decode(new Asn1Value(content).encode()));
    }
}
