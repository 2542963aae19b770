/*
 * Base class for the TLV parsers. Each subclass implements Init over a frame's data section and
 * TLV count. Subclasses may use the shared helpers, which turn status codes into battery and WLAN
 * enums and read a 1-, 2- or 4-byte big-endian integer while advancing the read position through
 * the listener.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.net.protocol.ProtocolStartIndexBean;
import com.pelrilia.probeconnect.utility.ByteCodec;
import com.pelrilia.probeconnect.utility.PositionListener;

public abstract class ProbeFrameParser extends ProtocolStartIndexBean {
    /**
     * 解析函数
     *
     * @param dataByte 数据内容
     * @param TLVCount TLV数量
     */
    public abstract void Init(byte[] dataByte, byte TLVCount);

    protected EProbeBatterySignal getBatteryElectricity(int value) {
        // Codes 0x80 to 0x84 map to zero through four bars; anything else, such as 0x7F or 0x85,
        // gives UnKnown.
        EProbeBatterySignal battery = EProbeBatterySignal.UnKnown;
        if (value == 0x80)//无电量
            battery = EProbeBatterySignal.Battery_zero;
        else if (value == 0x81)//一格电量
            battery = EProbeBatterySignal.Battery_one;
        else if (value == 0x82)//二格电量
            battery = EProbeBatterySignal.Battery_two;
        else if (value == 0x83)//三格电量
            battery = EProbeBatterySignal.Battery_three;
        else if (value == 0x84)//四格电量
            battery = EProbeBatterySignal.Battery_four;

        return battery;
    }

    protected EProbeWlanSignal getProbeWlanSignal(int value) {
        // Only 0x80 to 0x83 are mapped here, so 0x84, which is valid for battery, gives UnKnown
        // for WLAN.
        EProbeWlanSignal wlanStrength = EProbeWlanSignal.UnKnown;
        if (value == 0x80)//零格信号
            wlanStrength = EProbeWlanSignal.Wlan_zero;
        else if (value == 0x81)//一格信号
            wlanStrength = EProbeWlanSignal.Wlan_one;
        else if (value == 0x82)//两格信号
            wlanStrength = EProbeWlanSignal.Wlan_two;
        else if (value == 0x83)//三格信号
            wlanStrength = EProbeWlanSignal.Wlan_three;

        return wlanStrength;
    }

    /**
     * 按长度读取一个整数值
     *
     * @param datas      数据内容
     * @param startIndex 读取的起始位置
     * @param length     值的字节长度(1、2或4)
     * @param listener   读取位置的监听
     * @return 读取到的值
     */
    protected int ByteToInt(byte[] datas, int startIndex, int length, PositionListener listener) {
        int value = 0;

        switch (length) {
            case 1:
                // Length 1 is masked to 0..255; length 2 keeps the short's sign, so bytes 0xFF
                // 0xFE give -2.
                value = ByteCodec.readByte(datas, startIndex, listener) & 255;
                break;
            case 2:
                value = ByteCodec.readBigEndianShort(datas, startIndex, listener);
                break;
            case 4:
                value = ByteCodec.readBigEndianInt(datas, startIndex, listener);
                break;
            // Any length other than 1 or 2, not only 4, is read as a 4-byte int.
            default:
                value = ByteCodec.readBigEndianInt(datas, startIndex, listener);
                break;
        }
        return value;
    }
}
