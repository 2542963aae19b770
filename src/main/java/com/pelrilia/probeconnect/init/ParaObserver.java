/*
 * Callback with any arguments; DataReceiveThread passes its data source as the only argument.
 */
package com.pelrilia.probeconnect.init;

/**
 * @Description 参数监听类
 */
public interface ParaObserver {

	public void update(Object... args);
}
