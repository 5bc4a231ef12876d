/*
 * Finds this phone's network address by scanning every interface and its addresses in enumeration
 * order, skipping loopback.
 */
package com.dravelin.screenmirroring.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

    /**
     * The first non-loopback address of this phone, IPv4 or IPv6 as asked, or "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    String address = addr.getHostAddress();
                    boolean isIPv4 = address.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) {
                        return address;
                    }
                    if (!useIPv4 && !isIPv4) {
                        // IPv6 text may carry a zone suffix, as in "fe80::1%wlan0". The suffix is
                        // cut off and the rest upper-cased, giving "FE80::1".
                        int zone = address.indexOf('%');
                        return (zone < 0 ? address : address.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when nothing matches or when enumeration throws, including on a null interface
        // list, so callers always get "" rather than an exception.
        return "";
    }
}
