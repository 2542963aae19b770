/*
 * Tests the frame rules with plain JUnit, without Robolectric: frames are built with
 * ProbePacketBuilder and fed to FrameParser, or read back with ProbeFrame. The parser's effect is
 * seen through the ProbeNetConfig singleton, whose probe address flag and UDP port it sets when it
 * handles an announcement frame. A new parser is made for each receive call, so no bytes buffered
 * by an earlier call can affect the next.
 */
package com.pelrilia.probeconnect.net.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrilia.probeconnect.net.protocol.fts6Probe.AudioDataParser;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeFrame;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;
import com.pelrilia.probeconnect.utility.ByteCodec;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The frame rules the probe link rests on. */
public class FrameRulesTest {

    /** A probe's announcement (1104) of its IP address and UDP port. */
    private static byte[] announcement(short udpPort) {
        ArrayList<Byte> bytes = new ArrayList<>(Arrays.asList((byte) 1, (byte) 0, (byte) 0x81, (byte) 0, (byte) 6,
                (byte) 10, (byte) 0, (byte) 0, (byte) 7));
        // Appends the port's two encoded bytes to the body; AddHeader then wraps the body as a
        // frame of type 1104 with command ID 0.
        byte[] port = ByteCodec.encodeShort(udpPort);
        bytes.add(port[0]);
        bytes.add(port[1]);
        ProbePacketBuilder.AddHeader(bytes, (short) 0, (short) 1104);
        return ByteCodec.toByteArray(bytes);
    }

    @Test
    public void aFrameWithAWrongCrcIsDropped() {
        ProbeNetConfig config = ProbeNetConfig.getInstance();
        // The config is a singleton, so the flag is cleared first; otherwise a value left over
        // from another test could make the first check pass wrongly.
        config.hasProbeAddress = false;
        byte[] frame = announcement((short) 4321);
        byte[] corrupted = frame.clone();
        // Flips the lowest bit of the last byte, which the parser must reject: the flag stays
        // unset until the intact frame is received.
        corrupted[corrupted.length - 1] ^= 1;

        new FrameParser().receive(corrupted, corrupted.length);
        assertFalse(config.hasProbeAddress);

        new FrameParser().receive(frame, frame.length);
        assertTrue(config.hasProbeAddress);
        assertEquals(4321, config.probeUdpPort);
    }

    @Test
    public void framesThatArriveTogetherAreEachHandled() {
        ProbeNetConfig config = ProbeNetConfig.getInstance();
        byte[] first = announcement((short) 1111);
        byte[] second = announcement((short) 2222);
        // Joins two whole frames into one buffer given to a single receive call. The port can only
        // end up as 2222 if the parser handles the second frame after the first one.
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        new FrameParser().receive(both, both.length);
        assertEquals(2222, config.probeUdpPort);
    }

    @Test
    public void audioSamplesAreReadPastAnEntryBeforeThem() {
        byte[] data = new byte[10 + 800];
        // The first 10 bytes hold an entry placed before the samples. The parser must skip it and
        // read the first sample from bytes 10 and 11, big-endian, giving 0x0123.
        byte[] head = {0, (byte) 0x80, 0, 2, 0, 7, 0, (byte) 0x81, 3, 0x20};
        System.arraycopy(head, 0, data, 0, head.length);
        data[10] = 0x01;
        data[11] = 0x23;

        AudioDataParser parser = new AudioDataParser();
        parser.InitArgData(data, (byte) 2);
        assertEquals(0x0123, parser.getAudioData()[0]);
    }

    @Test
    public void theWifiNameEntryHoldsAllItsBytes() {
        // A name whose byte count differs from its character count: 3 characters, but 7 bytes
        // under a UTF-8 default charset. The length entry at data bytes 2 and 3 must give the byte
        // count, and the name's bytes must follow from byte 4.
        String ssid = "病房3";
        byte[] packet = ProbePacketBuilder.MakeAPInfoPacket((short) 1, ssid, "pw", (short) 1);

        byte[] data = new ProbeFrame(packet).getData();
        byte[] expected = ssid.getBytes();
        assertEquals(expected.length, ByteCodec.readBigEndianShort(data, 2, null));
        assertArrayEquals(expected, Arrays.copyOfRange(data, 4, 4 + expected.length));
    }

    @Test
    public void aCommandPacketCarriesItsCmdIdEntry() {
        // The asserts fix the layout of the data: an 0x81 entry whose one-byte value 20 sits at
        // byte 4, followed by an 0xFF entry of length 2 at bytes 5 to 8, whose value at bytes 9
        // and 10 is the command ID 0x1234.
        byte[] packet = ProbePacketBuilder.MakeTocoBaseLinePacket((short) 1, (byte) 20, (short) 0x1234);

        ProbeFrame frame = new ProbeFrame(packet);
        assertEquals(packet.length, frame.getFrameLen());
        assertEquals(1028, frame.getFrameType());
        assertEquals(2, frame.getTlvCount());
        byte[] data = frame.getData();
        assertEquals(0x81, ByteCodec.readBigEndianShort(data, 0, null));
        assertEquals(20, data[4]);
        assertEquals(0xFF, ByteCodec.readBigEndianShort(data, 5, null));
        assertEquals(2, ByteCodec.readBigEndianShort(data, 7, null));
        assertEquals(0x1234, ByteCodec.readBigEndianShort(data, 9, null));
    }
}
