/*
 * Stand-in for the Airoha mesh SDK listener, which no registry serves: which mesh services the
 * link has.
 */
package com.airoha.libmesh.listener;

public interface MeshServiceListener {
    void onMeshProvisionServiceFound();

    void onMeshProxyServiceFound();
}
