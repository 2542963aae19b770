/*
 * Wraps a native smart-connection library behind one process-wide instance. Each public call first
 * runs init() when no loader exists yet, so the library loads lazily on first use. startConnection
 * and stopConnection set or clear the shared isSend flag that getSendStatus reports. Exceptions
 * are logged and swallowed, and in that case isSend keeps its old value.
 */
package com.mediatek.demo.smartconnection;

import android.util.Log;

public class SettingStatus {
    private static SettingStatus ourInstance = new SettingStatus();

    /**
     * True only after a start call returned without throwing; a stop call that returns without
     * throwing resets it to false.
     */
    private boolean isSend = false;

    private JniLoader loader;
    public static SettingStatus getInstance() {
        return ourInstance;
    }

    /**
     * The library is loaded before a fresh loader replaces any earlier one, and the two version
     * results are not kept.
     */
    public void init() {
        JniLoader.LoadLib();
        loader = new JniLoader();
        loader.GetProtoVersion();
        loader.GetLibVersion();
    }
    private SettingStatus() {
    }

    public void startConnection(final String ssid, final String ssidPwd, final String token) {
        try {

            if(loader == null){
                init();
            }

            loader.StartSmartConnection(ssid, ssidPwd, token);
            isSend = true;
        }catch (Exception e){
            Log.e("SettingStatus", "startConnection: " + e.getMessage());
        }
    }


    public void stopConnection() {
        try {
            if(loader == null){
                init();
            }

            loader.StopSmartConnection();
            isSend = false;
        }catch (Exception e){
            Log.e("SettingStatus", "stopConnection: " + e.getMessage());
        }
    }

    public int initSmartConnection(final String ssid, final String ssidPwd, final int nMode, final int nPort, final int nInterval) {
        try {
            if(loader == null){
                init();
            }

            // A loader that is still null gives 0, while an exception gives -1 after logging.
            if(loader == null){
                return 0;
            }
            return loader.InitSmartConnection(ssid, null, nMode, nPort, nInterval);
        }catch (Exception e){
            Log.e("SettingStatus", "initSmartConnection: " + e.getMessage());
        }
        return -1;
    }

    public void setSendInterval(final float nMinInterval, final float nMaxInterval) {
        try {
            if(loader == null){
                init();
            }

            loader.SetSendInterval(nMinInterval, nMaxInterval);
        }catch (Exception e){
            Log.e("SettingStatus", "setSendInterval: " + e.getMessage());
        }

    }

    public boolean getSendStatus() {
        return isSend;
    }
}
