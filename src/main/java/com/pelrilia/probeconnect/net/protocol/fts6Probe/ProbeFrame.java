/*
 * Splits a received probe frame into a fixed 10-byte header and a TLV data section, and holds
 * those fields behind getters and setters. Init reads, big-endian and in order: a 2-byte length,
 * one byte each for the probe source and window source, a 2-byte frame type, a 2-byte check code,
 * a version byte and the TLV count. getData and getTlvCount match the two arguments that a
 * ProbeFrameParser subclass's Init takes.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.net.protocol.ProtocolStartIndexBean;
import com.pelrilia.probeconnect.utility.ByteCodec;

/**
 * 包含Probe帧的封装和解析类
 */
public final class ProbeFrame extends ProtocolStartIndexBean {
    /**
     * 探头采集到的US数据
     */
    public static final int PROBE_FRAMETYPE_US = 0x3E9;

    /**
     * 探头采集到的Toco数据
     */
    public static final int PROBE_FRAMETYPE_TOCO = 0x3EC;

    /**
     * 探头采集到的US同步数据
     */
    public static final int PROBE_FRAMETYPE_US_SYNC = 0x3F4;

    /**
     * 探头采集到的Toco同步数据
     */
    public static final int PROBE_FRAMETYPE_TOCO_SYNC = 0x3F5;

    /**
     * 探头的身份通知数据包
     */
    public static final int PROBE_FRAMETYPE_PROBESEAT = 0x3F0;

    /**
     * 身份信息交换数据包
     */
    public static final int PROBE_FRAMETYPE_PROBE_IN_SEAT_DATA = 0x3F7;


    /**
     * 握手数据包
     */
    public static final int PROBE_FRAMETYPE_HANDSHAKE = 0x3F6;


    /**
     * 探头采集到的Audio数据
     */
    public static final int PROBE_FRAMETYPE_AUDIO_DATA = 0x3F9;

    /**
     * 探头的参数数据
     */
    public static final int PROBE_FRAMETYPE_ARG_DATA = 0x3FE;

    /**
     * Probe的广播包，用于探头告诉软件Probe的IP和port
     */
    public static final int PROBE_FRAMETYPE_UDP_IP_BROADCAST = 0x450;

    /**
     * 探头数据包的数据长度
     */
    private short frameLen;
    /**
     * 探头数据包的探头类型
     */
    private byte usSource;
    /**
     * 探头数据包的窗口类型
     */
    private byte windowSource;
    /**
     * 帧类型
     */
    private short frameType;
    /**
     * 校验值
     */
    private short validateCode;
    /**
     * 版本号
     */
    private byte versionNum;
    /**
     * 数据部分的TLV个数
     */
    private byte tlvCount;
    /**
     * 数据内容部分
     */
    private byte data[];


    /**
     * Leaves every field at zero or null until Init or the setters fill them.
     */
    public ProbeFrame() {

    }

    /**
     * Parses dataByte during construction, so the getters hold its values as soon as this returns.
     */
    public ProbeFrame(byte[] dataByte) {
        Init(dataByte);
    }

    /**
     * 该函数用以初始化ProbeFrame解析
     *
     * @param dataByte 解析的字节数组
     */
    public final void Init(byte[] dataByte) {
        // Unlike the TLV parsers, Init does not call initStartIndex() and reads from the current
        // mStartIndex.
        frameLen = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
        usSource = ByteCodec.readByte(dataByte, mStartIndex, this);
        windowSource = ByteCodec.readByte(dataByte, mStartIndex, this);
        frameType = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
        validateCode = ByteCodec.readBigEndianShort(dataByte, mStartIndex, this);
        versionNum = ByteCodec.readByte(dataByte, mStartIndex, this);
        tlvCount = ByteCodec.readByte(dataByte, mStartIndex, this);
        // The data section is every byte after the header up to the end of the array. frameLen is
        // stored but does not bound it, and validateCode is not checked here.
        data = ByteCodec.readBytes(dataByte, mStartIndex, dataByte.length - mStartIndex, this);
    }


    /**
     * 获得数据包长度
     *
     * @return 数据包长度
     */
    public final short getFrameLen() {
        return frameLen;
    }

    /**
     * 设置数据包长度
     **/
    public final void setFrameLen(short value) {
        frameLen = value;
    }

    /**
     * 获得探头的数据源，1: US1，2: US2，3: US3
     *
     * @return US probe type
     */
    public final EUSProbeType getUsSource() {
        return ProbeTypes.toUsProbeType(usSource);
    }

    /**
     * 设置探头的USSource，1: US1，2: US2，3: US3
     **/
    public final void setUsSource(EUSProbeType value) {
        // Any value other than US_1, US_2 or US_3, including US_Unknow and null, is stored as 0.
        byte val = 0;
        if (value == EUSProbeType.US_1) {
            val = 1;
        } else if (value == EUSProbeType.US_2) {
            val = 2;
        } else if (value == EUSProbeType.US_3) {
            val = 3;
        } else {
            val = 0;
        }
        usSource = val;
    }

    /**
     * 获得该数据包的类型
     *
     * @return 数据包的类型
     */
    public final int getFrameType() {
        // The short widens to int with its sign. Every frame-type constant here, such as 0x3E9 =
        // 1001 or 0x450 = 1104, is positive, so equality tests against them work.
        return frameType;
    }

    /**
     * 设置该数据包的类型
     **/
    public final void setFrameType(short value) {
        frameType = value;
    }

    /**
     * 获得Frame的校验值
     *
     * @return 校验值
     */
    public final short getValidateCode() {
        return validateCode;
    }

    /**
     * 设置Frame的校验值
     **/
    public final void setValidateCode(short value) {
        validateCode = value;
    }

    /**
     * 获得Frame的Version
     *
     * @return 版本号
     */
    public final int getVersionNum() {
        // The version byte is sign-extended, so a byte of 0x91 reads back as -111, not 145.
        return versionNum;
    }

    /**
     * 设置Frame的Version
     **/
    public final void setVersionNum(byte value) {
        versionNum = value;
    }

    /**
     * 获得包数据部分的数据类型总个数
     *
     * @return TLV个数
     */
    public final byte getTlvCount() {
        return tlvCount;
    }

    /**
     * 设置当前包数据部分的数据类型总个数
     **/
    public final void setTlvCount(byte value) {
        tlvCount = value;
    }

    /**
     * 当前包的数据部分，已采用TLV结构
     *
     * @return 数据部分
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * 当前包的数据部分，已采用TLV结构
     **/
    public final void setData(byte[] value) {
        data = value;
    }
}
