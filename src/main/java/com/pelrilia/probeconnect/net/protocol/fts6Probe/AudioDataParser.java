/*
 * Decodes audio-data frames by walking their TLV list. An 800-byte value fills a reusable
 * 400-sample array, and the frame also supplies a packet number and a baseline for the getters.
 * Init and InitArgData walk the same layout but decode samples differently. Neither clears the
 * fields first, so anything absent from a frame keeps the previous frame's value.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.utility.ByteCodec;

public final class AudioDataParser extends ProbeFrameParser {
    /**
     * 音频数据的字节长度
     */
    public static final int AUDIO_DATA_LEN = 800;
    public static final int KEY_AudioData = 0x81;
    public static final int KEY_DataBaseLine = 0x82;
    public static final int KEY_Data_No = 0x80;

    /**
     * Allocated once in the constructor and overwritten in place. getAudioData returns this same
     * array, so a caller that keeps it sees the next frame's samples.
     */
    private short[] mAudioData = null;
    private int mAudioDataNo = 0;
    private short iBaseLine = 0;

    public AudioDataParser() {
        mAudioData = new short[AUDIO_DATA_LEN / 2];
    }

    /**
     * 解析US数据的TLV结构
     *
     * @param dataByte        当前Frame的数据部分
     * @param TLVElementCount Tlv的数量
     */
    @Override
    public void Init(byte[] dataByte, byte TLVElementCount) {
        initStartIndex();
        for (byte i = 0; i < TLVElementCount; i++) {
            short key = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
            short length = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);

            switch (key) {
                case KEY_Data_No:
                    // The value's width follows the TLV length: 1, 2 or 4 bytes through ByteToInt.
                    mAudioDataNo = ByteToInt(dataByte, mStartIndex, length, this);
                    break;
                case KEY_AudioData:
                    // Only a value of exactly 800 bytes is decoded into the 400 samples; any other
                    // length is skipped whole and the array keeps its old contents.
                    if (length == AUDIO_DATA_LEN) {
                        int k = 0;
                        for (int j = 0; j < length; j += 2, k++) {
                            byte[] tempAudioHeightData = ByteCodec.readBytes(dataByte, mStartIndex, 2, this);
                            // Keeps the low 4 bits of the first byte, giving a 12-bit value from 0
                            // to 4095: bytes 0x1A 0x3C give 0x0A3C = 2620.
                            mAudioData[k] = (short) (((tempAudioHeightData[0] & 0x0f) << 8) | (tempAudioHeightData[1] & 0xFF));
                        }
                    } else {
                        mStartIndex += length;
                    }
                    break;
                case KEY_DataBaseLine:
                    iBaseLine = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
                    break;

                default:
                    mStartIndex += length;
                    break;
            }
        }
    }

    public final void InitArgData(byte[] dataByte, byte TLVElementCount) {
        initStartIndex();
        for (byte i = 0; i < TLVElementCount; i++) {
            short key = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
            short length = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);

            // Key 0x80 has no case here, so the packet number is skipped by the default branch and
            // mAudioDataNo stays unchanged.
            switch (key) {
                case KEY_AudioData:
                    if (length == AUDIO_DATA_LEN) {
                        int k = 0;
                        for (int j = 0; j < length; j += 2, k++) {
                            byte[] tempAudioHeightData = ByteCodec.readBytes(dataByte, mStartIndex, 2, this);
                            // Without the 0x0f mask the first byte is sign-extended and all 16
                            // bits are kept as a signed value: bytes 0xFA 0x3C give -1476.
                            mAudioData[k] = (short) ((tempAudioHeightData[0] << 8) | (tempAudioHeightData[1] & 0xFF));
                        }
                    } else {
                        mStartIndex += length;
                    }
                    break;
                case KEY_DataBaseLine:
                    iBaseLine = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
                    break;

                default:
                    mStartIndex += length;
                    break;
            }

        }
    }

    /**
     * 获得高分辨率的AD值，总共是400个
     *
     * @return 高分辨率AD的数组
     */
    public final short[] getAudioData() {
        return mAudioData;
    }


    /**
     * 当前包数据的编号
     *
     * @return 包编号
     */
    public final int getAudioDataNo() {
        return mAudioDataNo;
    }

    /**
     * 当前包音频数据的基线值
     *
     * @return Probe的基线值
     */
    public final short getAudioDataBaseLine() {
        return iBaseLine;
    }
}
