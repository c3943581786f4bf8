package belvabex.he.remote868MHz.Model;

public class ParserMessage {
    /**
     * The start marker is one byte, so any 0x75 in the stream is a candidate frame start.
     */
    public final static byte[] Start_Seq = { 0x75 };
    /**
     * A payload containing 0x0D 0x0A 0x00 ends the frame early, because the detector has no
     * escaping.
     */
    public final static byte[] End_Seq = { 0x0D, 0x0A, 0x00 }; // 0x0D, 0x0A, 0x00
    public final static int START_SEQ_LEN = Start_Seq.length;
    public final static int END_SEQ_LEN = End_Seq.length;
    /**
     * FrameBuffer holds at most MAX_FRAME_LENGTH - 1 = 199 bytes; further bytes of a long frame
     * are dropped.
     */
    public final int MAX_FRAME_LENGTH = 200;
    public long MillisStart;
    public final long TIMEOUT_MSG_RX_MS = 150; // Unless the last frame ended, a new start sequence is only accepted after this many milliseconds.

    public byte[] FrameBuffer = new byte[MAX_FRAME_LENGTH];
    public Boolean FrameStart = false;
    public int ByteCount = 0;
    public byte[] LastBytes = new byte[START_SEQ_LEN];
    public int LastIndex = 0;
    public byte[] LastBytesEnd = new byte[END_SEQ_LEN];
    public int LastIndexEnd = 0;
    public Boolean LastMsgEndFound = true;

    /* Install a byte sequence detector on received bytes. Once the ending sequence is detected (not Start Marker, but End Marker),
     * we are completed with the frame detection. Parse its data, and keep on looking for more.
     * */
    // bDetectState is true if we just received a full frame
    public class DetectorState {
        public Boolean bDetectState = false; // Default is FALSE unless full frame has been detected.
        /**
         * Null unless bDetectState is true.
         */
        public byte[] retbytes; // Holds data bytes for valid frame.
    }

    Boolean Check_StartSeq() {
        int FoundSegmentBytes = 0;

        int indexBytes = 0;
        // LastIndex already points past the newest byte, i.e. at the oldest one, so this walks the
        // circular window oldest to newest against Start_Seq in order.
        for(int i=LastIndex;i<LastIndex+START_SEQ_LEN;i++)
        {
            if(LastBytes[i%START_SEQ_LEN]==Start_Seq[indexBytes++])
                FoundSegmentBytes++;
        }

        if(FoundSegmentBytes == START_SEQ_LEN)
            return true;

        return false;
    }

    Boolean Check_EndSeq() {
        int FoundSegmentBytes = 0;

        int indexBytes = 0;
        // Same oldest-to-newest walk over the circular end window; all three bytes must match in
        // order.
        for(int i=LastIndexEnd;i<LastIndexEnd+END_SEQ_LEN;i++)
        {
            if(LastBytesEnd[i%END_SEQ_LEN]==End_Seq[indexBytes++])
                FoundSegmentBytes++;
        }

        if(FoundSegmentBytes == END_SEQ_LEN)
            return true;

        return false;
    }

    /**
     * Feed one received byte at a time, in stream order; the instance keeps state between calls,
     * so use one instance per byte stream.
     */
    public DetectorState Detect(byte b) {
        DetectorState rs_state = new DetectorState(); // Create instance each time to return and either accept or not, based on exercise of all below criteria not equating to a reliable detection.

        // Add a recv. byte into sliding window
        LastBytes[LastIndex++] = b;
        // Both windows are updated on every byte before any check, so a marker completes on its
        // last byte.
        LastIndex %= START_SEQ_LEN;

        LastBytesEnd[LastIndexEnd++] = b;
        LastIndexEnd %= END_SEQ_LEN;

        // A start sequence within the rx timeout of an unfinished frame is treated as frame data.
        if (Check_StartSeq() == true && (LastMsgEndFound == true || System.currentTimeMillis() > (MillisStart + TIMEOUT_MSG_RX_MS))) {
            // High chance of detecting the start sequence of a frame.
            MillisStart = System.currentTimeMillis();

            // The start marker byte itself is never stored in FrameBuffer. Clearing the window
            // keeps these bytes from counting toward another match.
            for (int i = 0; i < START_SEQ_LEN; i++) // Clear cache whenever a sequence start marker is detected.
                LastBytes[i] = 0;

            // Any partial frame still in FrameBuffer is discarded by restarting the count.
            ByteCount = 0;
            FrameStart = true; // A frame detection has been triggered, start storing bytes into frame buffer.
            rs_state.bDetectState = false; // No full frame has yet been detected.
            LastMsgEndFound = false;
        }
        else if(Check_EndSeq()==true)
        {
            // The starting marker has been already detected, now we are at the ending detection.
            for (int i = 0; i < END_SEQ_LEN; i++) // Clear cache whenever a sequence end marker is detected.
                LastBytesEnd[i] = 0;

            // 0x0D and 0x0A were already stored as data before the 0x00 completed the marker, so
            // ByteCount > 2 means at least one real payload byte.
            if(ByteCount>2 && FrameStart==true) // Make sure we got some bytes that may form a frame here.
            {
                System.out.println("Frame Detected, Length (excluding SYNCs): " + (ByteCount-END_SEQ_LEN+1));
                // Drops the two stored marker bytes. Example: 5 payload bytes + 0D 0A gives
                // ByteCount 7, so the length is 7 - 3 + 1 = 5.
                rs_state.retbytes = new byte[ByteCount-END_SEQ_LEN+1];
                int index=0;
                while(index<rs_state.retbytes.length)
                {
                    rs_state.retbytes[index] = FrameBuffer[index];
                    index++;
                }

                rs_state.bDetectState = true; // A full frame has been detected here. Downstream consumer, handle it accordingly.
                LastMsgEndFound = true; // Explicit, no need to wait for the byte stream timeout, we know the received byte stream is a full and correct frame here.
                ByteCount = 0; // The frame is handed on; bytes after it wait for a new start marker.
                FrameStart = false;
            }
            else
            {
                // An end marker without a started frame, or with no payload, resets the detector
                // to wait for a new start.
                ByteCount=0; // Reset frame buffer.
                FrameStart = false;
            }
        }
        else // If start sequence is not accepted, then we check if we are enclosed within a frame bytes.
        {
            if(FrameStart) {
                // Bytes beyond 199 are silently ignored, not an error; the frame is still reported
                // when the end marker arrives.
                if(ByteCount<MAX_FRAME_LENGTH-1) {
                    FrameBuffer[ByteCount++] = b; // Save a byte to an assumed frame buffer.
                }
            }

            rs_state.bDetectState = false; // Not detected yet, we are still waiting on an ending sequence to signal the end of the frame.
        }

        return rs_state;
    }
}
