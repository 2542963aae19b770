/*
 * Stand-in for the Weex host (not served by any registry): a JS function handed to a module.
 * invoke answers once; invokeAndKeepAlive answers and keeps the callback for more answers.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
