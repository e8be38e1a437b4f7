/*
 * Holds the transport type chosen at construction, along with the ports and multicast address it
 * uses. Both ports start at -1 and the address at null until set. AdminClient sends all three as
 * text, so unset values travel as "-1" and "null".
 */
package com.esri.arcgis.discovery.admin.cluster;

/** How the machines of a cluster talk to each other; a port of -1 means "not set". */
public class ClusterProtocol {
    private final ClusterProtocolType type;
    private int tcpClusterPort = -1;
    private int udpMcastPort = -1;
    private String udpMcastAddress;

    public ClusterProtocol(ClusterProtocolType type) {
        this.type = type;
    }

    public ClusterProtocolType getType() {
        return type;
    }

    public int getTCPClusterPort() {
        return tcpClusterPort;
    }

    public void setTCPClusterPort(int port) {
        this.tcpClusterPort = port;
    }

    public int getUDPMcastPort() {
        return udpMcastPort;
    }

    public void setUDPMcastPort(int port) {
        this.udpMcastPort = port;
    }

    public String getUDPMcastAddress() {
        return udpMcastAddress;
    }

    public void setUDPMcastAddress(String address) {
        this.udpMcastAddress = address;
    }
}
