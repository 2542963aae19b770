/*
 * Stand-in for the Weex host (not served by any registry): the base of a module that JS calls.
 * The host hands each module the page instance it belongs to.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
