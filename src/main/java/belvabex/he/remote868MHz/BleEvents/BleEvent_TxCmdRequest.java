package belvabex.he.remote868MHz.BleEvents;

public class BleEvent_TxCmdRequest {
    byte[] m_bytesCmdPayload = null;
    int m_RepeatCount = 0;

    /**
     * Creates a new instance
     */
    public BleEvent_TxCmdRequest(byte[] bytesCmdPayload, int RepeatCount) {
        // The caller's array is kept by reference, not copied; later changes to it show through
        // the getter.
        m_bytesCmdPayload = bytesCmdPayload;
        m_RepeatCount = RepeatCount;
    }

    /***
     * Returns the command payload to transmit.
     * @return byte[] The command payload held by this instance.
     */
    public byte[] GetCmdPayloadBytes() {
        return m_bytesCmdPayload;
    }

    public int GetRepeatCount()
    {
        return m_RepeatCount;
    }

}
