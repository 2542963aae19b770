/*
 * Callback through which ByteCodec reports the offset just past the field it handled.
 */
package com.pelrilia.probeconnect.utility;

public interface PositionListener
{
	public void updatePosition(int iPosition);
}
