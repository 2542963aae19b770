/*
 * Event kinds carried by PregSetEvent; NONE is its field's initial value.
 */
package com.pelrilia.probeconnect.utility;

public enum EEventType
{
	NONE,
	ADD_PROBE_EVENT,
	PROBE_WORK_NORMALLY_EVENT,
	PROBE_DISCONNECT_EVENT,
	STOP_SMART_SUCCESS
}
