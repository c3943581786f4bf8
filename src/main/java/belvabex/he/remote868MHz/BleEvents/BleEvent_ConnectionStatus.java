/*
 * Holds one boolean that is fixed in the constructor and returned unchanged by its getter.
 */
package belvabex.he.remote868MHz.BleEvents;

public class BleEvent_ConnectionStatus {

    final boolean m_ConnStatus;


    public BleEvent_ConnectionStatus(boolean ConnStatus)
    {
        m_ConnStatus = ConnStatus;
    }

    public boolean GetConnectionState()
    {
        return m_ConnStatus;
    }

}
