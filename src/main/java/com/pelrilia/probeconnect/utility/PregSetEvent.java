/*
 * Pairs an event kind with a device type, both set only by the constructor and read back through
 * getters, so handlers can branch on each.
 */
package com.pelrilia.probeconnect.utility;

import com.pelrilia.probeconnect.net.EDeviceType;

/**
 * 描述：类的作用：维护事件的类类型,便于根据不同的事件类型做出相应的处理
 * */
public class PregSetEvent
{
	private EEventType meEventType = EEventType.NONE;
	private EDeviceType meDeviceType = EDeviceType.Unknow;
	
	public PregSetEvent(EEventType eventType, EDeviceType deviceType)
	{
		meEventType = eventType;
		meDeviceType = deviceType;
	}
	
	public EEventType getEventType()
	{
		return meEventType;
	}
	
	public EDeviceType getDeviceType()
	{
		return meDeviceType;
	}
}
