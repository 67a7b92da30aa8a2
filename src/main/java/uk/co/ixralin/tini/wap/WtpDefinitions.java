/*
 * Holds WTP constants for the responder side: event codes, responder state values, header field
 * values together with the masks that extract them from header octets, abort types and reasons,
 * and transport information item codes. Several values are stored already shifted into the bit
 * positions their masks select, so a masked header byte can be compared directly with a constant
 * without any shifting. Because the interface is package-private, its constants can only be
 * reached inside this package.
 */
package uk.co.ixralin.tini.wap;

/**
 * Definitions associated with the Wireless Transaction Protocol.
 *
 */
interface WtpDefinitions {

    //----------------------------------------------------------------
    // ---=== Events ===---
    //----------------------------------------------------------------

    public static final byte EVENT_TR_INVOKE_REQ =               0x01;
    /**
     * Events 0x01 to 0x0B follow the primitives in order: invoke and result each have request,
     * indication, response and confirm, and abort has request, indication and response but no
     * confirm.
     */
    public static final byte EVENT_TR_INVOKE_IND =               0x02;
    public static final byte EVENT_TR_INVOKE_RES =               0x03;
    public static final byte EVENT_TR_INVOKE_CNF =               0x04;
    public static final byte EVENT_TR_RESULT_REQ =               0x05;
    public static final byte EVENT_TR_RESULT_IND =               0x06;
    public static final byte EVENT_TR_RESULT_RES =               0x07;
    public static final byte EVENT_TR_RESULT_CNF =               0x08;
    public static final byte EVENT_TR_ABORT_REQ  =               0x09;
    public static final byte EVENT_TR_ABORT_IND  =               0x0a;
    public static final byte EVENT_TR_ABORT_RES  =               0x0b;

    //----------------------------------------------------------------
    // ---=== States ===---
    //----------------------------------------------------------------

    public static final byte STATE_RESPONDER_LISTEN =            0x10;
    /**
     * Responder states 0x10 to 0x16 have the same numbers as the first seven WSP session states,
     * so a state byte must be read against the machine it belongs to.
     */
    public static final byte STATE_RESPONDER_TIDOK_WAIT =        0x11;
    public static final byte STATE_RESPONDER_INV_RESP_WAIT =     0x12;
    public static final byte STATE_RESPONDER_RES_WAIT =          0x13;
    public static final byte STATE_RESPONDER_RES_RES_WAIT =      0x14;
    public static final byte STATE_RESPONDER_WAIT_TIMEOUT =      0x15;
    public static final byte STATE_RESPONDER_TRANS_COMPLETE =    0x16;

    /**
     * STATE_NORESEND, at 0x1F, lies outside the 0x10 to 0x16 responder range.
     */
    public static final byte STATE_NORESEND =                    0x1f;

    //----------------------------------------------------------------
    // ---=== Header Types ===---
    //----------------------------------------------------------------

    public static final byte PDU_TYPE_NOTALLOWED =               0x00;
    /**
     * PDU types are multiples of 8, so they already sit in bits 3 to 6, which MASK_PDU_TYPE (0x78)
     * selects. For a first octet of 0x0A: 0x0A & 0x78 = 0x08, an invoke; 0x0A & 0x06 = 0x02, the
     * last packet of a message; and 0x0A & 0x01 = 0, so RID is clear.
     */
    public static final byte PDU_TYPE_INVOKE =                   0x08;
    public static final byte PDU_TYPE_RESULT =                   0x10;
    public static final byte PDU_TYPE_ACK =                      0x18;
    public static final byte PDU_TYPE_ABORT =                    0x20;
    public static final byte PDU_TYPE_SEGMENTED_INVOKE =         0x28;
    public static final byte PDU_TYPE_SEGMENTED_RESULT =         0x30;
    public static final byte PDU_TYPE_NEGATIVE_ACK =             0x38;

    //----------------------------------------------------------------
    // ---=== GTR/TTR Masks ===---
    //----------------------------------------------------------------
    public static final byte GTR_TTR_NOT_LAST_PACKET =           0x00;
    /**
     * GTR/TTR values are pre-shifted one bit left to fit MASK_GTR_TTR (0x06). The value 0x06, with
     * both bits set, means SAR is not supported.
     */
    public static final byte GTR_TTR_LAST_PACKET_OF_MESSAGE =    0x02;
    public static final byte GTR_TTR_LAST_PACKET_OF_GROUP =      0x04;
    public static final byte GTR_TTR_SAR_NOT_SUPPORTED =         0x06;

    // TCL values
    public static final byte TCL_CLASS_0 =           0;
    /**
     * Class values 0 to 2 fit inside the two low bits that MASK_TCL selects.
     */
    public static final byte TCL_CLASS_1 =           1;
    public static final byte TCL_CLASS_2 =           2;


    // Masks
    public static final byte MASK_RID =              0x01;
    /**
     * MASK_TCL (0x03) overlaps both MASK_RID and MASK_GTR_TTR, so these masks have to be applied
     * to different header octets, not to the same byte.
     */
    public static final byte MASK_GTR_TTR =          0x06;
    public static final byte MASK_PDU_TYPE =         0x78;
    /**
     * -0x80 is 0x80 as a byte, written this way because 0x80 does not fit a byte literal. Since &
     * promotes its operands to int with sign extension, b & MASK_CON gives -128 rather than 128
     * when the bit is set, so test the result against zero.
     */
    public static final byte MASK_CON =             -0x80;   // 1 bit
    public static final byte MASK_TCL =              0x03;   // 2 bits
    public static final byte MASK_UP =               0x10;   // 1 bit
    public static final byte MASK_TID_NEW =          0x20;   // 1 bit
    /**
     * -0x40 equals 0xC0 as a byte, which covers the top two bits, and it has the same
     * sign-extension effect as MASK_CON when used in an int expression.
     */
    public static final byte MASK_VERSION =         -0x40;   // 2 bits
    public static final byte MASK_TVE_TOK =          0x04;   // 1 bit

    // Abort reasons
    public static final byte MASK_ABORT_TYPE =       0x07;
    public static final byte ABORT_PROVIDER =        0;
    public static final byte ABORT_USER =            0x08;

    /**
     * WTP abort reasons are small codes from 0 to 9, separate from the WSP abort reasons at 0xE0
     * to 0xEE.
     */
    public static final byte ABORT_REASON_UNKNOWN =                0;
    public static final byte ABORT_REASON_PROTO_ERR =              1;
    public static final byte ABORT_REASON_INVALID_TID =            2;
    public static final byte ABORT_REASON_NOT_IMP_CL2 =            3;
    public static final byte ABORT_REASON_NOT_IMP_SAR =            4;
    public static final byte ABORT_REASON_NOT_IMP_USER_ACK =       5;
    public static final byte ABORT_REASON_WTP_VERSION_0 =          6;
    public static final byte ABORT_REASON_CAP_TEMP_EXCEEDED =      7;
    public static final byte ABORT_REASON_NO_RESPONSE =            8;
    public static final byte ABORT_REASON_MES_TOO_LARGE =          9;

    // TPI values
    public static final byte TPI_IDENTITY_ERROR =            0;
    /**
     * TPI identities are multiples of 8 and pre-shifted like the PDU types: 8 is 1 << 3, 16 is 2
     * << 3 and 24 is 3 << 3.
     */
    public static final byte TPI_IDENTITY_INFO =             8;
    public static final byte TPI_IDENTITY_OPTION =          16;
    public static final byte TPI_IDENTITY_PSN =             24;

    public static final byte TPI_ERROR_UNKNOWN_TPI =         16;
    public static final byte TPI_ERROR_UNKNOWN_CONTENT =     32;

    /**
     * Option codes run consecutively from 1 to 6.
     */
    public static final byte TPI_OPTION_MRU =                    1;
    public static final byte TPI_OPTION_TOTAL_MSG_SIZE =         2;
    public static final byte TPI_OPTION_DELAY_TX_TIMER =         3;
    public static final byte TPI_OPTION_MAX_GROUP =              4;
    public static final byte TPI_OPTION_CURRENT_TID =            5;
    public static final byte TPI_OPTION_NO_CACHED_TID =          6;
}
