/*
 * Stand-in for the Weex host (not served by any registry): the page instance that a module
 * belongs to. Only what the module uses: the Android context the page runs in.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
