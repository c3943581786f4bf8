package belvabex.he.remote868MHz.BleEvents;

public class BleEvent_PairingInfo {

    byte[] m_bytesPairingInfo = null;

    /**
     * Creates a new instance
     */
    public BleEvent_PairingInfo(byte[] bytesPairingInfo) {
        // A null array throws NullPointerException here, before anything is stored.
        m_bytesPairingInfo = new byte[bytesPairingInfo.length];
        System.arraycopy(bytesPairingInfo, 0, m_bytesPairingInfo, 0, bytesPairingInfo.length);
        m_bytesPairingInfo = bytesPairingInfo;
    }

    /**
     * Returns the pairing information bytes.
     * @return byte[] The pairing information held by this instance.
     */
    public byte[] GetPairingBytes() {
        // Returns the held array itself, not a copy, so callers share and can change it.
        return m_bytesPairingInfo;
    }

}
