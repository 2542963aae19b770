/*
 * Packs four waveform channels back to back in the order FHR1, FHR2, UA, AFM, each exactly len
 * bytes, so the whole block is len*4 bytes. len comes from the base class and must be set to the
 * per-channel sample count before getData or parseData. With len 240, FHR2 starts at byte 240 and
 * AFM at 720.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

public class TrcWaveDataGroup extends TrcBaseBean {
	private static final long serialVersionUID = -2698096154259500124L;
	private TrcWaveDataBean mFHR1Bean = new TrcWaveDataBean();
	private TrcWaveDataBean mFHR2Bean = new TrcWaveDataBean();
	private TrcWaveDataBean mUABean = new TrcWaveDataBean();
	private TrcWaveDataBean mAFMBean = new TrcWaveDataBean();

	private int version;
	private boolean FHR1Exist;
	private boolean FHR2Exist;
	private boolean UAExist;
	private boolean AFMExist;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setFHR1Exist(boolean fHR1Exist) {
		FHR1Exist = fHR1Exist;
	}

	public void setFHR2Exist(boolean fHR2Exist) {
		FHR2Exist = fHR2Exist;
	}

	public void setUAExist(boolean uAExist) {
		UAExist = uAExist;
	}

	public void setAFMExist(boolean aFMExist) {
		AFMExist = aFMExist;
	}

	@Override
	public byte[] getData() {
		byte[] mData = null;
		initStartPos();
		// With len 0 no array is built and null is returned.
		if (len != 0) {
			int cLen = len*4;
			mData = new byte[cLen];
			// Each channel's data must be len bytes long for the next one to start at the right
			// offset.
			ByteCodec.writeBytes(mData, mFHR1Bean.getData(), mStartIndex, this);
			ByteCodec.writeBytes(mData, mFHR2Bean.getData(), mStartIndex, this);
			ByteCodec.writeBytes(mData, mUABean.getData(), mStartIndex, this);
			ByteCodec.writeBytes(mData, mAFMBean.getData(), mStartIndex, this);
		}
		return mData;
	}

	@Override
	public void parseData(byte[] wholeByte) {
		initStartPos();
		if (wholeByte != null) {
			// Every channel takes the next len bytes in turn; a null input leaves all four
			// channels as they were.
			mFHR1Bean.parseData(ByteCodec.readBytes(wholeByte, mStartIndex, len, this));
			mFHR2Bean.parseData(ByteCodec.readBytes(wholeByte, mStartIndex, len, this));
			mUABean.parseData(ByteCodec.readBytes(wholeByte, mStartIndex, len, this));
			mAFMBean.parseData(ByteCodec.readBytes(wholeByte, mStartIndex, len, this));
		}
	}

	public TrcWaveDataBean getmFHR1Bean() {
		return mFHR1Bean;
	}

	public void setmFHR1Bean(TrcWaveDataBean mFHR1Bean) {
		this.mFHR1Bean = mFHR1Bean;
	}

	public TrcWaveDataBean getmFHR2Bean() {
		return mFHR2Bean;
	}

	public void setmFHR2Bean(TrcWaveDataBean mFHR2Bean) {
		this.mFHR2Bean = mFHR2Bean;
	}

	public TrcWaveDataBean getmUABean() {
		return mUABean;
	}

	public void setmUABean(TrcWaveDataBean mUABean) {
		this.mUABean = mUABean;
	}

	public TrcWaveDataBean getmAFMBean() {
		return mAFMBean;
	}

	public void setmAFMBean(TrcWaveDataBean mAFMBean) {
		this.mAFMBean = mAFMBean;
	}

	@Override
	public String toString() {
		return "TrcWaveDataGroup [mFHR1Bean=" + mFHR1Bean + ", mFHR2Bean=" + mFHR2Bean + ", mUABean=" + mUABean + ", mAFMBean=" + mAFMBean + "]";
	}

}
