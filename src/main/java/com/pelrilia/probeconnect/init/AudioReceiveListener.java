/*
 * Single callback handing over a byte array and an int.
 */
package com.pelrilia.probeconnect.init;

public interface AudioReceiveListener {

    public void receiveData(byte[] arr, int position);
}
