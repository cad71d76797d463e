/*
 * Walks every network interface and its addresses in enumeration order and returns the text form
 * of the first address that is not link-local, or null. Loopback and IPv6 addresses are not
 * filtered out, so either can be returned.
 */
package com.dorvivia.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IpHelper {
    /**
     * @return 第一个非链路本地地址，找不到时返回null
     */
    public static String getLocalIpAddress() throws Exception {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while(en.hasMoreElements()) {
            NetworkInterface intf = en.nextElement();
            Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
            while(enumIpAddr.hasMoreElements()) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLinkLocalAddress()) {
                    return inetAddress.getHostAddress();
               }
            }
        }
       return null;
    }
}
