/*
 * Encodes and decodes one fixed-length event record: type, an 8-byte OA time, relative time, three
 * single bytes for graph and position, then an optional UTF-16LE text whose offset depends on the
 * type. The record length comes from the caller of getData(int), which TrcEventGroup gives as its
 * len, and bytes left unwritten stay zero. Each field is written and read at mStartIndex, which
 * the codec advances through this bean's updatePosition.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

import java.io.UnsupportedEncodingException;

/**
 * TRC的事件信息封装
 *
 */
public class TrcEventBean extends TrcBaseBean {

    private static final long serialVersionUID = -3549803463616305947L;

    private int eventType;
    private TrcTime mTime;
    private int relateTime;

    /** 所属图形 */
    private int graph;

    // 位置信息
    private int yarea;
    private int ypos;

    private String text;

    public TrcEventBean() {
    	mTime = new TrcTime();
    }

    public TrcEventBean(int eventType, TrcTime mTime, int relateTime,
						int graph, int yarea, int ypos, String text) {
        this.eventType = eventType;
        this.mTime = mTime;
        this.relateTime = relateTime;
        this.graph = graph;
        this.yarea = yarea;
        this.ypos = ypos;
        this.text = text;
    }

    private byte[] getOATime(TrcTime trcTime) {
        if (trcTime == null) {
            // A missing time still occupies its 8 bytes, as zeros, so later fields keep their
            // offsets.
            return new byte[8];
        } else {
            return trcTime.getOATimeByte();
        }
    }

    @Override
    public byte[] getData() {
        try {
            throw new Exception("Not implement!");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public byte[] getData(int eventLen) {
    	byte[] src = new byte[eventLen];

    	initStartPos();

        ByteCodec.writeInt(src, eventType, mStartIndex, this);

		ByteCodec.writeBytes(src, getOATime(mTime), mStartIndex, this);

		ByteCodec.writeInt(src, relateTime, mStartIndex, this);

        byte[] bytes = new byte[1];
        // Only the low 8 bits are kept, and parseData reads them back signed, so only -128..127
        // round-trips; 200 comes back as -56.
        bytes[0] = (byte) graph;
		ByteCodec.writeBytes(src, bytes, mStartIndex, this);

        bytes[0] = (byte) yarea;
        ByteCodec.writeBytes(src, bytes, mStartIndex, this);

        bytes[0] = (byte) ypos;
        ByteCodec.writeBytes(src, bytes, mStartIndex, this);

		// 其它类型的事件不需要特殊处理
		if (eventType == 1065
				&& text != null && !text.equals("")) {
			// Skips 2 bytes after the three single bytes, putting the text at offset 21; a code
			// other than the four below leaves str empty and writes no text.
			updatePosition(mStartIndex + 2);

			String str = "";
			switch (text) {
			case "390":// FHR1上限
				str = "FHR1    **  390     > 160     10";
				break;
			case "391":// FHR1下限
				str = "FHR1    **  391     < 110     10";
				break;
			case "392":// FHR2上限
				str = "FHR2    **  392     > 160     10";
				break;
			case "393":// FHR2下限
				str = "FHR2    **  393     < 110     10";
				break;
			}

            bytes = new byte[0];
            try {
                // UTF-16LE is a charset every Java platform must support, so the empty fallback is
                // not expected to be used.
                bytes = str.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException ignored) {}

			ByteCodec.writeBytes(src, bytes, mStartIndex, this);
		} else if (eventType == 533
				&& text != null && !text.equals("")) {
			// Skips 4 bytes, so this text starts at 23, where parseData looks for every type other
			// than 1065; other types write no text.
			updatePosition(mStartIndex + 4);

            bytes = new byte[0];
            try {
                bytes = text.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException ignored) {}

			ByteCodec.writeBytes(src, bytes, mStartIndex, this);
		}

        return src;
    }

    @Override
    public void parseData(byte[] src) {
		initStartPos();

		eventType = ByteCodec.readLittleEndianInt(src, mStartIndex, this);

		// A fresh TrcTime replaces the old one, so a time object held by an earlier caller is not
		// changed.
		mTime = new TrcTime();
		byte[] timeByte = ByteCodec.readBytes(src, mStartIndex, 8, this);
		mTime.parseOAData(timeByte);

		relateTime = ByteCodec.readLittleEndianInt(src, mStartIndex, this);

		// These three reads do not move the cursor, which the jump below accounts for.
		graph = src[mStartIndex];
		yarea = src[mStartIndex + 1];
		ypos = src[mStartIndex + 2];

		// The cursor is at 16 here. Text is read where getData(int) writes it: offset 21 for
		// event 1065, offset 23 for the others.
		updatePosition(mStartIndex + (eventType == 1065 ? 5 : 7));

		// The rest of the record is handed to readString in whole UTF-16 characters.
		text = ByteCodec.readString(src, mStartIndex, (src.length - mStartIndex) & ~1, "UTF-16LE", this);
    }

    public int getEventType() {
        return eventType;
    }

    public TrcTime getmTime() {
        return mTime;
    }

    public int getRelateTime() {
        return relateTime;
    }

    public int getGraph() {
        return graph;
    }

    public int getYarea() {
        return yarea;
    }

    public int getYpos() {
        return ypos;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TrcEventBean [eventType=" + eventType + ", mTime=" + mTime + ", relateTime=" + relateTime + "]";
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
