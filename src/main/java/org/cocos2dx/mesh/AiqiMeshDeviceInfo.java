package org.cocos2dx.mesh;

/**
 * An unprovisioned mesh device seen in a scan.
 */
public class AiqiMeshDeviceInfo {
    public String deviceName;
    public String deviceBdAddr;
    public int rssi;
    public byte[] uuid;
    public short oob_info;
    public byte[] uri_hash;
}
