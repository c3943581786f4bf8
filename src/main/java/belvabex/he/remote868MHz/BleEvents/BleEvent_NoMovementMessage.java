/*
 * Holds two bytes, a pet number and a status, which are fixed at construction and read back by two
 * getters.
 */
package belvabex.he.remote868MHz.BleEvents;

public class BleEvent_NoMovementMessage {
    final byte m_NoMovementStatus;
    final byte m_PetNumber;

    /**
     * The pet number comes first, then the status.
     */
    public BleEvent_NoMovementMessage(byte PetNumber, byte NoMovementStatus)
    {
        m_PetNumber = PetNumber;
        m_NoMovementStatus = NoMovementStatus;
    }

    public byte GetPetNumber()
    {
        return m_PetNumber;
    }

    public byte GetMovementStatus()
    {
        return m_NoMovementStatus;
    }
}
