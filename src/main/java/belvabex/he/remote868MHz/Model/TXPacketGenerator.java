package belvabex.he.remote868MHz.Model;

import android.util.Log;

import java.util.Formatter;

import belvabex.he.remote868MHz.BluetoothLeService;

/**
 * This class generates transmit payload bytes and helps out with broadcasting it
 * over bluetooth to any other device.
 */
public class TXPacketGenerator {

	
	////////////////////////////////////////////
	// Utilities for guiding data structure//
	///////////////////////////////////////////

	/**
	 * A helper function to generate switch information bytes payload (including checksum).
	 * @param repeat_sequence
	 * @param long_press
	 * @return The payload, or null if an argument is out of range.
	 */
	public static byte[] getBytes_SetSwitchInfo(byte PetNumber, boolean repeat_sequence, byte Device_Address, boolean long_press)
	{
		if(Device_Address > PetLocation.MAX_PETS_CNT) // May be only "Mute. Ring" Remotes. So that is known from 0-9 pets, but all other remotes, allow Ring/Shock.
			return null;

		if(PetNumber > PetLocation.MAX_PETS_CNT) // max limit to stay within from all sources of control (Smart Monitor, Remote Monitor, IShock/IBark Collar Transmitters).
			return null;

		// Layout: [0] message ID, [1] device address, [2] data length, data bytes, last byte
		// checksum.
		byte[] TxPacket = new byte[enMessageIDs_PhoneToBLE.getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE.MsgID_SwitchInfo)];

		byte MsgSW_Info = (byte) makeSwitchPressInfo(repeat_sequence, long_press).getValue(); // encapsulates repeat_sequence and long press into 1 byte

		TxPacket[0] = (byte)enMessageIDs_PhoneToBLE.MsgID_SwitchInfo.getValue();
		TxPacket[1] = Device_Address;
		TxPacket[2] = 2; // it is 2 bytes (PetNumber and MsgSW_Info
		TxPacket[3] = PetNumber;
		TxPacket[4] = MsgSW_Info;

		// The checksum is summed before its slot is written, so it equals the sum of all preceding
		// bytes mod 256.
		byte checksum = getCheckSum(TxPacket); // the checksum byte itself is still 0 here.

		TxPacket[TxPacket.length - 1] = checksum;

		return TxPacket;
	}

	public static byte[] getBytes_SetTimers(byte Device_Address, byte TimerA, byte TimerB)
	{
		if(Device_Address > PetLocation.MAX_PETS_CNT) // This is a mute. ring remote only, so address range is reduced. For other remotes, the Device address is specified in PetNumber argument itself. For LCD remote to call (set timers directly)
			return null;

		byte[] TxPacket = new byte[enMessageIDs_PhoneToBLE.getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE.MsgID_SetReceiverConfig)];

		TxPacket[0] = (byte)enMessageIDs_PhoneToBLE.MsgID_SetReceiverConfig.getValue();
		TxPacket[1] = Device_Address;
		TxPacket[2] = 2; // it is 2 bytes (TimerA and TimerB
		TxPacket[3] = TimerA;
		TxPacket[4] = TimerB;

		byte checksum = getCheckSum(TxPacket); // the checksum byte itself is still 0 here.

		TxPacket[TxPacket.length - 1] = checksum;

		return TxPacket;
	}

	public static byte[] getBytes_Ring_Shock_Both(byte Device_Address, byte Intensity, byte RingShockBoth)
	{
		if(Device_Address > PetLocation.MAX_PETS_CNT) // May be only "Mute. Ring" Remotes. So that is known from 0-9 pets, but all other remotes, allow Ring/Shock.
			return null;

		byte[] TxPacket = new byte[enMessageIDs_PhoneToBLE.getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE.MsgID_SwitchInfo)];

		TxPacket[0] = (byte)enMessageIDs_PhoneToBLE.MsgID_SwitchInfo.getValue();
		TxPacket[1] = Device_Address;
		TxPacket[2] = 2; // it is 2 bytes (Intensity and RingShockBoth
		TxPacket[3] = Intensity;
		TxPacket[4] = RingShockBoth;

		byte checksum = getCheckSum(TxPacket); // the checksum byte itself is still 0 here.

		TxPacket[TxPacket.length - 1] = checksum;

		return TxPacket;
	}

	public static byte[] getBytes_SetNoMoveAlarmRemote(byte allowed, byte alarmDuration)
	{
		byte[] TxPacket = new byte[enMessageIDs_PhoneToBLE.getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE.MsgID_Set_LcdRemote_Alarm)];

		TxPacket[0] = (byte)enMessageIDs_PhoneToBLE.MsgID_Set_LcdRemote_Alarm.getValue();
		TxPacket[1] = allowed;
		TxPacket[2] = 1; // it is 1 byte (alarmDuration
		TxPacket[3] = alarmDuration;


		byte checksum = getCheckSum(TxPacket); // the checksum byte itself is still 0 here.

		TxPacket[TxPacket.length - 1] = checksum;

		return TxPacket;
	}

	/**
	 * Address 255 and zero data length; only ID, address, length and checksum carry values.
	 */
	public static byte[] getBytes_ReadPairingInfo()
	{
		byte[] TxPacket = new byte[enMessageIDs_PhoneToBLE.getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE.MsgID_ReadPairingInformation)];

		TxPacket[0] = (byte)enMessageIDs_PhoneToBLE.MsgID_ReadPairingInformation.getValue();
		TxPacket[1] = (byte)255; // Device Address
		TxPacket[2] = (byte) 0; // No more data.

		byte checksum = getCheckSum(TxPacket); // the checksum byte itself is still 0 here.

		TxPacket[TxPacket.length - 1] = checksum;

		return TxPacket;
	}

	/**
	 * data must fit between the 3 header bytes and the checksum, or arraycopy throws. The length
	 * byte is always 18 whatever data holds.
	 */
	public static byte[] getBytes_WritePairingInfo(byte[] data)
	{
		byte[] TxPacket = new byte[enMessageIDs_PhoneToBLE.getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE.MsgID_WritePairingInformation)];

		TxPacket[0] = (byte)enMessageIDs_PhoneToBLE.MsgID_WritePairingInformation.getValue();
		TxPacket[1] = (byte)255; // Device Address
		TxPacket[2] = (byte)18; // Data length.

		System.arraycopy(data, 0, TxPacket, 3, data.length);

		byte checksum = getCheckSum(TxPacket); // the checksum byte itself is still 0 here.

		TxPacket[TxPacket.length - 1] = checksum;

		return TxPacket;
	}

	public byte[] getBytes_SetRXConfig(byte DevAddress, byte Channel, byte RfPwr)
	{
		// Channel must be 0-10 and RfPwr 0-3; otherwise the result is null.
		if(Channel > 10)
			return null;

		if(RfPwr > 3)
			return null;

		byte[] TxPacket = new byte[enMessageIDs_PhoneToBLE.getMsgLenExcludingSYNCs(enMessageIDs_PhoneToBLE.MsgID_SetReceiverConfig)];

		TxPacket[0] = (byte)enMessageIDs_PhoneToBLE.MsgID_SetReceiverConfig.getValue();
		TxPacket[1] = DevAddress;
		TxPacket[2] = 2; // it is 2 bytes (Channel and Rf Power Level.
		TxPacket[3] = Channel;
		TxPacket[4] = RfPwr;

		// Writes the checksum at index 5, so the packet must be exactly 6 bytes for the checksum
		// to land last.
		TxPacket[5] = getCheckSum(TxPacket);

		return TxPacket;
	}

	/////////////////////////////////////
	// Some helper utility subroutines //
	/////////////////////////////////////

	public static enSwitchPressInfo makeSwitchPressInfo(boolean repeat_sequence, boolean long_press)
	{
		// Based on these 2 bool fields, generate the corresponding integer, and generate the enum from it.
		int value = 1;

		if(long_press)
			value = 2;

		if(repeat_sequence)
			value += 2;

		return enSwitchPressInfo.fromInteger(value);
	}

	/**
	 * Returns the checksum of all bytes.
	 * @param payload
	 * @return
	 */
	public static byte getCheckSum(byte[] payload)
	{
		// Byte addition wraps mod 256. For example, 0x80 + 0x90 = 0x110 leaves 0x10.
		byte checksum = 0;

		for(int i=0; i < payload.length; i++)
		{
			checksum+=payload[i];
		}

		return checksum;
	}

	/**
	 * Returns the checksum of a range of bytes within an array.
	 * @param payload
	 * @param startIndex
	 * @param EndIndexIncluded
	 * @return
	 */
	public static byte getCheckSum(byte[] payload, int startIndex, int EndIndexIncluded)
	{
		byte checksum = 0;

		for(int i=startIndex; i <= EndIndexIncluded; i++)
		{
			checksum+=payload[i];
		}

		return checksum;
	}

	/**
	 * Appends start/stop frame marker codes to a payload packet's data so it may be send back to the pairing device.
	 * @param payload
	 * @return
	 */
	public static byte[] getPacketWithEncapsulation( byte[] payload )
	{
		byte[] EncapsulatedPayload = new byte[ParserMessage.Start_Seq.length + payload.length + ParserMessage.End_Seq.length];

		System.arraycopy(ParserMessage.Start_Seq, 0, EncapsulatedPayload, 0, ParserMessage.START_SEQ_LEN);
		System.arraycopy(payload, 0, EncapsulatedPayload, ParserMessage.Start_Seq.length, payload.length);
		System.arraycopy(ParserMessage.End_Seq, 0, EncapsulatedPayload, ParserMessage.Start_Seq.length + payload.length, ParserMessage.END_SEQ_LEN);

		return EncapsulatedPayload;
	}

    /**
	 * This function will transmit a payload over bluetooth as the central role, in chunks of up to 20 bytes.
	 * Before this is called, bluetooth device must be connected.
	 *
	 * @param payload This is the payload to send.
	 * @param BLpSvc This is the object to use for communicating over bluetooth.
	 * @return true if all chunks were written, false on error.
	 */
	public static boolean txPacketBLE(byte[] payload, BluetoothLeService BLpSvc)
	{
		try
		{
			byte[] TxPacket_ToSend = TXPacketGenerator.getPacketWithEncapsulation(payload);

			// 20 bytes is the data room of a default BLE ATT MTU of 23. For example, 45 bytes go
			// out as 20, 20, 5.
			for(int i = 0; i < TxPacket_ToSend.length; i += 20)
			{
				int SizeToSend = 20;

				int sendLen = TxPacket_ToSend.length - i;
				if(sendLen <= 20)
					SizeToSend = sendLen;

				byte[] CharSnippet = new byte[SizeToSend];

				System.arraycopy(TxPacket_ToSend, i, CharSnippet, 0, CharSnippet.length);

				BLpSvc.writeToMcuService(CharSnippet);

				// Blocks the calling thread 100 ms per chunk, so do not call this from the UI
				// thread.
				Thread.sleep(100L);
			}

			// Stats count only fully sent frames; on an exception some chunks may already be out,
			// and the result is false.
			BLETrafficStats.AddTxFrameCount(1);
			BLETrafficStats.AddTxByteCount(TxPacket_ToSend.length);
			return true;

		}
		catch(Exception ex)
		{
			System.out.println("Error when sending byte stream to BLE device: " + ex.toString());
			return false;
		}

	}

	/**
	 * Reports only the last attempt's result; iRepeatCount of 0 or less sends nothing and returns
	 * false.
	 */
	public static boolean txPacketBLE(byte[] payload, BluetoothLeService BLpSvc, int iRepeatCount)
	{
		boolean bSuccess = false;

		for(int i=0;i<iRepeatCount;i++)
		{
			bSuccess = txPacketBLE(payload, BLpSvc);

			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	public static void printBytes(String TAG, final byte p_bytes[])
	{
		String MsgA = "";
		// Format them and dump them into the debug window.

		Formatter hexByteFormatter = new Formatter();

		for (byte b : p_bytes) {
			// %x prints a negative byte as unsigned, so -1 appears as 0xff.
			hexByteFormatter.format("0x%02x\t", b);
		}

		MsgA = hexByteFormatter.toString();

		Log.i(TAG, "Received raw bytes excluding start and end markers, Length: "	+ p_bytes.length + ". Bytes: " + MsgA);
	}

	public static String formatShortHex(short val)
	{
		Formatter hexByteFormatter = new Formatter();
		// Negative shorts print unsigned, so -1 appears as 0xffff, followed by a tab.
		hexByteFormatter.format("0x%04x\t", val);
		return hexByteFormatter.toString();
	}
}
