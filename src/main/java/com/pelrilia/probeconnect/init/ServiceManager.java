/*
 * Starts and stops the three probe background services by type, keeping the Intent used to start
 * each one so that the same Intent can be passed to stopService. startService builds a new Intent
 * on every call, and stopService clears it after stopping, so a stop without a matching start does
 * nothing. PUSH_SERVICE is accepted by both methods but ignored.
 */
package com.pelrilia.probeconnect.init;

import android.content.Context;
import android.content.Intent;

import com.pelrilia.probeconnect.net.service.ProbeAudioService;
import com.pelrilia.probeconnect.net.service.ProbeDataService;
import com.pelrilia.probeconnect.net.service.ProbeHandShakeService;

/**
 * Singleton. init must run before startService or stopService, otherwise mContext is null and the
 * call throws NullPointerException.
 */
public class ServiceManager {
    private static final String TAG = ServiceManager.class.getSimpleName();

    public enum EServiceType {
    	TCP_PROBE,
    	UDP_PROBE,
    	UDP_HANDSHAKE,
        PUSH_SERVICE
    }

    /**
     * Created eagerly; every caller shares this instance, and its context is whatever the last
     * init call passed.
     */
    private static ServiceManager serviceManager = new ServiceManager();

    private Context mContext;

    private Intent pushServiceIntent;

    private Intent probeServiceIntent;
    private Intent probeUdpServiceIntent;
    private Intent probeHandshakeServiceIntent;

    private ServiceManager() {

    }

    public void init(Context context) {
        mContext = context;
    }

    public static ServiceManager getServiceManager() {
        return serviceManager;
    }

    public void startService(EServiceType serviceType) {
        switch (serviceType) {
            case PUSH_SERVICE:
                break;
            case TCP_PROBE:
                // A repeated start replaces the stored Intent with a new one for the same service
                // class; the earlier Intent is not kept.
                probeServiceIntent = new Intent(mContext, ProbeDataService.class);
                mContext.startService(probeServiceIntent);
                break;
            case UDP_PROBE:
                probeUdpServiceIntent = new Intent(mContext, ProbeAudioService.class);
                mContext.startService(probeUdpServiceIntent);
                break;
            case UDP_HANDSHAKE:
                probeHandshakeServiceIntent = new Intent(mContext, ProbeHandShakeService.class);
                mContext.startService(probeHandshakeServiceIntent);
                break;
        }
    }

    public void stopService(EServiceType serviceType) {
        switch (serviceType) {
            case PUSH_SERVICE:
                break;
            case TCP_PROBE:
                if (probeServiceIntent != null) {
                    mContext.stopService(probeServiceIntent);
                }
                // Cleared even when it is already null, so a second stop call does nothing.
                probeServiceIntent = null;
                break;
            case UDP_PROBE:
                if (probeUdpServiceIntent != null) {
                    mContext.stopService(probeUdpServiceIntent);
                }
                probeUdpServiceIntent = null;
                break;
            case UDP_HANDSHAKE:
                if (probeHandshakeServiceIntent != null) {
                    mContext.stopService(probeHandshakeServiceIntent);
                }
                probeHandshakeServiceIntent = null;
                break;
        }
    }
}
