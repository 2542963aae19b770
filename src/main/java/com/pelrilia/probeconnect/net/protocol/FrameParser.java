/*
 * Reassembles probe frames from a byte stream and hands each complete one to a FrameDispatcher. It
 * fills a 10-byte header, reads the total length from it, then collects the remaining bytes.
 * Parser state survives between receive calls, so a frame may span several calls and one call may
 * carry several frames. Audio frames skip the CRC check, and any other frame is dispatched only if
 * its CRC matches.
 */
package com.pelrilia.probeconnect.net.protocol;

import com.pelrilia.probeconnect.net.ProbeListener;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.Crc;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeFrame;
import com.pelrilia.probeconnect.utility.ByteCodec;

public final class FrameParser implements ByteReceiver {
	/** 帧头缓存 */
	private byte[] headerBuffer = null;
	/** 状态(接收头状态:0, 接收数据状态: 1) */
	private int state = 0;
	/** 帧总长度（包括头10个字节） */
	private int frameLength = 0;
	/** 帧头长度（前10个字节） */
	private int headerLength = 10;
	/** 当前接收字节位置 */
	private int bytePosition = 0;
	/** 接收帧缓存 */
	private byte[] frameBuffer = null;
	/** 帧派发器 */
	private FrameDispatcher dispatcher;

	/** 构造函数 */
	public FrameParser() {
		headerBuffer = new byte[headerLength];
		dispatcher  =new FrameDispatcher();
	}
	
	/** 构造函数 */
	public FrameParser(ProbeListener listener) {
        headerBuffer = new byte[headerLength];
        dispatcher = new FrameDispatcher(listener);
    }

	/**
	 * 字节数据接收
	 */
	@Override
	public final void receive(byte[] data, int size) {
		// A size out of range is rejected whole, with parser state left as it was.
		if (size > data.length || size <= 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			byte b = data[i];
			switch (state) {
			case 0:
				headerBuffer[bytePosition++] = b;
				if (bytePosition == headerLength) {
					// 从帧头读取帧总长度
					frameLength = ByteCodec.readShort(headerBuffer);
					// A length shorter than the header resets the parser and drops the rest of
					// this batch.
					if (frameLength < headerLength) {
						reset();
						return;
					}
					// A new array per frame keeps an already dispatched frame from being
					// overwritten by the next one.
					frameBuffer = new byte[frameLength];
					System.arraycopy(headerBuffer, 0, frameBuffer, 0, headerLength);
					state = 1;
				}
				break;
			case 1:
				if (bytePosition >= frameLength) {
					reset();
					return;
				}
				frameBuffer[bytePosition++] = b;
				if (bytePosition >= frameLength) {
					ProbeFrame f = new ProbeFrame(frameBuffer);
					if (f.getFrameType() == ProbeFrame.PROBE_FRAMETYPE_AUDIO_DATA
                    || f.getFrameType() == ProbeFrame.PROBE_FRAMETYPE_ARG_DATA) {
                    dispatcher.handleFrame(f);
                }
                else {
                    // 帧校验
                    frameBuffer[6] = 0;
                    frameBuffer[7] = 0;
                    short crcValue = Crc.calculate(frameBuffer, frameLength);
                    if (f.getValidateCode() == crcValue) {
                        dispatcher.handleFrame(f);
                    }
                }
					// Back to header mode at position 0 before the next byte.
					reset();
					break; // 同一批字节中的后续帧继续解析
				}
				break;
			}
		}
	}

	private void reset() {
		bytePosition = 0;
		state = 0;
	}
}
