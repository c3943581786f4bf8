/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package belvabex.he.remote868MHz.BleEvents;

public class BleEvent_Ack_SavePairing {
}
