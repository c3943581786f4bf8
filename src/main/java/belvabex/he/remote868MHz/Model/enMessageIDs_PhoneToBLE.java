/*
 * Lists the message IDs that travel from the phone to the device, with their wire codes, a reverse
 * lookup from code to constant, and each message's length not counting its SYNC bytes.
 */
package belvabex.he.remote868MHz.Model;

public enum enMessageIDs_PhoneToBLE {
    MsgID_SwitchInfo(0x02),
    MsgID_SetReceiverConfig(0x03),
    MsgID_Set_LcdRemote_Alarm(0x07),
    MsgID_ReadPairingInformation(0x09),
    MsgID_WritePairingInformation(0x0A);
    private final int value;

    private enMessageIDs_PhoneToBLE(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    /**
     * Unlisted codes such as 0x01 return null. The codes 0x09 and 0x0A are shared with the
     * matching enMessageIDs_BLEToPhone constants.
     */
    public static enMessageIDs_PhoneToBLE fromInteger(int i) {
        switch (i) {
            case 0x02:
                return MsgID_SwitchInfo;
            case 0x03:
                return MsgID_SetReceiverConfig;
            case 0x07:
                return MsgID_Set_LcdRemote_Alarm;
            case 0x09:
                return MsgID_ReadPairingInformation;
            case 0x0A:
                return MsgID_WritePairingInformation;
        }
        return null;
    }

    /**
     * Each of the five constants has a case, and a null argument throws NullPointerException from
     * the switch. WritePairingInformation is 22 and ReadPairingInformation is 4 here, the reverse
     * of the device-to-phone lengths.
     */
    public static int getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE enMsgID)
    {
        int messageLength = 0;
        switch(enMsgID)
        {
            case MsgID_SwitchInfo :                 messageLength = 6;     break;
            case MsgID_ReadPairingInformation:      messageLength = 4;     break;
            case MsgID_WritePairingInformation:     messageLength = 22;    break;
            case MsgID_SetReceiverConfig:           messageLength = 6;     break;
            case MsgID_Set_LcdRemote_Alarm:         messageLength = 5;     break;
        }
        return messageLength;
    }
};
