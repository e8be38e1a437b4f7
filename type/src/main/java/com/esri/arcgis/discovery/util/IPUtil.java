package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/** IP address helpers. */
public final class IPUtil {

    private IPUtil() {
    }

    /** True for localhost, loopback or wildcard, or any address/name of this machine's interfaces. */
    public static boolean isLocalHost(String host) throws SocketException {
        InetAddress addr;
        try {
            addr = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return false;
        }
        return addr.isLoopbackAddress() || addr.isAnyLocalAddress()
                || NetworkInterface.getByInetAddress(addr) != null;
    }

    /** Whether the group/port cannot be taken here: binding the port (without address reuse) or joining the group fails. */
    @SuppressWarnings("deprecation")
    public static boolean isMulticastIPInUse(String addr, int port) {
        try (MulticastSocket socket = new MulticastSocket(null)) {
            socket.setReuseAddress(false);
            socket.bind(new InetSocketAddress(port));
            InetAddress group = InetAddress.getByName(addr);
            socket.joinGroup(group);
            socket.leaveGroup(group);
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The address following ip. lastIP is the highest address allowed (the end of the range);
     * IllegalArgumentException if the next address would pass it.
     */
    public static String getNextIP(String ip, String lastIP) throws UnknownHostException {
        byte[] bytes = InetAddress.getByName(ip).getAddress();
        BigInteger next = new BigInteger(1, bytes).add(BigInteger.ONE);
        if (next.compareTo(new BigInteger(1, InetAddress.getByName(lastIP).getAddress())) > 0) {
            throw new IllegalArgumentException("No address after " + ip + " up to " + lastIP);
        }
        byte[] n = next.toByteArray();
        byte[] out = new byte[bytes.length];
        int len = Math.min(n.length, out.length);
        System.arraycopy(n, n.length - len, out, out.length - len, len);
        return InetAddress.getByAddress(out).getHostAddress();
    }
}
