package com.pelrilia.probeconnect.net.protocol;

/**
 * 字节数据接收接口
 * 
 */
public interface ByteReceiver {
	/**
	 * 接收字节数据
	 * 
	 * @param data 字节数组
	 * @param size 字节数组长度
	 */
	public void receive(byte[] data, int size);
}
