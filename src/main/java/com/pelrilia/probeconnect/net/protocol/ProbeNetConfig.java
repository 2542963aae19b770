/*
 * Process-wide singleton of UDP settings: fixed local and probe ports, plus the probe IP and port
 * that FrameDispatcher fills in from broadcast frames, with hasProbeAddress marking them set.
 */
package com.pelrilia.probeconnect.net.protocol;

/**
 * 设备网络配置参数集
 */
public final class ProbeNetConfig {
	/** 全局实例对象 */
	private static ProbeNetConfig instance = new ProbeNetConfig();

	/** 配置参数：本地UDP监听端口 */
	public short localPort = 5521;

	/** 探头组网UDP发送固定端口 */
	public short probeUsPort = 6001;
	/** TOCO探头组网UDP发送固定端口 */
	public short probeTocoPort = 6000;
	/** 是否已经获取探头真实IP地址 */
	public boolean hasProbeAddress = false;
	/** 探头IP地址 */
	public byte[] probeIpAddress = null;
	/** 探头UDP端口号 */
	public short probeUdpPort = 0;

	/**
	 * 外部获取全局实例
	 * 
	 * @return 全局实例对象
	 */
	public static ProbeNetConfig getInstance() {
		return instance;
	}
}
