package org.cocos2dx.mesh;

/**
 * Hears an AiqiMeshCharacteristicMgr, which passes its own tag with each call.
 */
public interface AiqiMeshCharacteristicListener {
    void onFindService(String name, boolean success);

    void onReadData(String name, byte[] data);
}
