/*
 * Battery bar counts, declared from four bars down to zero, plus UnKnown for status codes that are
 * not mapped.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

public enum EProbeBatterySignal
{
	/**< 电池电量格子显示为4格*/
    Battery_four,
    /**< 电池电量格子显示为3格*/
    Battery_three,
    /**< 电池电量格子显示为2格*/
    Battery_two,
    /**< 电池电量格子显示为1格*/
    Battery_one,
    /**< 电池电量格子显示为0格*/
    Battery_zero,
    /**< 未知的Probe电池状态，协议错误*/
    UnKnown
}
