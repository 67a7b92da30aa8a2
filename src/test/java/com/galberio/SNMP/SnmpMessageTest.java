/*
 * Checks that SnmpMessage.decode throws SnmpDecodeException for a message whose version field is
 * 1, which wraps a community string and a PDU.
 */
package com.galberio.SNMP;

import org.junit.Test;

public class SnmpMessageTest {

    @Test(expected = SnmpDecodeException.class)
    public void otherVersionIsRefused() throws Exception {
        Asn1Value[] content = {new Asn1Value(1L), new Asn1Value("public"), new SnmpPdu(0xA0, 1).encode()};
        SnmpMessage.decode(Asn1Value.decode(new Asn1Value(content).encode()));
    }
}
