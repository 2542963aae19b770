/*
 * Serializable holder of a start index set through PositionListener.updatePosition; initStartIndex
 * resets it to zero, and setBean has an empty body.
 */
package com.pelrilia.probeconnect.net.protocol;

import com.pelrilia.probeconnect.utility.PositionListener;

import java.io.Serializable;

public class ProtocolStartIndexBean implements PositionListener, Serializable {

	private static final long serialVersionUID = -1859298001066237239L;
	protected int mStartIndex = 0;

	public ProtocolStartIndexBean() {
	}

	public void initStartIndex() {
		mStartIndex = 0;
	}

	public void setBean(byte[] data) {
	}

	@Override
	public void updatePosition(int startIndex) {
		mStartIndex = startIndex;
	}

}
