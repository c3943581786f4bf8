/*
 * Lists the message IDs that travel from the device to the phone, each with its numeric wire code.
 * It also gives a reverse lookup from a received code to its constant, and the fixed length
 * expected for each message.
 */
package belvabex.he.remote868MHz.Model;

public enum enMessageIDs_BLEToPhone {
    MsgID_LocationMessage(0x01),
    MsgID_NoMoving_Indication (0x04),
    MsgID_CurrentPairedPetIdNotify(0x06),
    MsgID_LocationMessage_Ver2(0x08),
    MsgID_ReadPairingInformation(0x09),
    MsgID_WritePairingInformation(0x0A);
    private final int value;

    private enMessageIDs_BLEToPhone(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code not listed, such as 0x02. Callers must check the result before
     * using it, including before passing it to getMsgLen.
     */
    public static enMessageIDs_BLEToPhone fromInteger(int i)
    {
        switch (i) {

            case 0x01:  return MsgID_LocationMessage;
            case 0x04:  return MsgID_NoMoving_Indication;
            case 0x06:  return MsgID_CurrentPairedPetIdNotify;
            case 0x08:  return MsgID_LocationMessage_Ver2;
            case 0x09:  return MsgID_ReadPairingInformation;
            case 0x0A:  return MsgID_WritePairingInformation;
        }
        return null;
    }

    /**
     * Every constant has a case, so a non-null argument never gets the 0 default, and a null
     * argument makes the enum switch throw NullPointerException. The same code can have a
     * different length in each direction: ReadPairingInformation is 22 here but 4 in
     * enMessageIDs_PhoneToBLE.
     */
    public static int getMsgLen(enMessageIDs_BLEToPhone enMsgID)
    {
        int messageLength = 0;
        switch(enMsgID)
        {
            case MsgID_LocationMessage :                messageLength = 14;    break;
            case MsgID_NoMoving_Indication :            messageLength = 5;     break;
            case MsgID_CurrentPairedPetIdNotify:        messageLength = 4;     break;
            case MsgID_LocationMessage_Ver2:            messageLength = 28;    break;
            case MsgID_ReadPairingInformation:          messageLength = 22;    break;
            case MsgID_WritePairingInformation:         messageLength = 4;     break;
        }
        return messageLength;
    }
};
