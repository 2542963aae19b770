/*
 * Builds outbound command packets for the probe as byte arrays. Each Make method adds a TLV count
 * byte and its payload TLVs to a list, then AddCmdId appends the command-ID TLV. AddHeader has to
 * run last, because it prepends the header, sizes the whole packet and writes the checksum over
 * it. MakeCmdID hands out command IDs from one static counter that every caller shares. AskState
 * holds integer constants 1 to 5 and returns them from values().
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.net.protocol.ProtocolStartIndexBean;
import com.pelrilia.probeconnect.utility.ByteCodec;
import java.util.ArrayList;
import java.util.Arrays;

public final class ProbePacketBuilder extends ProtocolStartIndexBean
{
    /**
     * 设置进入身份选择模式(探头序列号)
     */
    public static final short SET_WINDOW_USSOURCE_CMD = 0x400;

    /**
     * 设置胎心音频开关
     */
    public static final short SET_FHR_AUDIO_ENABLE_CMD = 0x401;

    /**
     * 设置胎心音频音量
     */
    public static final short SET_FHR_AUDIO_VOLUME_CMD = 0x402;

    /**
     * 设置TOCO的基线值
     */
    public static final short SET_TOCO_BASE_LINE_CMD = 0x404;

    /**
     * 设置宫缩的零点
     */
    public static final short SET_TOCO_TO_ZERO_CMD = 0x405;

    /**
     * 设置名字
     */
    public static final short SET_PRGE_NAME_CMD = 0x406;

    /**
     * 关机
     */
    public static final short SET_POWER_OFF_CMD = 0x407;

    /**
     * 设置探头提示音
     */
    public static final short SET_PROBE_SOUND_CMD = 0x408;

    /**
     * 设置胎心波形类型
     */
    public static final short SET_FHR_WAVE_TYPE_CMD = 0x409;

    /**
     * 设置子机的IP地址和端口号
     */
    public static final short SET_LOCAL_IP_CMD = 0x471;

    /**
     * 设置网络配置信息
     */
    public static final short SET_AP_INFO_CMD = 0x472;

    /**
     * 探头断开网络连接
     */
    public static final short SET_DISCONNECT_AP_CMD = 0x473;

    /**
     * 协议的命令ID计数器，达到32767时回到1
     */
    private static short cmdIdCounter = 1;

    /**
     * ASK的状态
     */
    public static final class AskState
    {
        protected AskState()
        {
        }

        /**
         * it is nothing with ask.
         */
        static public final int NONE = 1;

        /**
         * it is has already send.
         */
        static public final int SEND = 2;

        /**
         * it is Ask Success.
         */
        static public final int ASK_SUCCESS = 3;

        /**
         * it is Ask Fail.
         */
        static public final int ASK_FAIL = 4;

        /**
         * it is Ask TimeOut.
         */
        static public final int ASK_TIMEOUT = 5;

        /**
         * values() returns a clone, so callers cannot change this shared array.
         */
        private static final int[] STATE_VALUES = new int[]{NONE, SEND, ASK_SUCCESS, ASK_FAIL, ASK_TIMEOUT};

        public static int[] values()
        {
            return STATE_VALUES.clone();
        }
    }

    public static byte[] MakeWindowUSIDPacket(short sequence, byte usType, short cmdId)
    {
        // Body: count 0x02 (the payload TLV plus the command-ID TLV), then key 0x0081 with length
        // 2, holding the probe type and one sequence byte.
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x02};
        byteList.addAll(Arrays.asList(valKeyLen));

        //TLV的Value
        byteList.add(usType);
        // 增加序列号
        byte seqByte = (byte) sequence;
        // Only the low 8 bits of sequence fit here, so 300 (0x012C) becomes 0x2C = 44; the header
        // still carries all 16 bits.
        byteList.add(seqByte);

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_WINDOW_USSOURCE_CMD);

        return ByteCodec.toByteArray(byteList);
    }


    public static byte[] MakeFhrAudioEnablePacket(short sequence, byte onOff, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x07};
        byteList.addAll(Arrays.asList(valKeyLen));

        //TLV的Value
        byteList.add(onOff);
        // Six zero bytes follow the on/off byte so the value matches the declared length of 7.
        Byte[] val = new Byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byteList.addAll(Arrays.asList(val));

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_FHR_AUDIO_ENABLE_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    /**
     * Same shape as the TOCO baseline and TOCO zero packets: a single value byte under key 0x0081,
     * told apart only by the command type.
     */
    public static byte[] MakeFhrAudioVolumePacket(short sequence, byte volume, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x01};
        byteList.addAll(Arrays.asList(valKeyLen));

        //TLV的Value
        byteList.add(volume);

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        // The body here is 12 bytes (count 1, key and length 4, volume 1, command-ID TLV 6), so
        // AddHeader turns it into a 21-byte packet with DataLen 21.
        AddHeader(byteList, sequence, SET_FHR_AUDIO_VOLUME_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    public static byte[] MakeTocoBaseLinePacket(short sequence, byte value, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x01};
        byteList.addAll(Arrays.asList(valKeyLen));

        //TLV的Value
        byteList.add(value);

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_TOCO_BASE_LINE_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    /**
     * 设置宫缩的零点
     *
     * @param sequence 序列号
     * @param value     0x01表示标零点，0x00表示清零
     * @param cmdId     协议ID，见 MakeCmdID()
     * @return 原始二进制数据包
     */
    public static byte[] MakeTocoToZeroPacket(short sequence, byte value, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x01};
        byteList.addAll(Arrays.asList(valKeyLen));

        //TLV的Value
        byteList.add(value);

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_TOCO_TO_ZERO_CMD);

        return ByteCodec.toByteArray(byteList);

    }

    /**
     * 关闭探头
     *
     * @param sequence 序列号
     * @param cmdId     协议ID，见 MakeCmdID()
     * @return 原始二进制数据包
     */

    public static byte[] MakeTurnOffPacket(short sequence, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x01, 0x01};
        // Key, length 1 and value 0x01 sit in one array; the probe-sound and disconnect packets
        // use the same fixed TLV.
        byteList.addAll(Arrays.asList(valKeyLen));

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_POWER_OFF_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    public static byte[] MakeProbeSoundPacket(short sequence, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x01, 0x01};
        byteList.addAll(Arrays.asList(valKeyLen));

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_PROBE_SOUND_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    public static byte[] MakeFhrWaveTypePacket(short sequence, ProbeTypes.WaveType waveType, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x01};
        // The value byte below is 0x01 for TYPE_BeatTOBeat and 0x02 for every other wave type,
        // null included.
        byteList.addAll(Arrays.asList(valKeyLen));

        //TLV的Value
        if (waveType == ProbeTypes.WaveType.TYPE_BeatTOBeat)
            byteList.add((byte) 0x01);
        else
            byteList.add((byte) 0x02);

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_FHR_WAVE_TYPE_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    public static byte[] MakeLocalIpPortPacket(short sequence, byte[] localIp, short fhrUdpPort, short tocoUdpPort, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x08};
        // Length 8 assumes localIp holds exactly 4 bytes, followed by the two 2-byte ports, FHR
        // first and then TOCO.
        byteList.addAll(Arrays.asList(valKeyLen));

        //TLV的Value
        byteList.addAll(ByteCodec.toByteList(localIp));//4个字节

        // Each port goes out high byte first, as in AddHeader, so 50000 (0xC350) is sent as 0xC3,
        // 0x50.
        byte[] bPort = ByteCodec.encodeShort(fhrUdpPort);
        byteList.add(bPort[0]);
        byteList.add(bPort[1]);

        bPort = ByteCodec.encodeShort(tocoUdpPort);
        byteList.add(bPort[0]);
        byteList.add(bPort[1]);

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_LOCAL_IP_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    public static byte[] MakeAPInfoPacket(short sequence, String ssid, String pwd, short cmdId)
    {
        // Three TLVs: the SSID under key 0x0081, the password under 0x0082, then the command ID.
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x03);

        //TLVssid的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81};
        byteList.addAll(Arrays.asList(valKeyLen));


        int len;
        // getBytes() uses the platform default charset, and ssid must be non-null. Only the first
        // 32 bytes are sent, and the length field gives the truncated count, so a 40-byte SSID
        // goes out with length 32.
        byte[] strVal = ssid.getBytes();
        if (strVal.length > 32)
        {
            len = 32;
        } else
        {
            len = strVal.length;
        }
        byte[] lenByte = ByteCodec.encodeShort((short) len);
        byteList.add(lenByte[0]);
        byteList.add(lenByte[1]);

        for (int i = 0; i < len; i++)
        {
            byteList.add(strVal[i]);
        }
        //TLV pwd的Key和Length
        valKeyLen = new Byte[]{0x00, (byte) 0x82};
        byteList.addAll(Arrays.asList(valKeyLen));

        // The password has the same 32-byte cap; an empty password gives length 0 and no value
        // bytes.
        strVal = pwd.getBytes();
        if (strVal.length > 32)
        {
            len = 32;
        } else
        {
            len = strVal.length;
        }
        lenByte = ByteCodec.encodeShort((short) len);
        byteList.add(lenByte[0]);
        byteList.add(lenByte[1]);

        for (int i = 0; i < len; i++)
        {
            byteList.add(strVal[i]);
        }

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);
        AddHeader(byteList, sequence, SET_AP_INFO_CMD);
        return ByteCodec.toByteArray(byteList);
    }

    public static byte[] MakeProbeDisconnectApPacket(short sequence, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        //TLV的Key和Length
        Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x81, 0x00, 0x01, 0x01};
        byteList.addAll(Arrays.asList(valKeyLen));

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_DISCONNECT_AP_CMD);

        return ByteCodec.toByteArray(byteList);
    }


    public static byte[] MakeSetNamePacket(short sequence, String name, short cmdId)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        //TLV的个数
        byteList.add((byte) 0x02);

        // Both tests check for an empty name, and name must be non-null. An empty name sends key
        // 0x0080 with value 0x00; a non-empty name sends key 0x0081; both carry a one-byte value.
        if (name.compareTo("") == 0 || name.isEmpty())
        {
            //TLV的Key和Length
            Byte[] valKeyLen = new Byte[]{0x00, (byte) 0x80, 0x00, 0x01};
            byteList.addAll(Arrays.asList(valKeyLen));
            //TLV的value
            byteList.add((byte) 0x00);
        } else
        {
            //TLV的Key和Length
            byteList.add((byte) 0x00);
            byteList.add((byte) 0x81);
            byteList.add((byte) 0x00);
            byteList.add((byte) 0x01);
            //TLV的value
            byteList.add((byte) '1');
        }

        //增加CMDID
        AddCmdId(new byte[]{}, byteList, cmdId);

        AddHeader(byteList, sequence, SET_PRGE_NAME_CMD);

        return ByteCodec.toByteArray(byteList);
    }

    /**
     * 头的完美实现，按照文档一个字节一个字节的来拼接
     *
     * @param byteList 数据部分，头部插入到其最前面
     * @param waveNum  序列号
     * @param cmdType  命令类型
     */
    public static void AddHeader(ArrayList<Byte> byteList, short waveNum, short cmdType)
    {
        //先加Header部分
        ArrayList<Byte> headerByteList = new ArrayList<Byte>();

        // Header bytes are collected in a separate list and inserted at index 0 in one step, which
        // keeps them ahead of the body already in byteList.
        byte[] val = ByteCodec.encodeShort(waveNum);
        headerByteList.add(val[0]);//Sequence(High Byte)
        headerByteList.add(val[1]);//Sequence(Low Byte)

        val = ByteCodec.encodeShort(cmdType);
        headerByteList.add(val[0]);//CmdType(Hight Byte)
        headerByteList.add(val[1]);//CmdType(Low Byte)

        // The two checksum slots stay zero while the CRC is computed over the packet, and are
        // overwritten afterwards.
        byte by = 0;
        headerByteList.add(by);//CheckCode(High Byte)，稍后计算填入
        headerByteList.add(by);//CheckCode(Low Byte)，稍后计算填入

        by = 0x11;
        // The version byte is 0x11 for every packet built here.
        headerByteList.add(by);//Version Num

        //将上面拼接好的Header头放入到最前面
        byteList.addAll(0, headerByteList);

        //在拼接DataLen
        val = ByteCodec.encodeShort((short) (byteList.size() + 2));
        // DataLen counts the whole packet, itself included, hence size + 2. Inserting the low byte
        // at 0 and then the high byte at 0 leaves the high byte first. A 19-byte list gives
        // DataLen 21.
        byteList.add(0, val[1]);//DataLen(Low Byte)
        byteList.add(0, val[0]);//DataLen(High Byte)

        //计算CheckCode
        byte[] allBytes = ByteCodec.toByteArray(byteList);
        // Indices 6 and 7 are the checksum slots, because DataLen (0-1), sequence (2-3) and
        // command type (4-5) come before them. Crc.calculate runs over the full packet.
        val = ByteCodec.encodeShort(Crc.calculate(allBytes, byteList.size()));
        byteList.set(6, val[0]);
        byteList.set(7, val[1]);
    }

    public static void AddCmdId(byte[] srcCmdId, ArrayList<Byte> byteList, short cmdId)
    {
        // Appends a fixed 6-byte TLV: key 0x00FF, length 2, then cmdId with its high byte first.
        Byte[] headerVal = new Byte[]{0x00, (byte) 0xFF};//cmdId的Key
        byteList.addAll(Arrays.asList(headerVal));
        Byte[] keyLen = new Byte[]{0x00, 0x02};//len
        byteList.addAll(Arrays.asList(keyLen));
        byte[] val = ByteCodec.encodeShort(cmdId);
        byteList.add(val[0]);//CmdId(High Byte)
        byteList.add(val[1]);//CmdId(Low Byte)
    }

    /**
     * 获得本次命令的cmdID
     *
     * @return 返回cmdID
     */
    public static short MakeCmdID()
    {
        // Increments before returning, so the first call returns 2. When the counter reaches 32767
        // it resets to 1, so IDs run 2..32766 and then 1, 2, and so on: at 32766 the next call
        // returns 1. The counter is static, so every builder call shares one sequence.
        cmdIdCounter++;
        if (cmdIdCounter >= Short.MAX_VALUE)
        {
            cmdIdCounter = 1;
        }
        return cmdIdCounter;
    }
}
