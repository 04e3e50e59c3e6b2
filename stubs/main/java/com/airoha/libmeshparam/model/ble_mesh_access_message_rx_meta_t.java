/*
 * Stand-in for an Airoha mesh SDK type, which no registry serves: where a received message came
 * from.
 */
package com.airoha.libmeshparam.model;

public class ble_mesh_access_message_rx_meta_t {
    public short src_addr;
}
