/*
 * Holds event records of one shared length and packs them end to end, record i occupying bytes
 * len*i up to len*(i+1). Decoding needs setmEventNum and setLen first, since parseData takes both
 * from the fields.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public class TrcEventGroup extends TrcBaseBean {

	private static final long serialVersionUID = -1030057494093479574L;

	private int mEventNum;
	private List<TrcEventBean> mEventBeans = new ArrayList<>();

	public TrcEventGroup() {
	}

	@Override
	public void setLen(int len) {
		super.setLen(len);
		// Pushes the length to beans already in the list; getData passes the group's length to
		// every bean anyway.
		for (int i = 0; i < mEventBeans.size(); i++) {
			mEventBeans.get(i).setLen(getLen());
		}
	}

	@Override
	public byte[] getData() {
		initStartPos();

		byte[] bytes = null;

		if (mEventBeans != null
				&& mEventBeans.size() > 0) {
			// Three events with len 64 give 192 bytes; an empty list gives null.
			bytes = new byte[mEventBeans.size() * getLen()];
			for (int i = 0; i < mEventBeans.size(); i++) {
				byte[] temp = mEventBeans.get(i).getData(getLen());
				ByteCodec.writeBytes(bytes, temp, mStartIndex, this);
			}
		}

		return bytes;
	}

	@Override
	public void parseData(byte[] src) {
		initStartPos();
		if (src != null) {
			for (int i = 0; i < mEventNum; i++) {
				TrcEventBean bean = new TrcEventBean();
				bean.setLen(getLen());
				bean.parseData(ByteCodec.readBytes(src, getLen() * i, getLen(), this));
				// Appends to the current list, so parsing twice duplicates the events.
				mEventBeans.add(bean);
			}
		}
	}

    public void add(TrcEventBean bean) {
        mEventBeans.add(bean);
    }

    public boolean isEmpty() {
		return mEventBeans.isEmpty();
	}

	public List<TrcEventBean> getmEventBeans() {
		return mEventBeans;
	}

	public void setmEventBeans(List<TrcEventBean> mEventBeans) {
		this.mEventBeans = mEventBeans;
	}

	public void setmEventNum(int mEventNum) {
		this.mEventNum = mEventNum;
	}
}
