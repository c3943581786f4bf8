package belvabex.he.remote868MHz.Model;

/**
 * Byte order used for serial data.
 */
public enum EnSerialByteOrder {
    /**
     * Least significant byte first, as opposed to most significant first.
     */
    Little_Endian,
    Big_Endian
}
