/*
 * Empty final class in the protocol package; it declares no members.
 */
package com.pelrilia.probeconnect.net.protocol;

public final class ProtocolHelper {
}
