/*
 * Checks model and persistence rules directly, without opening any screen. The rules covered are
 * pet log queries, stored places, packet layouts and checksums, byte order helpers, the frame
 * parser, battery estimates, position validity and the in-memory history limit. Only the
 * Robolectric application context is needed, for the SQLite-backed adapters.
 */
package belvabex.he.remote868MHz;

import static belvabex.he.remote868MHz.AppRun.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import belvabex.he.remote868MHz.Model.BLETrafficStats;
import belvabex.he.remote868MHz.Model.EnSerialByteOrder;
import belvabex.he.remote868MHz.Model.LocationOnMap;
import belvabex.he.remote868MHz.Model.ParserMessage;
import belvabex.he.remote868MHz.Model.PetLocation;
import belvabex.he.remote868MHz.Model.PetLocationHistory;
import belvabex.he.remote868MHz.Model.TXPacketGenerator;
import belvabex.he.remote868MHz.Model.TXPacketUtil;
import belvabex.he.remote868MHz.Persistance.DBAdapter;
import belvabex.he.remote868MHz.Persistance.LocationOnMapDBAdapter;
import belvabex.he.remote868MHz.Persistance.PetLogDBAdapter;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    /**
     * Fixed position at 48, 11 with fix value 1; only pet, time and satellite count vary.
     */
    static PetLocation at(int pet, long ms, byte sats) {
        return new PetLocation(pet, 48f, 11f, ms, sats, (byte) 1);
    }

    @Test
    public void petLogPeriodIncludesBothEndsAndLeavesOutPositionsWithoutSatellites() {
        // The database is opened and closed once before the log adapter is used.
        new DBAdapter(app()).Open().Close();
        PetLogDBAdapter log = new PetLogDBAdapter(app());
        // All five rows are inserted, including the one with zero satellites and the one for pet
        // 2.
        assertEquals(5, log.CreateLogEntryInBatch(Arrays.asList(at(1, 100, (byte) 1), at(1, 200, (byte) 1),
                at(1, 150, (byte) 0), at(1, 201, (byte) 1), at(2, 150, (byte) 1))));
        // Both ends of the range count: times 100 and 200 are found. The zero-satellite row at
        // 150, the row at 201 and pet 2's row are not.
        List<PetLocation> found = log.GetAllPetLogsByNumberPeriod(1, 100, 200);
        assertEquals(2, found.size());
        assertEquals(100, found.get(0).m_TimeStampMS);
        assertEquals(200, found.get(1).m_TimeStampMS);
        assertEquals(48f, found.get(0).m_Lat, 0);
        // Without a period the zero-satellite row is returned too, giving four rows for pet 1.
        assertEquals(4, log.GetAllPetLogsByNumber(1).size());
        log.DeleteAll();
        assertTrue(log.GetAllPetLogs().isEmpty());
    }

    @Test
    public void placesAreStoredListedAndDeleted() {
        new DBAdapter(app()).Open().Close();
        LocationOnMapDBAdapter places = new LocationOnMapDBAdapter(app());
        long first = places.CreateLocationOnMap("Gate", 48.125, 11.5);
        // Row ids are positive and grow with each insert.
        assertTrue(first > 0 && places.CreateLocationOnMap("Barn", -1.5, 2.25) > first);
        List<LocationOnMap> all = places.GetAllLocationOnMap();
        assertEquals(2, all.size());
        // Places are listed in insertion order, with coordinates kept exactly.
        assertEquals("Gate", all.get(0).m_Name);
        assertEquals(48.125, all.get(0).m_Lat, 0);
        assertEquals(2.25, all.get(1).m_Long, 0);
        places.DeleteAll();
        assertTrue(places.GetAllLocationOnMap().isEmpty());
    }

    @Test
    public void packetLayoutsChecksumsAndRanges() {
        byte[] sw = TXPacketGenerator.getBytes_SetSwitchInfo((byte) 3, true, (byte) 9, false);
        // For this input the last byte, 19, equals the sum of the five bytes before it.
        assertArrayEquals(new byte[]{2, 9, 2, 3, 3, 19}, sw);
        // Pet numbers above 9 and addresses above 9 are rejected with null instead of a packet.
        assertNull(TXPacketGenerator.getBytes_SetSwitchInfo((byte) 10, false, (byte) 0, false));
        assertNull(TXPacketGenerator.getBytes_SetSwitchInfo((byte) 1, false, (byte) 10, false));
        assertNull(TXPacketGenerator.getBytes_SetTimers((byte) 10, (byte) 1, (byte) 1));
        assertNull(TXPacketGenerator.getBytes_Ring_Shock_Both((byte) 10, (byte) 1, (byte) 1));
        assertArrayEquals(new byte[]{7, -1, 1, 1, 8}, TXPacketGenerator.getBytes_SetNoMoveAlarmRemote((byte) -1, (byte) 1));
        assertArrayEquals(new byte[]{9, -1, 0, 8}, TXPacketGenerator.getBytes_ReadPairingInfo());
        byte[] pairing = new byte[18];
        Arrays.fill(pairing, (byte) 0x80);
        byte[] write = TXPacketGenerator.getBytes_WritePairingInfo(pairing);
        // 18 bytes of pairing data become a 22-byte packet whose last byte is the checksum.
        assertEquals(22, write.length);
        assertEquals(TXPacketUtil.getCheckSum(write, 0, 20), write[21]);
        // Channel 11 and RF power 4 are out of range and give null.
        assertNull(new TXPacketGenerator().getBytes_SetRXConfig((byte) 0, (byte) 11, (byte) 0));
        assertNull(new TXPacketGenerator().getBytes_SetRXConfig((byte) 0, (byte) 0, (byte) 4));
        // 0x80 + 0x90 is 0x110, and the checksum 0x10 equals its low byte.
        assertEquals(0x10, TXPacketUtil.getCheckSum(new byte[]{(byte) 0x80, (byte) 0x90}));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, TXPacketUtil.UINT32_To_ByteArray(0x01020304, EnSerialByteOrder.Little_Endian));
        assertEquals(-12.5f, TXPacketUtil.bytes_To_Float(
                TXPacketUtil.float_To_ByteArray(-12.5f, EnSerialByteOrder.Big_Endian), 0, EnSerialByteOrder.Big_Endian), 0);
        // Encapsulation puts 0x75 before the payload and 0x0D, 0x0A, 0 after it; the parser test
        // below expects the same markers.
        assertArrayEquals(new byte[]{0x75, 1, 2, 0x0D, 0x0A, 0}, TXPacketGenerator.getPacketWithEncapsulation(new byte[]{1, 2}));
    }

    @Test
    public void sendingWithoutAConnectionFailsAndCountsNothing() {
        int frames = BLETrafficStats.GetTxFrameCount();
        // A fresh BluetoothLeService has no connection, so sending fails for both last-argument
        // values tried.
        assertFalse(TXPacketGenerator.txPacketBLE(new byte[]{1, 2, 3}, new BluetoothLeService(), 2));
        assertFalse(TXPacketGenerator.txPacketBLE(new byte[]{1, 2, 3}, new BluetoothLeService(), 0));
        // A failed send leaves the transmitted frame counter unchanged.
        assertEquals(frames, BLETrafficStats.GetTxFrameCount());
    }

    /**
     * Feeds bytes one at a time and returns the last completed frame, or null if none ended. The
     * parser keeps its state between calls, so a reused parser continues where it stopped.
     */
    static byte[] feed(ParserMessage parser, int... bytes) {
        byte[] frame = null;
        for (int b : bytes) {
            ParserMessage.DetectorState state = parser.Detect((byte) b);
            if (state.bDetectState)
                frame = state.retbytes;
        }
        return frame;
    }

    @Test
    public void parserFindsFramesBetweenMarkersOnly() {
        ParserMessage parser = new ParserMessage();
        // Bytes before the 0x75 start marker are ignored, and the frame holds only the payload.
        assertArrayEquals(new byte[]{1, 2, 3}, feed(parser, 9, 9, 0x75, 1, 2, 3, 0x0D, 0x0A, 0));
        // An end marker with no start marker yields nothing.
        assertNull(feed(new ParserMessage(), 4, 5, 0x0D, 0x0A, 0));
        // An empty payload does not count as a frame.
        assertNull(feed(new ParserMessage(), 0x75, 0x0D, 0x0A, 0));
        // A start byte inside an unfinished frame is data.
        assertArrayEquals(new byte[]{0x75, 7}, feed(parser, 0x75, 0x75, 7, 0x0D, 0x0A, 0));
    }

    @Test
    public void batteryPercentFollowsTheTable() {
        // The last constructor argument, 210, is the ADC raw value and reads as 100 percent.
        PetLocation loc = new PetLocation(1, 1f, 1f, 0, (byte) 5, (byte) 1, 0, 0, 0, (byte) 0, 210);
        assertEquals(100, loc.GetBatteryPercentLeft_Table(), 0);
        loc.m_ADCRawValue = 164;
        assertEquals(0, loc.GetBatteryPercentLeft_Table(), 0);
        loc.m_ADCRawValue = 191;
        // 191 falls between table points and gives about 62.34 percent, while 164 gives 0.
        assertEquals(62.34, loc.GetBatteryPercentLeft_Table(), 0.05);
        // 0x1C8 is stored as 200, which equals its low byte 0xC8.
        assertEquals(200, new PetLocation(1, 1f, 1f, 0, (byte) 5, (byte) 1, 0, 0, 0, (byte) 0, 0x1C8).m_ADCRawValue);
        assertTrue(loc.GetBatteryPercentLeft_CurveFitted() >= 0 && loc.GetBatteryPercentLeft_CurveFitted() <= 100);
        // A position is invalid with zero satellites, or at exactly 0, 0; a zero latitude alone is
        // still valid.
        assertFalse(PetLocation.GetLocationValidDecision((byte) 0, 1f, 1f));
        assertFalse(PetLocation.GetLocationValidDecision((byte) 4, 0f, 0f));
        assertTrue(PetLocation.GetLocationValidDecision((byte) 4, 0f, 1f));
    }

    @Test
    public void historyKeepsTheNewestHundredPerPet() {
        // The history is static and shared between tests, so it is cleared first.
        PetLocationHistory.ClearPetLocationMemCache();
        for (int i = 0; i < 101; i++)
            PetLocationHistory.AddNewLocation(4, at(4, i, (byte) 1));
        PetLocation[] kept = PetLocationHistory.GetStoredLocation(4);
        assertEquals(100, kept.length);
        // Of 101 positions with times 0 to 100, the oldest, time 0, is dropped and the rest stay
        // in arrival order.
        assertEquals(1, kept[0].m_TimeStampMS);
        assertEquals(100, kept[99].m_TimeStampMS);
        // A pet with no history gives an empty array, not null.
        assertEquals(0, PetLocationHistory.GetStoredLocation(5).length);
    }
}
