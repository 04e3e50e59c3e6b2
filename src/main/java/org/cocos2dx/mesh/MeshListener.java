/*
 * Callbacks that each deliver one string result: a received packet, a converted packet, or groups.
 */
package org.cocos2dx.mesh;

public interface MeshListener {
    void OnMeshPacketReceive(String result);
    void OnMeshPacketConvert(String result);
    void OnMeshGroupsReceive(String result);
}
