/*
 * Stand-in for the Weex host (not served by any registry): the host's environment. The host
 * sets the application when it starts; the module reads it.
 */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
