package com.pelrilia.probeconnect.net.protocol.fts6Probe;

public enum EProbeWlanSignal
{
	/**< Probe Wlan网络显示3格，表示信号强度很强*/
    Wlan_three,
    /**< Probe Wlan网络显示2格，表示信号强度较强*/
    Wlan_two,
    /**< Probe Wlan网络显示1格，表示信号强度较弱*/
    Wlan_one,
    /**< Probe Wlan网络显示0格，表示信号很弱*/
    Wlan_zero,
    /**< 未知的强度状态，协议错误*/
    UnKnown
}
