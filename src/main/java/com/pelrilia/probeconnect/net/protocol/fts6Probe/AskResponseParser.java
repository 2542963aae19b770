/*
 * Reads the TLV list of an acknowledgement frame. It keeps the command ID from key 0x81 and a
 * success flag from key 0x82 for the getters. Each ByteCodec read gets this parser as its position
 * listener, which is how mStartIndex moves past each key, length and value in turn.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.utility.ByteCodec;

public final class AskResponseParser extends ProbeFrameParser {
    /**
     * Init does not clear cmdId or successful, so a frame lacking key 0x81 or 0x82 leaves the
     * previous frame's value in place.
     */
    private short cmdId = 0;
    private boolean successful = false;

    /**
     * 解析ProbeAsk的TLV结构
     *
     * @param dataByte 当前Frame的数据部分
     * @param tlvCount Tlv数量
     */
    @Override
    public void Init(byte[] dataByte, byte tlvCount) {
        initStartIndex();

        for (byte i = 0; i < tlvCount; i++) {
            short key = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
            short length = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);

            switch (key) {
                case 0x81:
                    cmdId = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
                    break;
                case 0x82:
                    byte value = ByteCodec.readByte(dataByte, mStartIndex, this);
                    // Only a value byte of exactly 1 counts as success; 0, 2 or 0xFF all give
                    // false.
                    successful = value == 1;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 获得该命令的cmdID
     *
     * @return 命令的cmdID
     */
    public final short getAskCmdID() {
        return cmdId;
    }

    /**
     * 获得该命令是否执行成功
     *
     * @return true表示执行成功，false表示执行失败
     */
    public final boolean getAskSuccessStatus() {
        return successful;
    }
}
