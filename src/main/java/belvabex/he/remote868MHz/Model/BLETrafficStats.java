/*
 * Four static counters shared by the whole process. Every add and get is synchronized on the
 * class, so BLE callback and command threads can update them while a screen reads them. They are
 * plain ints that are never reset, so they wrap to negative past Integer.MAX_VALUE.
 */
package belvabex.he.remote868MHz.Model;

/**
 * Process-wide counts of the frames and bytes received from and sent to the receiver.
 */
public class BLETrafficStats {
    private static int m_RxFrameCount = 0;
    private static int m_RxByteCount = 0;
    private static int m_TxFrameCount = 0;
    private static int m_TxByteCount = 0;

    public static synchronized void AddRxFrameCount(int count) { m_RxFrameCount += count; }
    public static synchronized void AddRxByteCount(int count) { m_RxByteCount += count; }
    public static synchronized void AddTxFrameCount(int count) { m_TxFrameCount += count; }
    public static synchronized void AddTxByteCount(int count) { m_TxByteCount += count; }

    public static synchronized int GetRxFrameCount() { return m_RxFrameCount; }
    public static synchronized int GetRxByteCount() { return m_RxByteCount; }
    public static synchronized int GetTxFrameCount() { return m_TxFrameCount; }
    public static synchronized int GetTxByteCount() { return m_TxByteCount; }
}
