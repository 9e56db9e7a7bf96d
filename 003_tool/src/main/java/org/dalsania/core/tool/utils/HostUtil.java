package org.dalsania.core.tool.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostUtil {

    /**
     * This machine's address, found once; the loopback address when the host name does not resolve.
     */
    public static final String HOST_IP = hostIp();

    private static String hostIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
