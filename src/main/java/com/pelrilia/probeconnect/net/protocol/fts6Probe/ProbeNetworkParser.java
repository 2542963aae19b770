/*
 * Reads the probe's broadcast TLVs. It takes a 4-byte IPv4 address and a 2-byte UDP port from key
 * 0x81 and skips other keys by their length field.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.utility.ByteCodec;

public final class ProbeNetworkParser extends ProbeFrameParser
{
    /**
     * Broadcast包获取IP
     */
    private byte[] arrIPAddress = null;

    /**
     * Broadcast包获取UDP端口号
     */
    private short udpPort = 0;

    /**
     * 解析Broadcast的TLV结构
     *
     * @param dataByte 当前Frame的数据部分
     * @param tlvCount Tlv数量
     */

    @Override
    public void Init(byte[] dataByte, byte tlvCount)
    {
        initStartIndex();
        for (byte i = 0; i < tlvCount; i++)
        {
            short key = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
            short length = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);

            switch (key)
            {
                case 0x81:
                    // Key 0x81 always consumes exactly 6 bytes, the IP and then the port, whatever
                    // its length field says.
                    arrIPAddress = ByteCodec.readBytes(dataByte, mStartIndex, 4, this);
                    udpPort = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
                    break;

                default:
                    mStartIndex += length;
                    break;
            }
        }
    }

    /**
     * 获得Probe's IP address
     *
     * @return 四个字节组成的byte数组，IPv4格式{xx.xx.xx.xx}
     */
    public final byte[] getProbeIPAddress()
    {
        // Stays null until a frame with key 0x81 has been parsed.
        return arrIPAddress;
    }

    /**
     * 获得Probe's UDP的端口
     *
     * @return UDP端口号
     */
    public final short getProbeUdpPort()
    {
        // The port is a signed short, so ports above 32767 come back negative: 50000 returns
        // -15536, and masking with 0xFFFF restores it.
        return udpPort;
    }

}
