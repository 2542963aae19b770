/*
 * Base for fixed-layout byte records: mStartIndex is the cursor the codec moves through this
 * PositionListener, reset by initStartPos before each encode or decode, and len is the record
 * size.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.PositionListener;

import java.io.Serializable;

public abstract class TrcBaseBean implements PositionListener,
        Serializable {

    protected int mStartIndex = 0;
    protected int len;

    @Override
    public void updatePosition(int start) {
    	mStartIndex = start;
    }

    public void initStartPos() {
    	mStartIndex = 0;
    }

    public abstract byte[] getData();

    /**
     * 此方法解析对应的字节数组内容.
     */
    public abstract void parseData(byte[] bs);

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
