package com.pelrilia.probeconnect.trc.file;

import com.pelrilia.probeconnect.trc.bean.TrcEventGroup;
import com.pelrilia.probeconnect.trc.bean.TrcHeadInfo;
import com.pelrilia.probeconnect.trc.bean.TrcWaveDataGroup;
import com.pelrilia.probeconnect.utility.PositionListener;

/**
 * Aggregates the decoded TRC blocks and tracks the current read position.
 * <p>
 * Acts as the {@link PositionListener} for sub-parsers, storing the byte
 * offset reported after each chunk of data is consumed.
 */
public final class TrcParseContext implements PositionListener {

    TrcHeadInfo headInfo;
    TrcWaveDataGroup waveData;
    TrcEventGroup eventGroup;
    /**
     * Byte offset of the next unread block; readFile resets it to 0, and each ByteCodec.readBytes
     * call given this context moves it forward through updatePosition.
     */
    int position;

    /**
     * TrcFileCodec passes its own header, wave and event objects here, so parsing fills the
     * codec's blocks directly.
     */
    public TrcParseContext(TrcHeadInfo headInfo, TrcWaveDataGroup waveData, TrcEventGroup eventGroup) {
        this.headInfo = headInfo;
        this.waveData = waveData;
        this.eventGroup = eventGroup;
    }

    @Override
    public final void updatePosition(int position) {
        this.position = position;
    }
}
