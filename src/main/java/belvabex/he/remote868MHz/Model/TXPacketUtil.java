/*
 * Helpers for building and reading binary packets. One part is an 8-bit additive checksum over a
 * whole byte array or over an inclusive index range. The other part converts float, 32-bit and
 * 16-bit values to and from byte arrays in the byte order chosen by EnSerialByteOrder. Every
 * conversion uses java.nio.ByteBuffer, and any byteOrder other than Little_Endian, null included,
 * selects big-endian.
 */
package belvabex.he.remote868MHz.Model;

public class TXPacketUtil {
    final static String TAG = TXPacketUtil.class.getName();
    /////////////////////////////////////////////////////////////////
    ///////////////////////////CheckSum ////////////////////////////
    ////////////////////////////////////////////////////////////////
    public static byte getCheckSum(byte[] data) {
        // Sums the signed bytes and keeps the low 8 bits, which equals the unsigned sum modulo
        // 256. For example, 0x80 and 0x90 give -128 + -112 = -240, and -240 & 0xFF = 0x10, the
        // same as (128 + 144) mod 256. An empty array gives 0.
        int calculatedChkSum = 0;
        for (int i = 0; i < data.length; i++) {
            calculatedChkSum += data[i];
        }
        calculatedChkSum = (calculatedChkSum & 0xFF);
        return (byte) calculatedChkSum;
    }

    /**
     * Same checksum over payload[idxStart..idxEnd] with both ends included, so idxStart 1 and
     * idxEnd 3 add three bytes. If idxEnd < idxStart the loop does not run and the result is 0. An
     * index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static byte getCheckSum(byte[] payload, int idxStart, int idxEnd) {
        int calculatedChkSum = 0;
        for (int i = idxStart; i <= idxEnd; i++)
            calculatedChkSum += payload[i];
        calculatedChkSum = (calculatedChkSum & 0xFF);
        return (byte) calculatedChkSum;
    }
    ////////////////////////////////////////////////////////////////////
    ////////////////////Conversions to byte array////////////////////////
    ////////////////////////////////////////////////////////////////////

    public static byte[] float_To_ByteArray(float value, EnSerialByteOrder byteOrder) {
        // Writes the 4 IEEE 754 bytes of the float: 1.0f becomes 3F 80 00 00 big-endian or 00 00
        // 80 3F little-endian.
        return byteOrder == EnSerialByteOrder.Little_Endian ?
                java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putFloat(value).array() :
                java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.BIG_ENDIAN).putFloat(value).array();
    }

    public static byte[] UINT32_To_ByteArray(int value, EnSerialByteOrder byteOrder) {
        // Writes the int's 32 bits unchanged, so 0x01020304 becomes 04 03 02 01 little-endian.
        return byteOrder == EnSerialByteOrder.Little_Endian ?
                java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(value).array() :
                java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.BIG_ENDIAN).putInt(value).array();
    }

    public static byte[] UINT16_To_ByteArray(short value, EnSerialByteOrder byteOrder) {
        // Writes the short's 16 bits: 0x1234 becomes 34 12 little-endian or 12 34 big-endian.
        return byteOrder == EnSerialByteOrder.Little_Endian ?
                java.nio.ByteBuffer.allocate(2).order(java.nio.ByteOrder.LITTLE_ENDIAN).putShort(value).array() :
                java.nio.ByteBuffer.allocate(2).order(java.nio.ByteOrder.BIG_ENDIAN).putShort(value).array();
    }


    ////////////////////////////////////////////////////////////////////
    ////////////////////Conversions from byte array////////////////////////
    ////////////////////////////////////////////////////////////////////
    public static short UINT16_From_ByteArray(byte[] arr, int offset, EnSerialByteOrder byteOrder) {
        // Reads the 2 bytes starting at offset as a signed short, so FF FF gives -1 and a caller
        // wanting 0..65535 masks with 0xFFFF. An offset + 2 past the array end throws
        // IndexOutOfBoundsException.
        return byteOrder == EnSerialByteOrder.Little_Endian ?
                java.nio.ByteBuffer.wrap(arr, offset,2).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort() :
                java.nio.ByteBuffer.wrap(arr, offset,2).order(java.nio.ByteOrder.BIG_ENDIAN).getShort();
    }
    /**
     * Reads 4 bytes at offset as an IEEE 754 float, reversing float_To_ByteArray when both use the
     * same byte order.
     */
    public static float bytes_To_Float(byte[] arr, int offset, EnSerialByteOrder byteOrder) {
        return byteOrder == EnSerialByteOrder.Little_Endian?
                java.nio.ByteBuffer.wrap(arr, offset, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getFloat() :
                java.nio.ByteBuffer.wrap(arr, offset, 4).order(java.nio.ByteOrder.BIG_ENDIAN).getFloat();
    }
}
